/*
 * Implements the in-app core interface: initialize first sets two analytics user properties and
 * starts the analytics gateway, then checks for root and then for hooks, and stops at the first
 * failure by calling initializationFailure. If both checks pass it collects the in-app manager's
 * state flow, hands off to InAppInitializer on Dismissed and reports a failure on Cancelled or
 * CardSelected. Property keys and log messages are rebuilt at runtime by companion helpers that
 * take encoded input. Those helpers load transform methods by reflection and cache them in the
 * shared ReflectionCache.methodCache under fixed int keys, so each method is looked up only once.
 * deviceInfo is written only when a Dismissed state arrives.
 */
package com.pelvinex.mobileEnablement.displayCard.config

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import com.pelvinex.mobileEnablement.displayCard.device.DeviceInfo
import com.pelvinex.mobileEnablement.displayCard.environment.EnvironmentRegistry
import com.pelvinex.mobileEnablement.displayCard.error.ErrorFactory
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsConfiguration
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsGateway
import com.pelvinex.mobileEnablement.module.inAppCore.ApplicationContextProvider
import com.pelvinex.mobileEnablement.module.inAppCore.InAppInitializer
import com.pelvinex.mobileEnablement.module.inAppCore.InAppState
import com.pelvinex.mobileEnablement.module.inAppCore.VisaInAppManager
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlinx.coroutines.flow.FlowCollector

/**
 * Every outcome goes to coreListener, which the listener property also returns; initialize itself
 * returns no result.
 */
class SdkInitializer(private val coreListener: VisaInAppCoreListener) : VisaInAppCoreInterface {
    /**
     * Assigned only in the Dismissed branch; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deviceInfo: DeviceInfo
    /**
     * User-property key for the app id, built once in init by decode and read by initAnalytics.
     */
    private val appIdPropertyKey: String
    /**
     * Used by initAnalytics as the user-property key for the SDK version; built in init the same
     * way as appIdPropertyKey.
     */
    private val pdfGenerator: String

    init {
        // decode puts its result into slot 0 of this one-element array instead of returning it;
        // every helper in the companion uses this out-parameter pattern.
        val appIdKey = arrayOfNulls<Any>(1)
        decode(
            "",
            15 - View.MeasureSpec.getMode(0),
            TextUtils.getOffsetAfter("", 0) + 159,
            true,
            13 - (ViewConfiguration.getJumpTapTimeout() shr 16),
            appIdKey,
        )
        // The cast assumes decode filled slot 0; intern() returns the pooled canonical instance of
        // the decoded text.
        appIdPropertyKey = (appIdKey[0] as String).intern()

        val versionKey = arrayOfNulls<Any>(1)
        decode(
            "",
            14 - (ViewConfiguration.getLongPressTimeout() shr 16),
            Process.getGidForName("") + 161,
            true,
            Color.green(0) + 13,
            versionKey,
        )
        pdfGenerator = (versionKey[0] as String).intern()
    }

    /**
     * Exposed so the anonymous collector in initialize can reach the constructor listener.
     */
    override val listener: VisaInAppCoreListener
        get() = coreListener

    /**
     * Steps run in a fixed order: analytics, root check, hook check, then state collection. Any
     * failure calls initializationFailure and returns before collection starts, so the flow is
     * collected only on a device that passed both checks.
     */
    override suspend fun initialize() {
        initAnalytics()

        val logger = Logger

        val startMessage = arrayOfNulls<Any>(1)
        decode(
            "",
            25 - View.MeasureSpec.makeMeasureSpec(0, 0),
            TextUtils.indexOf("", "") + 151,
            false,
            4 - TextUtils.lastIndexOf("", '0', 0),
            startMessage,
        )
        // Each progress message is decoded just before it is logged, so messages for later steps
        // are never built if an earlier step returns.
        logger.log((startMessage[0] as String).intern())

        // Passes the SDK version to ErrorFactory before any error below is created.
        ErrorFactory.setMessage(VisaInAppManager.sdkVersion)

        // A failed Result means the root check could not finish; it is reported with the same
        // DeviceRootDetection error as a rooted device.
        val resultCollectRoot = RootDetector.checkDeviceRooted(ApplicationContextProvider.context)
        if (resultCollectRoot.isFailure) {
            listener.initializationFailure(this, ErrorFactory.createError(VICErrorType.DeviceRootDetection))
            return
        }

        // Check root on init
        val isRooted = resultCollectRoot.getOrDefault(false)

        // The failure case has already returned, so getOrDefault above reads the real result
        // rather than its default.
        if (isRooted) {
            listener.initializationFailure(this, ErrorFactory.createError(VICErrorType.DeviceRootDetection))
            return
        }

        val hookCheckMessage = arrayOfNulls<Any>(1)
        decode(
            "",
            (KeyEvent.getMaxKeyCode() shr 16) + 31,
            149 - signOf(PointF.length(0.0f, 0.0f)),
            false,
            TextUtils.getTrimmedLength("") + 13,
            hookCheckMessage,
        )
        logger.log((hookCheckMessage[0] as String).intern())

        // Check hooks on init
        val hookDetected = RootDetector.isHookDetected(ApplicationContextProvider.context)
        // Runs only after the root check passes; the result is a plain Boolean, so there is no
        // separate error path here.
        if (hookDetected) {
            // Hook detection
            listener.initializationFailure(this, ErrorFactory.createError(VICErrorType.HookDetection))
            return
        }

        val collectMessage = arrayOfNulls<Any>(1)
        decode(
            "",
            31 - View.MeasureSpec.getSize(0),
            TextUtils.indexOf("", "", 0, 0) + 149,
            true,
            8 - signOf(PointF.length(0.0f, 0.0f)),
            collectMessage,
        )
        // Logged last before collection; collect suspends initialize until the flow completes or
        // the coroutine is cancelled.
        logger.log((collectMessage[0] as String).intern())

        // Follow the in-app state and finish or fail initialization accordingly
        VisaInAppManager.state.collect(object : FlowCollector<InAppState> {

            // Called for each emitted state in order. A callback does not stop collection, so
            // later emissions are handled as well.
            override suspend fun emit(value: InAppState) {
                when (value) {
                    InAppState.Dismissed -> {
                        val message = arrayOfNulls<Any>(1)
                        stateMessage("", Color.argb(0, 0, 0, 0) + 1, message)
                        logger.log((message[0] as String).intern())

                        // The !! throws NullPointerException if the manager has no device info
                        // when Dismissed arrives; the value is stored in the field and then passed
                        // on.
                        deviceInfo = VisaInAppManager.deviceInfo!!
                        // this@SdkInitializer is required because a plain this here refers to the
                        // anonymous collector.
                        InAppInitializer.initialize(this@SdkInitializer, deviceInfo, listener)
                    }

                    InAppState.Cancelled -> {
                        val message = arrayOfNulls<Any>(1)
                        stateMessage("", (ViewConfiguration.getScrollBarSize() shr 8) + 1, message)
                        logger.log((message[0] as String).intern())

                        // A Cancelled state is reported as an EmptyAppId error.
                        val error = ErrorFactory.createError(VICErrorType.EmptyAppId)
                        listener.initializationFailure(this@SdkInitializer, error)
                    }

                    is InAppState.CardSelected -> {
                        val message = arrayOfNulls<Any>(1)
                        stateMessage("", 1 - TextUtils.indexOf("", "", 0, 0), message)
                        logger.log((message[0] as String).intern())

                        // Only this branch uses createFailureError, which attaches the card
                        // carried by the state to the DeviceRegistrationFailed error.
                        val error = ErrorFactory.createFailureError(VICErrorType.DeviceRegistrationFailed, value.card)
                        listener.initializationFailure(this@SdkInitializer, error)
                    }

                    else -> {
                        val message = arrayOfNulls<Any>(1)
                        // Any other state is only logged; nothing is reported to the listener.
                        stateMessage("", 1 - (ViewConfiguration.getFadingEdgeLength() shr 16), message)
                        logger.log((message[0] as String).intern())
                    }
                }
            }
        })
    }

    /**
     * Both user properties are set before the gateway is initialized. The environment comes from
     * EnvironmentRegistry, resolved from the configured environment.
     */
    private suspend fun initAnalytics() {
        MepAnalyticsGateway.setUserProperty(appIdPropertyKey, VisaInAppManager.configuration.appId)

        MepAnalyticsGateway.setUserProperty(pdfGenerator, VisaInAppManager.sdkVersion)

        MepAnalyticsGateway.init(
            ApplicationContextProvider.context,
            VisaInAppManager.httpConfiguration,
            MepAnalyticsConfiguration(EnvironmentRegistry.resolveEnvironment(VisaInAppManager.configuration.environment)),
        )
    }

    companion object {
        /**
         * Passed as the second int argument to the reflective per-char transform in decode.
         */
        private const val DECODE_KEY = -377411378
        /**
         * Passed to the stateMessage transform. XORed with a fixed long, it also seeds
         * CharCursor.decode.
         */
        private const val STATE_KEY = 7029757929875607140L

        /**
         * Read by methodName as successive increments to the running byte value.
         */
        private var nameBytes: ByteArray? = byteArrayOf()
        /**
         * Read the same way by stateMethodName.
         */
        private var stateNameBytes: ByteArray? = byteArrayOf()

        // Rebuilds an obfuscated string: each char is shifted, transformed by a
        // reflectively cached method, then the result is optionally rotated and reversed.
        private fun decode(encoded: String?, length: Int, base: Int, reverse: Boolean, rotation: Int, out: Array<Any?>) {
            val source = encoded?.toCharArray()
            // The loop never increments state.index itself, so progress depends on the reflective
            // advance call, which receives state.
            val state = CipherState()
            var chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                state.current = source!![position]
                // Each source char is offset by base before the transform, e.g. base 150 and char
                // code 10 give char code 160.
                val shifted = (base + state.current.code).toChar()
                chars[position] = shifted
                val cache = ReflectionCache.methodCache
                try {
                    // On a cache miss the owner class is loaded and getMethod is called, and the
                    // result is stored under the same key. Later chars and later calls then skip
                    // the lookup.
                    var transform = cache[-2080689191]
                    if (transform == null) {
                        val owner = ReflectionCache.loadClass(
                            Color.blue(0) + 48,
                            (Color.argb(0, 0, 0, 0) + 51596).toChar(),
                            2131 - KeyEvent.getDeadChar(0, 0),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // Seed 0 builds the name of the two-int transform; seed 1 below builds the
                        // name of the two-Object advance method.
                        methodName(0, 0, 0, name)
                        transform = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        cache[-2080689191] = transform
                    }
                    // Invoked statically with a null receiver, passing the shifted code and
                    // DECODE_KEY; the returned Char replaces the shifted value.
                    chars[position] = (transform as Method).invoke(null, shifted.code, DECODE_KEY) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the callee's exception in InvocationTargetException;
                    // rethrowing the cause surfaces the real error, or the exception itself when
                    // it has no cause.
                    throw e.cause ?: e
                }
                try {
                    var advance = cache[1654512762]
                    if (advance == null) {
                        val owner = ReflectionCache.loadClass(
                            KeyEvent.getModifierMetaStateMask().toByte() + 47,
                            (13274 - signOf(PointF.length(0.0f, 0.0f))).toChar(),
                            710 - TextUtils.indexOf("", ""),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 1, 0, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1654512762] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by rotation places. With length 5, rotation 2 and abcde, copying the
            // first two chars to the end and the rest to the front gives cdeab.
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, chars, 0, length - state.shift)
            }
            // Reversal runs after rotation, so cdeab becomes baedc. Here too the reflective
            // advance call is what moves state.index.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    try {
                        val cache = ReflectionCache.methodCache
                        var advance = cache[1654512762]
                        if (advance == null) {
                            val owner = ReflectionCache.loadClass(
                                46 - signOf(ExpandableListView.getPackedPositionForGroup(0)),
                                (View.MeasureSpec.getMode(0) + 13274).toChar(),
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 710,
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            methodName(0, 1, 0, name)
                            advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1654512762] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // chars is a var so that the reversed buffer can replace it.
                chars = reversed
            }
            out[0] = String(chars)
        }

        // Builds the reflective method name used by decode from the name bytes.
        private fun methodName(length: Byte, seed: Short, offset: Byte, out: Array<Any?>) {
            // Produces length*3+1 bytes: the first is 105 - seed*3, and each later byte adds the
            // next nameBytes entry, starting at index 4 - offset*3. With length 0, as in every
            // call here, one byte is written and nameBytes is not read.
            var index = 4 - offset * 3
            val last = length * 3
            val source = nameBytes
            var value = 105 - seed * 3
            val bytes = ByteArray(last + 1)
            var position = 0
            // When nameBytes is null, the start value becomes last plus the start index, and the
            // index moves one step further.
            if (source == null) {
                value = last + index++
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = asciiString(bytes)
                    return
                }
                // value is an Int, so sums accumulate without wrapping; only the stored byte is
                // truncated by toByte.
                value += source!![index]
                index++
                position++
            }
        }

        // Rebuilds an obfuscated log message for the in-app state handling; the first
        // four chars of the decoded buffer are a seed and are dropped from the result.
        private fun stateMessage(encoded: String?, length: Int, out: Array<Any?>) {
            val source = encoded?.toCharArray()
            val cursor = CharCursor()
            // The buffer's first four chars act as a key. Each later char is XORed with the key
            // char at position % 4, so position 6 uses key char 2.
            val chars = CharCursor.decode(STATE_KEY xor 0xEBB2859162ED737FuL.toLong(), source, length)
            // Starting at 4 skips the key chars. As in decode, the loop relies on the reflective
            // advance call to move cursor.position.
            cursor.position = 4
            while (cursor.position < chars.size) {
                val position = cursor.position
                // The output offset, also passed to the transform as offset.
                cursor.offset = position - 4
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                val offset = (position - 4).toLong()
                val cache = ReflectionCache.methodCache
                try {
                    var transform = cache[-275670213]
                    if (transform == null) {
                        val owner = ReflectionCache.loadClass(
                            View.getDefaultSize(0, 0) + 47,
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                            756 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        stateMethodName(0, 0, 0, name)
                        transform = owner.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                        )
                        cache[-275670213] = transform
                    }
                    // The transform receives the mixed code, the offset and STATE_KEY as longs.
                    // Positions 0 to 3 are never written, so later positions always XOR with the
                    // original key chars.
                    chars[position] = (transform as Method).invoke(null, mixed, offset, STATE_KEY) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                try {
                    var advance = cache[-462791564]
                    if (advance == null) {
                        val owner = ReflectionCache.loadClass(
                            KeyEvent.getModifierMetaStateMask().toByte() + 56,
                            (TextUtils.lastIndexOf("", '0') + 57450).toChar(),
                            608 - ExpandableListView.getPackedPositionGroup(0L),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        stateMethodName(0, 1, 0, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-462791564] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four key chars; a buffer of exactly four chars yields an empty string.
            out[0] = String(chars, 4, chars.size - 4)
        }

        // Builds the reflective method name used by stateMessage from the state name bytes.
        private fun stateMethodName(offset: Short, seed: Short, count: Short, out: Array<Any?>) {
            // Like methodName, but writes 1 - count*3 bytes. With count 0, as in every call here,
            // it writes one byte of 120 - seed*3 and does not read stateNameBytes.
            var value = 120 - seed * 3
            val source = stateNameBytes
            var index = offset * 2 + 4
            val size = 1 - count * 3
            val bytes = ByteArray(size)
            var position = 0
            if (source == null) {
                value += index
                index++
            }
            while (true) {
                bytes[position] = value.toByte()
                // The pre-increment stops the loop after size bytes, unlike methodName, which
                // writes up to and including its last index.
                if (++position == size) {
                    out[0] = asciiString(bytes)
                    return
                }
                value += source!![index]
                index++
            }
        }

        // Each byte becomes one char with a zero high byte.
        private fun asciiString(bytes: ByteArray): String =
            String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })

        /**
         * Folds framework call results into numeric arguments; NaN gives -1 because both
         * comparisons fail.
         */
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /**
         * Long overload, used with the packed position from
         * ExpandableListView.getPackedPositionForGroup.
         */
        private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1
    }
}
