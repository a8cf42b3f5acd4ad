/*
 * Sets up the analytics subsystem and provides the entry points for creating clients, setting user
 * properties and switching collection on or off. init turns the configured environment into an
 * AnalyticsConfigurations. It pairs each EventType with an engine and a database storage, gathers
 * app details into an EventDetails, and passes all of this to MepAnalyticsEngine.start. The app
 * details come from package info whose class, method and field names are rebuilt at run time by
 * decodeString. decodeString looks up its helper methods once through ReflectionCache, caches
 * them, and gets their names from decodeName. globalUserProperties is shared state, written by
 * setUserProperty and readable anywhere in the module.
 */
package com.pelvinex.mobileEnablement.mepAnalytics

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.analytics.AnalyticsClient
import com.pelvinex.mobileEnablement.displayCard.info.StorageFactory
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.summary.AnalyticsConfigurations
import com.pelvinex.mobileEnablement.displayCard.summary.EventDetails
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState
import com.pelvinex.mobileEnablement.mepAnalytics.engines.CrashlyticsEventEngine
import com.pelvinex.mobileEnablement.mepAnalytics.engines.MepAnalyticsEngine
import com.pelvinex.mobileEnablement.mepAnalytics.engines.PayloadMapper
import com.pelvinex.mobileEnablement.mepAnalytics.environment.EnvironmentResolver
import com.pelvinex.mobileEnablement.mepAnalytics.storages.AnalyticsDatabaseStorage
import com.pelvinex.mobileEnablement.mepAnalytics.storages.CrashlyticsDatabaseStorage
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import java.lang.reflect.Method

object MepAnalyticsGateway {
    @JvmField
    var decodeBytes: ByteArray? = byteArrayOf()
    /**
     * decodeString reads one character from here per output character, starting at its offset, so
     * offset plus length must stay within this array or the read throws.
     */
    private var encodedChars: CharArray = charArrayOf()
    /**
     * Passed unchanged to the per-character transform helper on every step, as its third argument.
     */
    private var decodeKey: Long = -211701292860842870L

    /**
     * Keyed user properties shared across the process. setUserProperty overwrites any earlier
     * value for the same key, and internal visibility lets code in this module read the map.
     */
    internal var globalUserProperties: MutableMap<String, Any> = mutableMapOf()

    /**
     * Builds the runtime configuration and the per-type engine setup, then starts
     * MepAnalyticsEngine. The storages get the caller's context, while StorageFactory and
     * createAppInfo get the application context.
     */
    suspend fun init(
        context: Context,
        httpConfig: HttpConfiguration,
        analyticsConfig: MepAnalyticsConfiguration
    ) {
        val appContext = context.applicationContext
        val configs = createRuntimeContext(httpConfig, analyticsConfig)
        // linkedMapOf keeps insertion order, so CRASHLYTICS comes before ANALYTICS when the map is
        // iterated. Each value pairs an engine with a storage.
        val engineConfig = linkedMapOf(
            EventType.CRASHLYTICS to (CrashlyticsEventEngine() to CrashlyticsDatabaseStorage(
                context,
                analyticsConfig
            )),
            EventType.ANALYTICS to (PayloadMapper() to AnalyticsDatabaseStorage(
                context,
                analyticsConfig
            ))
        )

        MepAnalyticsEngine.start(
            engineConfig,
            configs,
            StorageFactory.getStorage(appContext),
            createAppInfo(appContext)
        )
    }

    private fun createRuntimeContext(
        httpConfig: HttpConfiguration,
        analyticsConfig: MepAnalyticsConfiguration
    ): AnalyticsConfigurations {
        // The configured environment value is mapped by EnvironmentResolver before being wrapped
        // with both configurations.
        val environment = EnvironmentResolver.resolveEnvironment(analyticsConfig.environment)
        return AnalyticsConfigurations(
            environment,
            httpConfig,
            analyticsConfig
        )
    }

    /**
     * Collects the app name, version, bundle value and installer into EventDetails. A lookup that
     * throws PackageManager.NameNotFoundException leaves its values null, and they end up as empty
     * strings or null in the result. Any other exception propagates to init.
     */
    private fun createAppInfo(context: Context): EventDetails {
        val applicationInfo = context.applicationInfo
        var packageInfo: Any? = null
        try {
            // On API 33 and above the PackageInfoFlags overload is called directly. Older levels
            // go through a reflective call with the same package name and a flag of 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageInfo = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                val packageManager = context.packageManager
                val packageName = context.packageName
                try {
                    // Arguments in call order: the package name, then the int flag 0.
                    val args = arrayOfNulls<Any>(2)
                    args[1] = 0
                    args[0] = packageName
                    val className = arrayOfNulls<Any>(1)
                    // Writes the rebuilt class name into className[0]. Offset, key and length are
                    // computed from platform calls at run time.
                    decodeString(
                        Color.green(0),
                        TextUtils.getCapsMode("", 0, 0).toChar(),
                        33 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        className
                    )
                    val managerClass = Class.forName((className[0] as String).intern())
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val methodName = arrayOfNulls<Any>(1)
                    decodeString(
                        34 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                        (-1 - android.os.Process.getGidForName("")).toChar(),
                        14 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        methodName
                    )
                    // Looks up a public method taking (String, int) on the resolved class and
                    // invokes it on packageManager. The result is kept untyped as Any.
                    packageInfo = managerClass.getMethod(
                        (methodName[0] as String).intern(),
                        String::class.java,
                        Int::class.javaPrimitiveType
                    ).invoke(packageManager, *args)
                } catch (e: Throwable) {
                    // Reflective invocation wraps the thrown exception, so the cause is rethrown
                    // when present. This lets the outer catch receive a NameNotFoundException;
                    // otherwise the original throwable is rethrown.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // Package details stay unknown when the lookup fails
        }

        var installerPackageName: String? = null
        try {
            // On API 30 and above the installer comes from getInstallSourceInfo. Older levels use
            // the deprecated getInstallerPackageName.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val packageManager = context.packageManager
                val packageName: String?
                if (packageInfo != null) {
                    val className = arrayOfNulls<Any>(1)
                    decodeString(
                        46 - TextUtils.indexOf("", '0', 0),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                        30 - Drawable.resolveOpacity(0, 0),
                        className
                    )
                    val infoClass = Class.forName((className[0] as String).intern())
                    val fieldName = arrayOfNulls<Any>(1)
                    decodeString(
                        77 - KeyEvent.keyCodeFromString(""),
                        (2974 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                        ExpandableListView.getPackedPositionType(0L) + 11,
                        fieldName
                    )
                    // Reads a public field of packageInfo by its rebuilt name and casts it to
                    // String?.
                    packageName = infoClass.getField((fieldName[0] as String).intern()).get(packageInfo) as String?
                } else {
                    packageName = null
                }
                // When packageInfo is null the lookup runs with an empty package name. A
                // NameNotFoundException thrown here is caught below and leaves
                // installerPackageName null.
                installerPackageName =
                    packageManager.getInstallSourceInfo(packageName ?: "").installingPackageName
            } else {
                val packageManager = context.packageManager
                val packageName: String?
                if (packageInfo != null) {
                    // Same flow as the API 30+ branch, but with its own platform-derived arguments
                    // for the rebuilt names.
                    val maxVolume = AudioTrack.getMaxVolume()
                    val className = arrayOfNulls<Any>(1)
                    decodeString(
                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 46,
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                        30 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        className
                    )
                    val infoClass = Class.forName((className[0] as String).intern())
                    val fieldName = arrayOfNulls<Any>(1)
                    decodeString(
                        Color.green(0) + 77,
                        (2974 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                        11 - Color.blue(0),
                        fieldName
                    )
                    packageName = infoClass.getField((fieldName[0] as String).intern()).get(packageInfo) as String?
                } else {
                    packageName = null
                }
                // The suppression covers the deprecated call, which is only reached below API 30.
                @Suppress("DEPRECATION")
                installerPackageName = packageManager.getInstallerPackageName(packageName ?: "")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // Installer stays unknown when the lookup fails
        }

        // A labelRes of 0 means there is no label resource, so the non-localized label is used
        // instead of a resource lookup.
        val appName =
            if (applicationInfo.labelRes == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(
                applicationInfo.labelRes
            )

        // Read through a rebuilt field name from packageInfo. It stays null without package info
        // and then becomes an empty string in EventDetails.
        val appVersion: String?
        if (packageInfo != null) {
            val className = arrayOfNulls<Any>(1)
            decodeString(
                46 - TextUtils.lastIndexOf("", '0', 0, 0),
                TextUtils.getOffsetBefore("", 0).toChar(),
                29 - TextUtils.indexOf("", '0'),
                className
            )
            val infoClass = Class.forName((className[0] as String).intern())
            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            val fieldName = arrayOfNulls<Any>(1)
            decodeString(
                89 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                Color.green(0).toChar(),
                10 - TextUtils.indexOf("", '0'),
                fieldName
            )
            appVersion = infoClass.getField((fieldName[0] as String).intern()).get(packageInfo) as String?
        } else {
            appVersion = null
        }

        // Left null, not empty, when packageInfo is null. It is the only value that can reach
        // EventDetails as null.
        val applicationBundle: String?
        if (packageInfo != null) {
            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
            val className = arrayOfNulls<Any>(1)
            decodeString(
                47 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                TextUtils.getCapsMode("", 0, 0) + 30,
                className
            )
            val infoClass = Class.forName((className[0] as String).intern())
            val fieldName = arrayOfNulls<Any>(1)
            decodeString(
                77 - View.MeasureSpec.getMode(0),
                (Drawable.resolveOpacity(0, 0) + 2974).toChar(),
                11 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                fieldName
            )
            applicationBundle = infoClass.getField((fieldName[0] as String).intern()).get(packageInfo) as String?
        } else {
            applicationBundle = null
        }

        // A null installer name becomes an empty string here, as does a null version.
        return EventDetails(
            appName,
            appVersion ?: "",
            applicationBundle,
            installerPackageName?.takeIf { it.isNotEmpty() } ?: ""
        )
    }

    /**
     * Each call returns a new AnalyticsClient, and a null componentId is passed through as it is.
     */
    fun createInstance(componentId: String? = null): IMepAnalytics {
        return AnalyticsClient(componentId)
    }

    fun setUserProperty(key: String, value: Any) {
        globalUserProperties[key] = value
    }

    /**
     * Foreground state switches collection directly: true enables analytics in MepAnalyticsEngine,
     * false disables it.
     */
    fun onForeground(isForeground: Boolean) {
        MepAnalyticsEngine.setAnalyticsEnabled(isForeground)
    }

    // Rebuilds a name used for reflection from [encodedChars], running each step through cached helper methods
    private fun decodeString(offset: Int, key: Char, length: Int, result: Array<Any?>) {
        // state.position is the loop counter and is changed only by the third cached helper, which
        // receives state twice. That helper must advance it, or neither loop ends.
        val state = DecodeState()
        // The first pass stores one transformed Long per output character; the second pass narrows
        // each one to a Char.
        val values = LongArray(length)
        state.position = 0
        while (state.position < length) {
            val index = state.position
            val encoded = encodedChars[offset + index]
            // Each helper Method is looked up once and kept in ReflectionCache.methodCache under a
            // fixed integer key, and later calls reuse it.
            val cache = ReflectionCache.methodCache
            val mapped: Long = try {
                // The first helper takes the character code as an int and returns a Long.
                val args = arrayOf<Any?>(encoded.code)
                var method = cache[1645692776]
                if (method == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val owner = ReflectionCache.resolveClass(
                        47 - TextUtils.getCapsMode("", 0, 0),
                        (47809 - TextUtils.indexOf("", "")).toChar(),
                        (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 1612
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // first is 0 and second is -1, so decodeName gets lengthSeed 0, start -1 and
                    // valueSeed 0, which yields a one-character method name.
                    decodeName(first.toInt(), second.toInt(), (second + 1).toByte().toInt(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[1645692776] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                // Rethrows the wrapped cause of a reflective failure so callers see the helper's
                // own exception.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val position = state.position.toLong()
            val currentKey = decodeKey
            // The second helper takes the mapped value, the position as a Long, decodeKey and the
            // key's character code, in that order.
            val transformed: Long = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = key.code
                args[2] = currentKey
                args[1] = position
                args[0] = mapped
                var method = cache[622065320]
                if (method == null) {
                    val owner = ReflectionCache.resolveClass(
                        47 - TextUtils.getTrimmedLength(""),
                        (TextUtils.indexOf("", '0') + 26300).toChar(),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1753
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // Here valueSeed is 1, the negation of -1, so the name is still one character
                    // but its byte differs from the first helper's.
                    decodeName(first.toInt(), second.toInt(), (-second).toByte().toInt(), name)
                    method = owner.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[622065320] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            values[index] = transformed
            try {
                val args = arrayOf<Any?>(state, state)
                var method = cache[274625570]
                if (method == null) {
                    method = (ReflectionCache.resolveClass(
                        47 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                        TextUtils.indexOf("", '0') + 2602
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[274625570] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
        // The second pass restarts position at 0 and advances it through the same cached helper.
        val chars = CharArray(length)
        state.position = 0
        while (state.position < length) {
            val index = state.position
            // Only the low 16 bits of each Long survive the narrowing to Int and then to Char.
            chars[index] = values[index].toInt().toChar()
            try {
                val args = arrayOf<Any?>(state, state)
                // When length is positive the first pass has already cached this helper, so the
                // lookup below is skipped.
                val cache = ReflectionCache.methodCache
                var method = cache[274625570]
                if (method == null) {
                    val classSeed = 47 - TextUtils.getOffsetBefore("", 0)
                    val maxVolume = AudioTrack.getMaxVolume()
                    method = (ReflectionCache.resolveClass(
                        classSeed,
                        (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                        TextUtils.indexOf("", '0') + 2602
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[274625570] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
        // For a length of 0 both loops are skipped and an empty string is written.
        result[0] = String(chars)
    }

    // Rebuilds a helper method name from [decodeBytes]; each byte becomes one character
    private fun decodeName(lengthSeed: Int, start: Int, valueSeed: Int, result: Array<Any?>) {
        val source = decodeBytes
        // last is the index of the final byte, so the output has lengthSeed * 4 + 1 bytes. For
        // example, lengthSeed 0 gives one byte and reads nothing from source.
        val last = lengthSeed * 4
        var sourceIndex = start + 4
        var value = valueSeed * 2 + 119
        val bytes = ByteArray(last + 1)
        var index: Int
        // A null source works only when lengthSeed is 0, because the loop then returns before
        // source is read. Any larger lengthSeed dereferences source with !!.
        if (source == null) {
            index = 0
            value = last + value
        } else {
            index = 0
        }
        while (true) {
            // Each byte is the running sum of the start value and the source bytes read so far,
            // truncated to 8 bits.
            bytes[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                // ISO-8859-1 maps each byte to the character with the same code from 0 to 255, so
                // the string has exactly one character per byte.
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            // The index is incremented before the first read, so reading starts at start + 5.
            sourceIndex++
            val current = source!![sourceIndex]
            index = next
            value = current + value
        }
    }
}
