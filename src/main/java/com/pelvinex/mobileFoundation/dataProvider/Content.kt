/*
 * Content pairs a body string with a type string whose default, like the text around it in
 * toString, is built at runtime by decodeString from five packed arguments. decodeString looks up
 * helper methods through ReflectionCache, caching each one under an integer key, and uses them to
 * derive a length and a start position. It then builds characters one at a time from byteTable or
 * shortTable, each next character offset from the one before it. The companion's phaseA and phaseB
 * counters are rewritten by every call, so their values carry over between calls. decodeName
 * builds the reflected method names from dataBytes.
 */
package com.pelvinex.mobileFoundation.dataProvider

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState2
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

/**
 * The default type is decoded again and interned on each construction that omits it, so equal
 * decoded values share one String instance; the arguments mix fixed constants with platform calls
 * made on zero or empty inputs.
 */
data class Content(
    val body: String,
    val type: String = decodeString(
        TextUtils.lastIndexOf("", '0') + 1174169852,
        signOf(PointF.length(0.0f, 0.0f)).toShort(),
        -61 - (ViewConfiguration.getEdgeSlop() shr 16),
        -526531771 - KeyEvent.getDeadChar(0, 0),
        (93 - TextUtils.getCapsMode("", 0, 0)).toByte()
    ).intern()
) {
    /**
     * prefix and separator are decoded on every call and never stored in a field; only intern
     * keeps a shared copy.
     */
    override fun toString(): String {
        val prefix = decodeString(
            signOf(TypedValue.complexToFloat(0)) + 1174169867,
            (ViewConfiguration.getScrollDefaultDelay() shr 16).toShort(),
            -60 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
            TextUtils.getOffsetAfter("", 0) - 526531801,
            (-88 - TextUtils.indexOf("", "")).toByte()
        ).intern()
        val separator = decodeString(
            1174169881 - Process.getElapsedCpuTime().compareTo(0L),
            (ViewConfiguration.getTapTimeout() shr 16).toShort(),
            (Process.myTid() shr 22) - 61,
            -526531824 - Drawable.resolveOpacity(0, 0),
            (signOf(PointF.length(0.0f, 0.0f)) + 30).toByte()
        ).intern()

        // The result reads prefix, body, separator, type, then a closing parenthesis.
        return prefix + body + separator + type + ")"
    }

    companion object {
        /**
         * Read only by decodeName as the source of the bytes it subtracts.
         */
        private val dataBytes: ByteArray? = byteArrayOf()
        private val dataSeed: Int = 163
        /**
         * phaseA and phaseB are each set to a sum taken modulo 128, so they stay in 0..127; the
         * parity of phaseA + 47 picks the start formula in decodeString.
         */
        private var phaseA: Int = 0
        private var phaseB: Int = 1
        /**
         * The three keys are passed to reflected helpers or XORed with the long constant before
         * use; after the truncation to Int, only the low 32 bits of that constant take part.
         */
        private var keyA: Int = 1379699733
        private var keyB: Int = -398517460
        private var keyC: Int = 1298051381
        /**
         * Read by decodeString only through a local copy, and never reassigned in this class;
         * shortTable is the fallback used when the byte table is absent.
         */
        private var byteTable: ByteArray? = byteArrayOf()
        private var shortTable: ShortArray? = null

        // Sign of a float as -1, 0 or 1, with NaN counted as -1.
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        // Decodes an obfuscated string from the key tables, using methods resolved by reflection.
        private fun decodeString(start: Int, offset: Short, lengthSeed: Int, charSeed: Int, mask: Byte): String {
            // state carries index, current, previous and count between the reflected helper and
            // the loop that builds the rest of the string.
            val state = DecodeState2()
            val builder = StringBuilder()
            var length: Int
            // The two-int helper stored under key -841568476 turns lengthSeed and keyA into the
            // length; on a cache miss its class is resolved from three computed arguments and
            // stored, so later calls skip resolution.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = keyA
                args[0] = lengthSeed
                val cache = ReflectionCache.cache
                var method = cache[-841568476]
                if (method == null) {
                    val green = 46 - Color.green(0)
                    val elapsed = SystemClock.elapsedRealtimeNanos()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = ReflectionCache.resolveClass(
                        green,
                        (elapsed.compareTo(0L) + 57931).toChar(),
                        signOf(fraction) + 2226
                    ) as Class<*>
                    method = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-841568476, method)
                }
                length = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Rethrowing the cause lets the helper's own exception surface, rather than the
                // reflective wrapper that invoke puts around it.
                throw e.cause ?: e
            }

            // A length of -1 means the real length must be read from a table; useTable remembers
            // this and later sets the carry added to the start index.
            val useTable = if (length == -1) 1 else 0
            if (useTable != 0) {
                // Each byte goes through a one-int reflected helper into a fresh array; only the
                // local table points to the result, and byteTable keeps its old contents.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val copy = ByteArray(size)
                    for (index in 0 until size) {
                        val value = table[index]
                        val decoded: Byte
                        try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = ReflectionCache.cache
                            var method = cache[-2010715862]
                            if (method == null) {
                                val owner = ReflectionCache.resolveClass(
                                    View.getDefaultSize(0, 0) + 47,
                                    ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 20770).toChar(),
                                    (ViewConfiguration.getScrollBarSize() shr 8) + 1380
                                ) as Class<*>
                                val first = (-1).toByte()
                                val second = (-first).toByte()
                                val name = decodeName(first.toShort(), second.toShort(), (second - 1).toByte())
                                method = owner.getMethod(name, Int::class.javaPrimitiveType)
                                cache.put(-2010715862, method)
                            }
                            decoded = (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        copy[index] = decoded
                    }
                    table = copy
                }
                // With a byte table, the position comes from the same two-int helper called with
                // start and keyB. For any byte b, only its low 8 bits xor 0x29 survive the XOR and
                // the two truncations, and the key term is added before the final truncation to a
                // byte.
                if (table != null) {
                    val turn = phaseB + 99
                    phaseA = turn % 128
                    val source = byteTable
                    val position: Int
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = keyB
                        args[0] = start
                        val cache = ReflectionCache.cache
                        var method = cache[-841568476]
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                KeyEvent.getModifierMetaStateMask().toByte() + 47,
                                (57932 - Color.blue(0)).toChar(),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2226
                            ) as Class<*>
                            method = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache.put(-841568476, method)
                        }
                        position = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    length = ((source!![position].toLong() xor 0x4eed8ec0523c8c29L).toInt().toByte() +
                            (keyA.toLong() xor 0x4eed8ec0523c8c29L).toInt()).toByte().toInt()
                } else {
                    // Without a byte table, the short entry at start plus the derived keyB gives
                    // the length the same way, truncated to a short instead.
                    length = ((shortTable!![start + (keyB.toLong() xor 0x4eed8ec0523c8c29L).toInt()].toLong()
                            xor 0x4eed8ec0523c8c29L).toInt().toShort() +
                            (keyA.toLong() xor 0x4eed8ec0523c8c29L).toInt()).toShort().toInt()
                }
            }

            // A length of zero or less skips all decoding, and the method returns an empty string.
            if (length > 0) {
                val step = phaseA + 47
                phaseB = step % 128
                val position: Int
                val carry: Int
                // Example: with phaseA at 0, step is 47, which is odd, so position = start +
                // length - 2 + the derived keyB. In both branches carry ends up equal to useTable.
                if (step % 2 == 0) {
                    position = (start shr length) / 2 shr (keyB.toLong() xor 0x4eed8ec0523c8c29L).toInt()
                    carry = if (useTable == 0) 0 else 1
                } else {
                    position = start + length - 2 + (keyB.toLong() xor 0x4eed8ec0523c8c29L).toInt()
                    carry = if ((useTable xor 1) == 1) 0 else 1
                }
                state.index = position + carry
                val appended: Any?
                try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = keyC
                    args[1] = charSeed
                    args[0] = state
                    val cache = ReflectionCache.cache
                    var method = cache[-1310012902]
                    if (method == null) {
                        val owner = ReflectionCache.resolveClass(
                            46 - ExpandableListView.getPackedPositionGroup(0L),
                            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 12174).toChar(),
                            1800 - View.getDefaultSize(0, 0)
                        ) as Class<*>
                        val first = (-1).toByte()
                        val second = (first + 1).toByte()
                        val name = decodeName(first.toShort(), second.toShort(), second)
                        method = owner.getMethod(
                            name,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache.put(-1310012902, method)
                    }
                    appended = (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                state.previous = state.current

                // The XOR copy only decides whether the byte table exists; the loop below reads
                // byteTable itself and applies the XOR per element.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val copy = ByteArray(size)
                    for (index in 0 until size) {
                        copy[index] = (table[index].toLong() xor 0x4eed8ec0523c8c29L).toInt().toByte()
                    }
                    table = copy
                }
                val fromBytes = if (table != null) 1 else 0
                state.count = 1
                // The loop adds length - 1 more characters, reading entries backward because index
                // is decremented after each read. Each character is the previous code plus ((entry
                // + offset) truncated, xor mask); for example previous 'A' (65) with entry 3,
                // offset 0 and mask 0 gives 68, 'D'.
                while (state.count < length) {
                    if (fromBytes != 0) {
                        val turn = phaseA + 87
                        phaseB = turn % 128
                        val value = (byteTable!![state.index--].toLong() xor 0x4eed8ec0523c8c29L).toInt().toByte()
                        state.current = (state.previous.code + ((value + offset).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.index--].toLong() xor 0x4eed8ec0523c8c29L).toInt().toShort()
                        state.current = (state.previous.code + ((value + offset).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                    val next = phaseB + 43
                    phaseA = next % 128
                }
            }
            return builder.toString()
        }

        // Decodes a reflected method name from the data bytes.
        private fun decodeName(offset: Short, base: Short, count: Byte): String {
            val source = dataBytes
            val scaled = count * 3
            var index = offset + 4
            var value = 118 - base * 4
            val result = ByteArray(1 - scaled)
            val last = 0 - scaled
            var position: Int
            // When dataBytes is null, value is first reduced by the starting index; the !! below
            // then throws if a second byte is needed.
            if (source == null) {
                position = 0
                value = -index + value
            } else {
                position = 0
            }
            while (true) {
                index++
                result[position] = value.toByte()
                // last is -3*count, so the loop returns once position reaches it; ISO-8859-1 turns
                // each byte into exactly one character.
                if (position == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                position++
                value = -source!![index] + value
            }
        }
    }
}
