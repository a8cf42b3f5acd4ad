/*
 * Keeps four card-derived values, the card number, holder name, API key and base URL, in one map
 * held by the companion object, so every instance sees the same values. refresh() reads the
 * current card from CardHolder and writes each value under a key that decodeString rebuilds at run
 * time from table data. The four getters rebuild their own key the same way and read the map, so
 * they return null until a value has been stored under that key. clear() compares a stored
 * environment-plus-appId marker with the live app configuration, and when they differ it wipes the
 * map and stores the new marker. decodeString looks up its helper methods by reflection through
 * ReflectionCache and keeps each Method in ReflectionCache.methodCache under a fixed int id.
 */
package com.pelvinex.mobileEnablement.displayCard.device

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.displayCard.settings.CardHolder
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState2
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.module.inAppCore.VisaInAppManager

import java.lang.reflect.Method
import java.util.LinkedHashMap

class DisplayStrings : DeviceInfo {

    /**
     * This override and the next four add no behaviour and return whatever the DeviceInfo defaults
     * return.
     */
    override fun getPackageName(context: Context): String {
        return super.getPackageName(context)
    }

    override fun getRegion(): String {
        return super.getRegion()
    }

    override fun isActive(): Boolean {
        return super.isActive()
    }

    override fun getTimestamp(): Long {
        return super.getTimestamp()
    }

    override fun getDisplayName(): String {
        return super.getDisplayName()
    }

    override fun getSessionId(): String? {
        // The sign of this platform result picks -1, 0 or 1, and that sign shifts the first key
        // argument below.
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val out = arrayOfNulls<Any>(1)
        decodeString(
            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) - 1368459205,
            (-84 - Color.green(0)).toShort(),
            KeyEvent.keyCodeFromString("") - 49,
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 435885952,
            (java.lang.Long.signum(SystemClock.uptimeMillis()) + 3).toByte(),
            out
        )
        // The decoded string is interned and used as the map key; a plain map lookup gives null
        // when nothing is stored under it.
        return cache[(out[0] as String).intern()]
    }

    override fun getUserId(): String? {
        val out = arrayOfNulls<Any>(1)
        decodeString(
            Gravity.getAbsoluteGravity(0, 0) - 1368459193,
            (-29 - TextUtils.getOffsetBefore("", 0)).toShort(),
            Gravity.getAbsoluteGravity(0, 0) - 45,
            (ViewConfiguration.getWindowTouchSlop() shr 8) - 435885952,
            (53 - ExpandableListView.getPackedPositionChild(0L)).toByte(),
            out
        )
        return cache[(out[0] as String).intern()]
    }

    override fun getAuthToken(): String? {
        val complexValue = TypedValue.complexToFloat(0)
        val out = arrayOfNulls<Any>(1)
        decodeString(
            -1368459177 - ExpandableListView.getPackedPositionType(0L),
            (ExpandableListView.getPackedPositionGroup(0L) + 123).toShort(),
            java.lang.Long.signum(SystemClock.elapsedRealtimeNanos()) - 53,
            -435885947 - (ViewConfiguration.getTouchSlop() shr 8),
            ((if (complexValue > 0.0F) 1 else if (complexValue == 0.0F) 0 else -1) + 114).toByte(),
            out
        )
        return cache[(out[0] as String).intern()]
    }

    override fun getDeviceId(): String? {
        val out = arrayOfNulls<Any>(1)
        decodeString(
            TextUtils.getOffsetAfter("", 0) - 1368459168,
            (Color.red(0) + 82).toShort(),
            TextUtils.indexOf("", '0', 0) - 50,
            -435885946 - java.lang.Long.signum(SystemClock.uptimeMillis()),
            (43 - Gravity.getAbsoluteGravity(0, 0)).toByte(),
            out
        )
        return cache[(out[0] as String).intern()]
    }

    override fun refresh() {
        // Values are read straight from the card, and the map allows null values, so a null field
        // is stored as null rather than skipped.
        val card = CardHolder.getCard()

        val sessionId = card.endpoint.getNumber()
        val sessionOut = arrayOfNulls<Any>(1)
        decodeString(
            -1368459205 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            (-85 - ExpandableListView.getPackedPositionChild(0L)).toShort(),
            -48 - java.lang.Long.signum(ViewConfiguration.getZoomControlsTimeout()),
            -435885952 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
            (3 - TextUtils.indexOf("", '0', 0)).toByte(),
            sessionOut
        )
        // Stores the card number; a later getter finds it only if it decodes the same key string.
        cache[(sessionOut[0] as String).intern()] = sessionId

        val userId = card.endpoint.getHolderName()
        val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
        val userOut = arrayOfNulls<Any>(1)
        decodeString(
            (if (fraction > 0.0F) 1 else if (fraction == 0.0F) 0 else -1) - 1368459193,
            (View.MeasureSpec.makeMeasureSpec(0, 0) - 29).toShort(),
            TextUtils.indexOf("", "", 0, 0) - 45,
            -435885952 - (ViewConfiguration.getTouchSlop() shr 8),
            (53 - android.os.Process.getGidForName("")).toByte(),
            userOut
        )
        cache[(userOut[0] as String).intern()] = userId

        // The API key is stored under the third decoded key.
        val authToken = card.apiKey
        val tokenOut = arrayOfNulls<Any>(1)
        decodeString(
            -1368459177 - (ViewConfiguration.getEdgeSlop() shr 16),
            (122 - ExpandableListView.getPackedPositionChild(0L)).toShort(),
            -53 - MotionEvent.axisFromString(""),
            TextUtils.getOffsetBefore("", 0) - 435885947,
            (ExpandableListView.getPackedPositionChild(0L) + 115).toByte(),
            tokenOut
        )
        cache[(tokenOut[0] as String).intern()] = authToken

        // The base URL is stored under the fourth decoded key.
        val deviceId = card.baseUrl
        val deviceOut = arrayOfNulls<Any>(1)
        decodeString(
            -1368459168 - View.combineMeasuredStates(0, 0),
            (82 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toShort(),
            Color.rgb(0, 0, 0) + 16777165,
            -435885947 - (KeyEvent.getMaxKeyCode() shr 16),
            (44 - java.lang.Long.signum(android.os.Process.getElapsedCpuTime())).toByte(),
            deviceOut
        )
        cache[(deviceOut[0] as String).intern()] = deviceId
    }

    override fun clear() {
        val out = arrayOfNulls<Any>(1)
        decodeString(
            TextUtils.indexOf("", '0', 0) - 1368459157,
            ((ViewConfiguration.getDoubleTapTimeout() shr 16) - 84).toShort(),
            -49 - KeyEvent.keyCodeFromString(""),
            -435885951 - java.lang.Long.signum(ViewConfiguration.getZoomControlsTimeout()),
            ((ViewConfiguration.getScrollBarSize() shr 8) - 83).toByte(),
            out
        )
        // This key holds the environment-plus-appId marker that the previous call to clear()
        // wrote.
        val storedEnvironment = cache[(out[0] as String).intern()]
        // The cache is only valid for the environment and app id it was filled for
        if ("${VisaInAppManager.getAppConfiguration().environment}${VisaInAppManager.getAppConfiguration().appId}"
            != storedEnvironment
        ) {
            // Removes every entry, the card values and the old marker, before the new marker is
            // written.
            cache.clear()
            val maxVolume = AudioTrack.getMaxVolume()
            val environmentOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getJumpTapTimeout() shr 16) - 1368459158,
                ((if (maxVolume > 0.0F) 1 else if (maxVolume == 0.0F) 0 else -1) - 85).toShort(),
                -49 - Color.green(0),
                -435885953 - java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)),
                (-83 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toByte(),
                environmentOut
            )
            // Writes the current marker, so a later clear() under the same configuration leaves
            // the cache alone.
            cache[(environmentOut[0] as String).intern()] =
                "${VisaInAppManager.getAppConfiguration().environment}${VisaInAppManager.getAppConfiguration().appId}"
        }
    }

    companion object {
        /**
         * Each value is XORed with this constant and then cut to a byte or short, so only its low
         * 8 or 16 bits affect the result.
         */
        private const val XOR_KEY = 0x4eed8ec0523c8c29L

        @JvmField
        val emptyBytes: ByteArray? = ByteArray(0)

        @JvmField
        val key: Int = 67

        /**
         * keyB, keyC and keyE are set once by initKeys(); keyC and keyE are also XORed with
         * XOR_KEY before being used as offsets and addends.
         */
        private var keyB: Int = 0
        private var keyC: Int = 0
        private var keyE: Int = 0

        private var dataBytes: ByteArray? = null
        private var dataShorts: ShortArray? = null

        /**
         * Companion properties are initialised in declaration order, so this block runs before
         * cache exists; initKeys() must therefore not touch cache.
         */
        init {
            initKeys()
        }

        /**
         * LinkedHashMap keeps entries in insertion order; because it lives in the companion
         * object, all instances share it.
         */
        private val cache: MutableMap<String, String?> = LinkedHashMap()

        private fun initKeys() {
            keyE = 1379699735
            keyC = 61705196
            keyB = 1271372738
            // dataBytes is non-null after this, so decodeString takes its byte-table branches
            // rather than the dataShorts ones.
            dataBytes = ByteArray(0)
        }

        /** Decodes an obfuscated string from the data tables and stores it in out[0]. */
        private fun decodeString(offset: Int, delta: Short, lengthKey: Int, seed: Int, mask: Byte, out: Array<Any?>) {
            // decodeState carries position, count, current and previous between the reflected
            // first-character call and the loop below.
            val decodeState = DecodeState2()
            val builder = StringBuilder()

            // The length comes from a reflected static method that takes lengthKey and keyE; a
            // result of -1 means the length must be read from the data table.
            var length = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = keyE
                args[0] = lengthKey
                val methods = ReflectionCache.methodCache
                var method = methods[-841568476]
                // The Method is resolved only on the first call and is then reused from
                // methodCache under the same id.
                if (method == null) {
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val owner = ReflectionCache.resolveClass(
                        java.lang.Long.signum(timeout) + 45,
                        (57932 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2226
                    ) as Class<*>
                    method = owner.getMethod("", Integer.TYPE, Integer.TYPE)
                    methods[-841568476] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (t: Throwable) {
                // Method.invoke wraps the callee's exception, so the cause is rethrown and the
                // caller sees the original error.
                throw t.cause ?: t
            }

            val missing = length == -1
            if (missing) {
                var table = dataBytes
                if (table != null) {
                    val source = table
                    val transformed = ByteArray(source.size)
                    // Every byte of the table is passed through a reflected static method that
                    // takes an int, and the returned bytes fill the new array.
                    for (index in source.indices) {
                        val value = source[index]
                        transformed[index] = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val methods = ReflectionCache.methodCache
                            var method = methods[-2010715862]
                            if (method == null) {
                                val owner = ReflectionCache.resolveClass(
                                    47 - TextUtils.getOffsetBefore("", 0),
                                    (TextUtils.lastIndexOf("", '0') + 20771).toChar(),
                                    KeyEvent.getDeadChar(0, 0) + 1380
                                ) as Class<*>
                                val zero = 0.toByte()
                                val names = arrayOfNulls<Any>(1)
                                // With third equal to 0, decodeName builds a one-character name,
                                // so its table is never read.
                                decodeName(zero.toShort(), zero.toShort(), zero, names)
                                method = owner.getMethod(names[0] as String, Integer.TYPE)
                                methods[-2010715862] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                    table = transformed
                }

                if (table != null) {
                    val source = dataBytes!!
                    // The table index comes from the same reflected two-int method, this time
                    // called with offset and keyC.
                    val index = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = keyC
                        args[0] = offset
                        val methods = ReflectionCache.methodCache
                        var method = methods[-841568476]
                        if (method == null) {
                            val uptime = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.resolveClass(
                                Color.alpha(0) + 46,
                                (57933 - java.lang.Long.signum(uptime)).toChar(),
                                2225 - MotionEvent.axisFromString("")
                            ) as Class<*>
                            method = owner.getMethod("", Integer.TYPE, Integer.TYPE)
                            methods[-841568476] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    // The table byte and keyE are each XORed with XOR_KEY, added, and the sum cut
                    // to a byte, so a length found this way lies between -128 and 127.
                    length = ((source[index].toLong() xor XOR_KEY).toInt().toByte() +
                            (keyE.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    length = ((dataShorts!![offset + (keyC.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toInt().toShort() + (keyE.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }

            // A zero or negative length skips all decoding and leaves out[0] as an empty string.
            if (length > 0) {
                // Reading starts at the end of this string's stretch of the table and moves
                // downward, because the loop post-decrements position; one is added when the
                // length was itself read from the table.
                decodeState.position =
                    offset + length - 2 + (keyC.toLong() xor XOR_KEY).toInt() + (if (missing) 1 else 0)

                // A reflected four-argument method produces the first character into
                // decodeState.current, using seed and keyB, before the loop starts.
                val result = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = keyB
                    args[1] = seed
                    args[0] = decodeState
                    val methods = ReflectionCache.methodCache
                    var method = methods[-1310012902]
                    if (method == null) {
                        val classKey = 46 - View.combineMeasuredStates(0, 0)
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = ReflectionCache.resolveClass(
                            classKey,
                            (java.lang.Long.signum(packed) + 12175).toChar(),
                            Drawable.resolveOpacity(0, 0) + 1800
                        ) as Class<*>
                        val first = (key and 5).toByte()
                        val second = (first - 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), second.toShort(), second, names)
                        method = owner.getMethod(
                            names[0] as String,
                            Any::class.java,
                            Integer.TYPE,
                            Integer.TYPE,
                            Any::class.java
                        )
                        methods[-1310012902] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                (result as StringBuilder).append(decodeState.current)
                decodeState.previous = decodeState.current

                var decoded = dataBytes
                if (decoded != null) {
                    val source = decoded
                    decoded = ByteArray(source.size) { (source[it].toLong() xor XOR_KEY).toInt().toByte() }
                }
                // useBytes is true whenever dataBytes is non-null; the loop then reads dataBytes
                // instead of dataShorts.
                val useBytes = decoded != null

                // The counter runs from 1 to length - 1, which together with the first character
                // gives exactly length characters; for length 3 the loop appends at counts 1 and 2
                // and stops at 3.
                var counter = 1
                while (true) {
                    decodeState.count = counter
                    if (decodeState.count >= length) {
                        break
                    }
                    if (useBytes) {
                        // Each character is the previous one plus ((tableValue + delta) truncated,
                        // XOR mask); for example previous 97, value 3, delta 1 and mask 0 give 97
                        // + 4 = 101.
                        val value = (dataBytes!![decodeState.position--].toLong() xor XOR_KEY).toInt().toByte()
                        decodeState.current =
                            (decodeState.previous.code + ((value + delta).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        // The short-table path uses the same rule but truncates to 16 bits, so it
                        // can hold larger steps than the byte path.
                        val value = (dataShorts!![decodeState.position--].toLong() xor XOR_KEY).toInt().toShort()
                        decodeState.current =
                            (decodeState.previous.code + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(decodeState.current)
                    decodeState.previous = decodeState.current
                    // The counter is taken from decodeState.count, so the loop reads it back from
                    // the state rather than only counting locally.
                    counter = decodeState.count + 1
                }
            }

            // The caller reads the result from out[0] and casts it to String before interning it.
            out[0] = builder.toString()
        }

        /** Builds a reflective method name from the name table and stores it in out[0]. */
        private fun decodeName(first: Short, second: Short, third: Byte, out: Array<Any?>) {
            // index, value and length are derived from the three arguments; with third equal to 0,
            // length is 1 and exactly one byte is written.
            var index = 3 - second * 2
            var value = first * 4 + 114
            val table = emptyBytes
            val length = 1 - third * 2
            val bytes = ByteArray(length)
            var position: Int
            // emptyBytes is created as a non-null empty array, so the else branch is the one taken
            // and value is not adjusted here.
            if (table == null) {
                value += -index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                index++
                if (next == length) {
                    // Each byte is masked with 0xff before becoming a Char, so negative bytes map
                    // to characters 128 to 255 rather than to sign-extended values.
                    out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // For names longer than one character, each further byte is the running value
                // minus the table entry at the advanced index.
                value += -table!![index]
                position = next
            }
        }
    }
}
