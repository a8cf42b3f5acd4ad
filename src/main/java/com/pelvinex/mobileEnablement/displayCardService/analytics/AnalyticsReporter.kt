/*
 * Builds analytics, screen and crash events and pushes them to an MEP analytics instance that
 * initialize creates and stores in analytics. Every property key and fixed value is produced at
 * runtime by decrypt or decryptInts, two block decoders that read key material set by initKeys and
 * run their inner steps through methods looked up once and cached in ReflectionCache.methodCache.
 * initialize must run first: until analytics is set, sendEvent, sendScreenEvent and recordCrash
 * push nothing. reportError maps an error type to a category and sends it through sendScreenEvent.
 * The counters index and state are rewritten by most methods, and pendingIndex and cursorIndex by
 * the decoders.
 */
package com.pelvinex.mobileEnablement.displayCardService.analytics

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.cipher.block.CharBlockState
import com.cipher.block.IntBlockState
import com.pelvinex.mobileEnablement.displayCardService.model.VDCError
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileEnablement.mepAnalytics.IMepAnalytics
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsEvent
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsGateway
import com.pelvinex.mobileEnablement.mepAnalytics.MepCrashlyticsEvent
import com.pelvinex.mobileFoundation.dataProvider.Logger
import unnamed.ReflectionCache
import java.lang.reflect.Method
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone

object AnalyticsReporter {
    // Signed form of 0xe79d92f577df1c00, mixed into the round keys of the char cipher
    private const val KEY_MASK = -0x18626d0a8820e400L

    /**
     * Written only by decrypt and decryptInts, each time as a non-negative sum taken mod 128, so
     * both stay in 0..127.
     */
    private var pendingIndex = 0
    private var cursorIndex = 1
    /**
     * The four char fields feed decrypt's two half-steps; they get their values from initKeys,
     * which the init block runs before any decoding.
     */
    private var secondTweak = '\u0000'
    private var firstSubkey = '\u0000'
    /**
     * Null until initialize stores an instance; each sender copies it into a local once, so the
     * null check and the push use the same reference.
     */
    private var analytics: IMepAnalytics? = null
    private var secondSubkey = '\u0000'
    /**
     * decryptInts reads this twice per call and asserts it non-null with !!, so initKeys must have
     * set it first.
     */
    private var keyTable: IntArray? = null
    private var firstTweak = '\u0000'
    /**
     * index and state are updated from each other plus a constant mod 128, and some methods branch
     * on the parity of the unreduced sum, so the path a call takes depends on all earlier calls.
     */
    private var index = 0
    private var state = 1

    /**
     * initKeys runs before the counter step so the key fields are set before any decoding. With
     * index 0, entry is 73 and state becomes 73; 73 is odd, so the throw is skipped.
     */
    init {
        initKeys()
        val entry = index + 73
        state = entry % 128
        if (entry % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Both user properties are set before the instance is written to analytics, so no sender can
     * see an instance that is still missing them. getSessionId also logs while this runs.
     */
    fun initialize(context: Context) {
        val entry = index + 83
        state = entry % 128
        val instance = MepAnalyticsGateway.createInstance(
            decrypt("", 20 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).intern()
        )
        instance.setUserProperty(
            decryptInts(intArrayOf(), TextUtils.indexOf("", "", 0) + 9).intern(),
            getSessionId(context)
        )
        val propertyName = decrypt("", Gravity.getAbsoluteGravity(0, 0) + 13).intern()
        instance.setUserProperty(propertyName, decrypt("", (KeyEvent.getMaxKeyCode() shr 16) + 21).intern())
        analytics = instance
        val exit = index + 67
        state = exit % 128
    }

    /**
     * Builds a new SimpleDateFormat on each call, because that class is not thread-safe, using
     * Locale.US and a decoded time-zone id; TimeZone.getTimeZone falls back to GMT for an id it
     * does not know.
     */
    private fun formatTimestamp(): String {
        val pattern = decryptInts(intArrayOf(), 25 - TextUtils.getCapsMode("", 0, 0)).intern()
        val format: DateFormat = SimpleDateFormat(pattern, Locale.US)
        format.timeZone = TimeZone.getTimeZone(decrypt("", 3 - Color.alpha(0)).intern())
        val formatted: String = format.format(Date(System.currentTimeMillis()))
        val next = state + 13
        index = next % 128
        return formatted
    }

    /**
     * Pushes an analytics event carrying the category, the platform and a timestamp.
     */
    fun sendEvent(
        event: String,
        category: String,
        product: String,
        platform: String = defaultPlatform()
    ) {
        val current = analytics
        if (current != null) {
            // A LinkedHashMap keeps insertion order: category, platform, then timestamp. If two
            // decoded keys were equal, the later put would replace the earlier value.
            val properties: MutableMap<String, Any> = LinkedHashMap()
            properties[decrypt("", (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 7).intern()] = category
            properties[decryptInts(intArrayOf(), 13 - TextUtils.indexOf("", '0', 0)).intern()] = platform
            properties[decryptInts(intArrayOf(), TextUtils.indexOf("", "") + 13).intern()] = formatTimestamp()
            // The constructor receives the decoded name, then product, then event; sendScreenEvent
            // puts action in the slot where this passes product.
            val toolName = decryptInts(intArrayOf(), (ViewConfiguration.getTouchSlop() shr 8) + 11).intern()
            current.pushEvent(MepAnalyticsEvent(toolName, product, event, properties))
            val next = index + 63
            state = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return
        }
        // Without an instance nothing is pushed or logged, so events sent before initialize are
        // dropped; only the counters change.
        val next = state + 105
        index = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    /**
     * Runs only when a caller omits platform. With index 0, entry is 101, state becomes 101 and
     * next is 126, which is even, so the second branch decodes 9 - (getMaximumFlingVelocity() shr
     * 16) chars. The parity of next equals that of index + 126, so which length is decoded follows
     * earlier calls that changed index.
     */
    private fun defaultPlatform(): String {
        val entry = (index + 101) % 128
        state = entry
        val next = entry + 25
        index = next % 128
        val decoded = if (next % 2 != 0) {
            decrypt("", ViewConfiguration.getMaximumFlingVelocity() * 532)
        } else {
            decrypt("", 9 - (ViewConfiguration.getMaximumFlingVelocity() shr 16))
        }
        return decoded.intern()
    }

    /**
     * Pushes an analytics event carrying the screen details, the elapsed time and a timestamp.
     */
    fun sendScreenEvent(
        event: String,
        category: String,
        product: String,
        screenName: String,
        platform: String,
        action: String,
        elapsedTime: String = elapsedTag()
    ) {
        // The counter step runs before the null check, so state changes even when analytics is
        // unset.
        val entry = index + 19
        state = entry % 128
        val current = analytics
        if (current != null) {
            val properties: MutableMap<String, Any> = LinkedHashMap()
            properties[decrypt("", KeyEvent.keyCodeFromString("") + 7).intern()] = category
            val fixedKey = decrypt("", 9 - Process.getGidForName("")).intern()
            // This pair uses a decoded key and a decoded value, so it is the same in every screen
            // event.
            properties[fixedKey] = decrypt("", 2 - TextUtils.indexOf("", '0')).intern()
            val maxVolume = AudioTrack.getMaxVolume()
            // The sign of the maximum volume, as 1, 0 or -1, shifts the decoded key length by one
            // in either direction.
            val volumeSign = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
            properties[decryptInts(intArrayOf(), 14 - volumeSign).intern()] = product
            properties[decrypt("", View.MeasureSpec.makeMeasureSpec(0, 0) + 10).intern()] = screenName
            properties[decryptInts(intArrayOf(), (ViewConfiguration.getScrollDefaultDelay() shr 16) + 15).intern()] =
                platform
            properties[decryptInts(intArrayOf(), (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 14).intern()] =
                elapsedTime
            properties[decryptInts(intArrayOf(), 13 - ((Process.getThreadPriority(0) + 20) shr 6)).intern()] =
                formatTimestamp()
            val toolName =
                decryptInts(intArrayOf(), 11 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).intern()
            // Here action takes the slot that sendEvent fills with product, and product moves into
            // the property map.
            current.pushEvent(MepAnalyticsEvent(toolName, action, event, properties))
            val next = state + 93
            index = next % 128
        }
    }

    /**
     * Default for elapsedTime. Its value is not a measured duration: elapsedRealtime() compared
     * with 0 gives 1 when positive, so 9 chars are decoded, and 8 when it is zero.
     */
    private fun elapsedTag(): String {
        val entry = index + 91
        state = entry % 128
        val elapsedRealtime = SystemClock.elapsedRealtime()
        return decrypt("", elapsedRealtime.compareTo(0L) + 8).intern()
    }

    /**
     * Builds the session id, extended when one of the checked system properties is set, and logs it.
     */
    fun getSessionId(context: Context): String {
        // Starts from a decoded base id. The suffix below is appended only when
        // hasSuspiciousProperties returns true.
        var sessionId = decryptInts(intArrayOf(), 12 - KeyEvent.getDeadChar(0, 0)).intern()
        if (hasSuspiciousProperties()) {
            // PointF.length(0, 0) is the length of a zero vector, so lengthSign is 0 and the
            // suffix is 11 chars long.
            val length = PointF.length(0.0f, 0.0f)
            val lengthSign = if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1
            sessionId += decryptInts(intArrayOf(), 11 - lengthSign).intern()
            val next = state + 67
            index = next % 128
        }
        // Both branches log the final id with a decoded prefix before it is returned.
        Logger.log(decryptInts(intArrayOf(), (Process.myTid() shr 22) + 10).intern() + sessionId)
        val exit = state + 121
        index = exit % 128
        if (exit % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return sessionId
    }

    /**
     * Reads two JVM system properties by decoded names. It returns true when the first is
     * non-empty, or when the first is null or empty and the second is non-empty. Any Exception
     * from the reads or the log is caught and logged; the flag keeps whatever value it had when
     * the exception was thrown.
     */
    private fun hasSuspiciousProperties(): Boolean {
        var hasSuspiciousProperty = false
        var debuggerConnected: String? = null
        var isEmulator: String? = null
        try {
            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            debuggerConnected = System.getProperty(decrypt("", 13 - packedPosition.compareTo(0L)).intern())
            isEmulator = System.getProperty(
                decryptInts(intArrayOf(), 13 - MotionEvent.axisFromString("")).intern()
            )
            var found = false
            // isNullOrEmpty treats null and "" the same, so an empty first property falls through
            // to the check on the second.
            if (!debuggerConnected.isNullOrEmpty()) {
                val next = index + 123
                state = next % 128
                found = true
            } else if (isEmulator != null) {
                val next = index + 41
                state = next % 128
                if (next % 2 == 0) {
                    isEmulator.length
                    throw ArithmeticException("/ by zero")
                }
                // A present but empty second property leaves found false.
                found = isEmulator.length > 0
            }
            if (found) {
                val next = state + 29
                index = next % 128
                hasSuspiciousProperty = true
            }
            // String concatenation prints an absent property as "null", so the log line always
            // shows both values.
            Logger.log(
                decryptInts(intArrayOf(), (ViewConfiguration.getScrollBarSize() shr 8) + 16).intern() +
                    debuggerConnected + " " + isEmulator
            )
        } catch (e: Exception) {
            val minVolume = AudioTrack.getMinVolume()
            val volumeSign = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
            // The sign of the minimum volume shifts the prefix length. The message is appended
            // even when localizedMessage is null.
            Logger.log(decrypt("", volumeSign + 27).intern() + e.localizedMessage)
        }
        return hasSuspiciousProperty
    }

    /**
     * Reports a security error as a screen event.
     */
    fun reportError(type: VICErrorType, error: VDCError, action: String) {
        val entry = state + 77
        index = entry % 128
        // The category comes from the VICErrorType. The VDCError supplies its description as
        // product and its code in the platform slot.
        val category = describeErrorType(type)
        // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216 as an Int, so the length is
        // -16777216 + 16777233 = 17.
        val event = decryptInts(intArrayOf(), Color.rgb(0, 0, 0) + 16777233).intern()
        val description = error.type.description
        val screenName = decrypt("", KeyEvent.getModifierMetaStateMask().toByte() + 10).intern()
        // elapsedTime is left out, so elapsedTag supplies it. The push happens only if initialize
        // has already run.
        sendScreenEvent(
            event = event,
            category = category,
            product = description,
            screenName = screenName,
            platform = error.type.code,
            action = action
        )
        val exit = state + 101
        index = exit % 128
        if (exit % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    /**
     * Each of the six named types maps to its own decoded string, and any other type uses the else
     * branch. For example, Color.alpha(0) is 0, so DeviceRootDetection decodes 6 chars, and
     * Color.blue(0) is 0, so DeviceAuthorizationFailed decodes 19.
     */
    private fun describeErrorType(type: VICErrorType): String {
        val entry = index + 29
        state = entry % 128
        if (entry % 2 == 0) {
            type.ordinal
            throw NullPointerException()
        }
        return when (type) {
            VICErrorType.DeviceRootDetection -> {
                decryptInts(intArrayOf(), Color.alpha(0) + 6).intern()
            }
            VICErrorType.HookDetection -> {
                val maxVolume = AudioTrack.getMaxVolume()
                val volumeSign = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
                decryptInts(intArrayOf(), 7 - volumeSign).intern()
            }
            VICErrorType.DeviceRegistrationFailed -> {
                decrypt("", TextUtils.indexOf("", "", 0, 0) + 24).intern()
            }
            VICErrorType.DeviceAuthenticationFailed -> {
                decryptInts(intArrayOf(), View.getDefaultSize(0, 0) + 18).intern()
            }
            VICErrorType.DeviceAuthorizationFailed -> {
                decrypt("", Color.blue(0) + 19).intern()
            }
            VICErrorType.PlayIntegrityCheckFailed -> {
                val text = decryptInts(intArrayOf(), TextUtils.getTrimmedLength("") + 24).intern()
                val next = index + 99
                state = next % 128
                text
            }
            else -> {
                decrypt("", 18 - Process.getGidForName("")).intern()
            }
        }
    }

    /**
     * Records a crash to the MEP analytics
     */
    fun recordCrash(crashName: String, message: String) {
        // The map and its timestamp are built before the null check, so formatTimestamp runs and
        // updates index even when no instance exists.
        val properties: MutableMap<String, Any> = LinkedHashMap()
        properties[decryptInts(intArrayOf(), 12 - TextUtils.lastIndexOf("", '0', 0)).intern()] = formatTimestamp()
        val current = analytics
        if (current != null) {
            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
            val category = decryptInts(intArrayOf(), 5 - packedPosition.compareTo(0L)).intern()
            // errorCode is always null. crashName goes to crashReason and message to
            // statusMessage.
            current.pushEvent(
                MepCrashlyticsEvent(
                    eventCategory = category,
                    errorCode = null,
                    crashReason = crashName,
                    statusMessage = message,
                    customProperties = properties
                )
            )
            val next = state + 89
            index = next % 128
        }
    }

    /**
     * Decodes a string stored as pairs of chars; each pair goes through sixteen rounds whose
     * half-steps are resolved by reflection.
     */
    private fun decrypt(encoded: String, length: Int): String {
        val entry = cursorIndex + 61
        pendingIndex = entry % 128
        val next = cursorIndex + 39
        pendingIndex = next % 128
        // Chars are read in pairs, so encoded must have an even length. length must not exceed
        // encoded.length, because String(output, 0, length) reads only from output.
        val source = encoded.toCharArray()
        val cursor = CharBlockState()
        val output = CharArray(source.size)
        cursor.position = 0
        val block = CharArray(2)
        while (cursor.position < source.size) {
            var position = cursor.position
            block[0] = source[position]
            position++
            block[1] = source[position]
            // sum starts at 58224 and drops by 40503 after each round: 17721 after round one,
            // -22782 after round two. It is the same sequence for every pair.
            var sum = 58224
            for (round in 0 until 16) {
                val right = block[1]
                val left = block[0]
                // Casting with toInt() and then toChar() keeps only the low 16 bits of firstSubkey
                // xor KEY_MASK, so only the low 16 bits of KEY_MASK affect mixed.
                val mixed = (left.code + sum) xor
                    ((left.code shl 4) + (firstSubkey.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val shifted = left.code ushr 5
                val cache = ReflectionCache.methodCache
                val newRight: Char
                try {
                    val args = arrayOf<Any?>(right.code, mixed, shifted, firstTweak.code)
                    // Both half-steps look up key 1668106492. Whichever half-step first finds no
                    // entry loads and stores the method, and every later lookup reuses it.
                    var method = cache[1668106492]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            7 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (-1 - TextUtils.indexOf("", '0')).toChar(),
                            -1 - TextUtils.indexOf("", '0', 0, 0)
                        ) as Class<*>
                        method = owner.getMethod(
                            "",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1668106492] = method
                    }
                    // The returned Char becomes the new right half. The left half-step below then
                    // uses it together with the left value from before this round.
                    newRight = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause when one exists, so an exception thrown inside the
                    // invoked method surfaces itself instead of wrapped in
                    // InvocationTargetException.
                    throw e.cause ?: e
                }
                block[1] = newRight
                val originalLeft = block[0]
                // The second half-step mirrors the first with secondSubkey and secondTweak. Each
                // round therefore updates right first, then left.
                val mixedRight = (newRight.code + sum) xor
                    ((newRight.code shl 4) + (secondSubkey.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val shiftedRight = newRight.code ushr 5
                val newLeft: Char
                try {
                    val args = arrayOf<Any?>(originalLeft.code, mixedRight, shiftedRight, secondTweak.code)
                    var method = cache[1668106492]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val volumeSign = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
                        val owner = ReflectionCache.loadClass(
                            8 - volumeSign,
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                            TextUtils.indexOf("", "", 0, 0)
                        ) as Class<*>
                        method = owner.getMethod(
                            "",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1668106492] = method
                    }
                    newLeft = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLeft
                sum -= 40503
            }
            // The decoded pair is written at the offset it was read from. The position advances
            // only through the reflective call below, which gets the cursor as both arguments, so
            // the loop depends on that call to move forward.
            val at = cursor.position
            output[at] = block[0]
            output[at + 1] = block[1]
            try {
                val args = arrayOf<Any?>(cursor, cursor)
                val cache = ReflectionCache.methodCache
                var method = cache[1927468829]
                if (method == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val fractionSign = if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
                    val maxVolume = AudioTrack.getMaxVolume()
                    val volumeSign = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
                    method = (ReflectionCache.loadClass(
                        fractionSign + 7,
                        Color.argb(0, 0, 0, 0).toChar(),
                        1 - volumeSign
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[1927468829] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(output, 0, length)
    }

    /**
     * Decodes a string stored as ints, two ints per block of four chars, with the decoded key table.
     */
    private fun decryptInts(values: IntArray, length: Int): String {
        val blockState = IntBlockState()
        val block = CharArray(4)
        val output = CharArray(values.size * 2)
        // Each keyTable entry is passed through a cached single-int method into a new array; the
        // field itself is left unchanged.
        var firstKeys = keyTable
        if (firstKeys != null) {
            val size = firstKeys.size
            val decoded = IntArray(size)
            for (i in 0 until size) {
                val next = cursorIndex + 79
                pendingIndex = next % 128
                val raw = firstKeys[i]
                val value: Int
                try {
                    val args = arrayOf<Any?>(raw)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1690504810]
                    if (method == null) {
                        val complex = TypedValue.complexToFloat(0)
                        val complexSign = if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1
                        method = (ReflectionCache.loadClass(
                            6 - TextUtils.lastIndexOf("", '0'),
                            TextUtils.getCapsMode("", 0, 0).toChar(),
                            complexSign
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache[-1690504810] = method
                    }
                    value = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[i] = value
            }
            firstKeys = decoded
        }
        // The first decoded table only sets the size of keys. The second decoding supplies the
        // values copied into keys.
        val size = firstKeys!!.size
        val keys = IntArray(size)
        var secondKeys = keyTable
        if (secondKeys != null) {
            val count = secondKeys.size
            val decoded = IntArray(count)
            val entry = pendingIndex + 99
            cursorIndex = entry % 128
            for (i in 0 until count) {
                val next = cursorIndex + 85
                pendingIndex = next % 128
                val raw = secondKeys[i]
                val value: Int
                try {
                    val args = arrayOf<Any?>(raw)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1690504810]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 7,
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                            TextUtils.indexOf("", '0') + 1
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache[-1690504810] = method
                    }
                    value = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[i] = value
            }
            secondKeys = decoded
        }
        System.arraycopy(secondKeys, 0, keys, 0, size)
        blockState.position = 0
        // Each block consumes two ints, so values must have an even size. The four chars for block
        // position p go to output[2p] through output[2p + 3].
        while (blockState.position < values.size) {
            val next = pendingIndex + 109
            cursorIndex = next % 128
            var position = blockState.position
            val first = values[position]
            block[0] = (first shr 16).toChar()
            block[1] = first.toChar()
            block[2] = (values[position + 1] shr 16).toChar()
            position++
            block[3] = values[position].toChar()
            // Splitting each int into high and low 16-bit chars and joining them again gives back
            // the original int. For example, 0x00010002 splits into 1 and 2 and rejoins to the
            // same value.
            blockState.left = (block[0].code shl 16) + block[1].code
            blockState.right = (block[2].code shl 16) + block[3].code
            // keys is reversed before the rounds and again after the block, so it is in its
            // original order between blocks. The rounds and the final step read keys[0] through
            // keys[17], so the table needs at least 18 entries whenever values is non-empty.
            IntBlockState.reverse(keys)
            for (round in 0 until 16) {
                blockState.left = blockState.left xor keys[round]
                val mixed = IntBlockState.round(blockState.left)
                val value: Int
                try {
                    val args = arrayOf<Any?>(blockState, mixed, blockState, blockState)
                    val cache = ReflectionCache.methodCache
                    var method = cache[1721986025]
                    if (method == null) {
                        val complex = TypedValue.complexToFloat(0)
                        val complexSign = if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1
                        method = (ReflectionCache.loadClass(
                            AndroidCharacter.getMirror('0').code - 41,
                            Drawable.resolveOpacity(0, 0).toChar(),
                            complexSign
                        ) as Class<*>).getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[1721986025] = method
                    }
                    value = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Each round moves the old right into left and the method's result into right.
                blockState.left = blockState.right
                blockState.right = value
            }
            // After sixteen rounds the halves are crossed back: the new right is the old left xor
            // keys[16], and the new left is the old right xor keys[17].
            val left = blockState.left
            val right = blockState.right
            val newRight = left xor keys[16]
            blockState.right = newRight
            val newLeft = right xor keys[17]
            blockState.left = newLeft
            // ushr avoids sign extension in the high half, and toChar keeps the low 16 bits of
            // each piece.
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            IntBlockState.reverse(keys)
            val at = blockState.position
            output[at * 2] = block[0]
            output[at * 2 + 1] = block[1]
            output[at * 2 + 2] = block[2]
            output[at * 2 + 3] = block[3]
            try {
                val args = arrayOf<Any?>(blockState, blockState)
                val cache = ReflectionCache.methodCache
                var method = cache[1321248784]
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    // Color.rgb(0, 0, 0) + 16777216 is 0.
                    method = (ReflectionCache.loadClass(
                        zoomControlsTimeout.compareTo(0L) + 6,
                        (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                        Color.rgb(0, 0, 0) + 16777216
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[1321248784] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars are returned, and length may not exceed values.size * 2.
        val text = String(output, 0, length)
        val exit = pendingIndex + 45
        cursorIndex = exit % 128
        return text
    }

    /**
     * Assigns fixed values to the decoder fields, and calling it again restores the same values.
     * The init block runs it before anything else uses the object.
     */
    internal fun initKeys() {
        secondTweak = '\u8e7d'
        firstSubkey = '\u3079'
        firstTweak = '\u8c0e'
        secondSubkey = '\u4b71'
        keyTable = intArrayOf()
    }
}
