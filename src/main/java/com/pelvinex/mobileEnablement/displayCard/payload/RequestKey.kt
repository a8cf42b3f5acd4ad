/*
 * RequestKey is a key built from an app id, a session id, headers and a token, and it is the input
 * that RequestFactory maps to a ResponsePayload. equals and hashCode both use those four fields.
 * toString joins the fields with text labels that decodeChars builds at run time from
 * encodedChars, using static methods it looks up by reflection and caches in
 * ReflectionCache.methodCache. decodeName produces the names for those lookups from encodedBytes.
 * The companion's stateA/stateB and decodeStateA/decodeStateB counters are static state shared by
 * every instance; each update keeps them below 128, and some of them steer branches in hashCode
 * and decodeChars.
 */
package com.pelvinex.mobileEnablement.displayCard.payload

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileFoundation.dataProvider.Headers
import java.lang.reflect.Method

/**
 * All four constructor values are private vals, and equals, hashCode and toString are the only
 * places that read them.
 */
class RequestKey(private val appId: String, private val sessionId: String, private val headers: Headers, private val token: String) {

    /**
     * Fields are compared in the order appId, sessionId, headers, token, and the first mismatch
     * returns false; headers are compared through Headers.equals. The stateA/stateB writes along
     * the way never change the Boolean result.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is RequestKey) {
            stateA = (stateB + 31) % 128
            return false
        }
        val key = other

        if (this.appId != key.appId) {
            return false
        }
        if (this.sessionId != key.sessionId) {
            stateA = (stateB + 61) % 128
            return false
        }
        if (this.headers != key.headers) {
            stateA = (stateB + 23) % 128
            return false
        }
        if (this.token != key.token) {
            stateB = (stateA + 5) % 128
            return false
        }
        return true
    }

    /**
     * Mixes the four field hashes with the usual multiplier 31, so keys that are equal under
     * equals hash alike; with field hashes 1, 2, 3 and 4 the result is ((1*31+2)*31+3)*31+4 =
     * 31810.
     */
    override fun hashCode(): Int {
        stateA = (stateB + 11) % 128
        var result: Int = this.appId.hashCode()
        result = 31 * result + this.sessionId.hashCode()
        result = 31 * result + this.headers.hashCode()
        result = 31 * result + this.token.hashCode()
        // Whether the throw below runs depends only on the parity of stateB + 83; with stateB at
        // its starting value of 1 the sum is 84, which is even.
        val next = stateB + 83
        stateA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * The result has the shape label1, appId, label2, sessionId, label3, headers, label4, token,
     * then a closing parenthesis. Each label comes from decodeChars, with an offset, key and
     * length derived from platform calls. The labels are interned, so repeated calls share one
     * String instance per label.
     */
    override fun toString(): String {
        val alpha = Color.alpha(0)
        val key1 = (View.MeasureSpec.getMode(0) + 50497).toChar()
        val length1 = Process.getGidForName("") + 20
        val out1 = arrayOfNulls<Any>(1)
        decodeChars(alpha, key1, length1, out1)
        val label1 = (out1[0] as String).intern()
        val s03 = this.appId
        val offset2 = Process.getGidForName("") + 20
        val key2 = (Process.myTid() shr 22).toChar()
        val length2 = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 9
        val out2 = arrayOfNulls<Any>(1)
        decodeChars(offset2, key2, length2, out2)
        val label2 = (out2[0] as String).intern()
        val s05 = this.sessionId
        val offset3 = View.getDefaultSize(0, 0) + 28
        val key3 = (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val length3 = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 9
        val out3 = arrayOfNulls<Any>(1)
        decodeChars(offset3, key3, length3, out3)
        val label3 = (out3[0] as String).intern()
        val headersText = this.headers.toString()
        val offset4 = ExpandableListView.getPackedPositionChild(0L) + 39
        val key4 = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
        val uptimeMillis = SystemClock.uptimeMillis()
        val length4 = 8 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
        val out4 = arrayOfNulls<Any>(1)
        decodeChars(offset4, key4, length4, out4)
        val result = "$label1$s03$label2$s05$label3$headersText${(out4[0] as String).intern()}${this.token})"
        stateA = (stateB + 17) % 128
        return result
    }

    /**
     * The counters and tables here are static, so every RequestKey instance and every call to
     * toString shares them.
     */
    companion object {
        @JvmField
        var encodedBytes: ByteArray? = null
        @JvmField
        var byteSeed: Int = 0

        /**
         * Kotlin runs companion initializers in source order, so this runs after encodedBytes and
         * byteSeed take their defaults and before the private fields below are assigned.
         */
        init {
            initTables()
        }

        private var decodeStateA = 0
        private var decodeStateB = 1
        private var stateA = 0
        private var stateB = 1
        private var encodedChars: CharArray = charArrayOf()
        private var seed: Long = 937137422086581816L

        /**
         * Sets the byte table that decodeName reads, along with byteSeed; decodeName reads the
         * table only when its count argument is positive.
         */
        @JvmStatic
        private fun initTables() {
            encodedBytes = byteArrayOf()
            byteSeed = 166
        }

        /**
         * Decodes [length] chars of [encodedChars] from [offset] with [key]
         * through reflectively resolved helpers and stores the string in out[0].
         */
        @JvmStatic
        private fun decodeChars(offset: Int, key: Char, length: Int, out: Array<Any?>) {
            // Works in two passes over length positions: the first pass turns each encoded char
            // into a Long through two reflective calls, and the second narrows each Long to a
            // char.
            val state = DecodeState()
            val values = LongArray(length)
            state.index = 0
            // The loop body never increments state.index itself; it moves forward only through the
            // reflective call at the end of the body, which gets state as both arguments.
            while (state.index < length) {
                val position = state.index
                decodeStateA = (decodeStateB + 111) % 128
                val encoded = encodedChars[offset + position]
                val cache = ReflectionCache.methodCache
                // The char code goes to a static method that takes an int. The Method is resolved
                // once and stored under a fixed key in the shared cache, so later chars and later
                // calls skip class loading and name decoding.
                val charValue: Long = try {
                    val args = arrayOf<Any?>(encoded.code)
                    var method = cache[1645692776]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(Gravity.getAbsoluteGravity(0, 0) + 47,
                            (47809 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            ExpandableListView.getPackedPositionChild(0L) + 1614) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toInt(), (zero + 1).toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[1645692776] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps whatever the target throws, so the cause is rethrown
                    // when present to surface the target's own exception.
                    throw e.cause ?: e
                }
                val index = state.index.toLong()
                val currentSeed = seed
                // Combines the first result with the position, the companion seed and the key's
                // char code; the result is kept per position in values.
                val mixedValue: Long = try {
                    val args = arrayOf<Any?>(charValue, index, currentSeed, key.code)
                    var method = cache[622065320]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(Color.green(0) + 47,
                            ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 26299).toChar(),
                            1753 - (ViewConfiguration.getPressedStateDuration() shr 16)) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toInt(), zero.toShort(), name)
                        method = owner.getMethod(name[0] as String, Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[622065320] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[position] = mixedValue
                // This cache entry uses the same key in all three places below, so whichever
                // lookup runs first fills it for the others.
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = cache[274625570]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(47 - Color.argb(0, 0, 0, 0),
                            (MotionEvent.axisFromString("") + 1).toChar(),
                            2601 - View.MeasureSpec.makeMeasureSpec(0, 0)) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        cache[274625570] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // state.index is reset so the second pass walks the same positions again, relying on
            // the same reflective call to advance.
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                val next = decodeStateA + 39
                decodeStateB = next % 128
                // decodeStateA + 39 picks the branch, and both branches store the same narrowed
                // value; only the odd branch goes on to the next position.
                if (next % 2 == 0) {
                    // toInt().toChar() keeps only the low 16 bits of each Long.
                    chars[position] = values[position].toInt().toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = ReflectionCache.methodCache
                        var method = cache[274625570]
                        if (method == null) {
                            val classId = 47 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            val complexToFloat = TypedValue.complexToFloat(0)
                            method = (ReflectionCache.loadClass(classId,
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                                2601 - (ViewConfiguration.getDoubleTapTimeout() shr 16)) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                            cache[274625570] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
                chars[position] = values[position].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = ReflectionCache.methodCache
                    var method = cache[274625570]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(46 - TextUtils.indexOf("", '0'),
                            ExpandableListView.getPackedPositionType(0L).toChar(),
                            2600 - TextUtils.lastIndexOf("", '0', 0)) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        cache[274625570] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The decoded text goes back through out[0] rather than as a return value.
            out[0] = String(chars)
        }

        /**
         * Decodes a name from [encodedBytes] and stores it in out[0].
         */
        @JvmStatic
        private fun decodeName(start: Byte, count: Int, base: Short, out: Array<Any?>) {
            // value starts at 121 - 2*base and index at 3 - 3*start; the result buffer holds
            // count*3 + 1 bytes.
            var value = 121 - base * 2
            var index = 3 - start * 3
            val source = encodedBytes
            val last = count * 3
            val result = ByteArray(last + 1)
            var position = 0
            // When encodedBytes is null, the start value is replaced by index + last.
            if (source == null) {
                value = index + last
            }
            // Each pass stores value and then adds the next byte of encodedBytes. When count is 0,
            // last is 0, so the loop returns after one byte without reading encodedBytes; both
            // callers in decodeChars pass a count of 0.
            while (true) {
                index++
                result[position] = value.toByte()
                val nextPosition = position + 1
                if (position == last) {
                    // each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                val delta = source!![index]
                position = nextPosition
                value += delta
            }
        }
    }
}
