/*
 * Wraps a 160-byte buffer as five 32-byte blocks, checking the size before slicing so a
 * wrong-sized buffer never produces an object. The block getters and checkLength return their data
 * while stepping two counters, cursor and mark, which live in the companion and so are shared by
 * every instance. toString hex-encodes the first four blocks and interleaves them with labels that
 * unscramble produces from encoded text. unscramble runs a sixteen-round mix over each pair of
 * chars through a method found by reflection, whose name comes from buildLookupName, and caches
 * each Method under an integer key so it is looked up once.
 */
package com.pelvinex.mobileEnablement.dms.security

import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor2
import com.pelvinex.mobileEnablement.displayCard.jose.DigestCodec
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

/**
 * The buffer is kept as data, and each block is a separate copy of its slice, so later writes into
 * the array passed in do not change the blocks.
 */
class KeyMaterial(private val data: ByteArray) {

    companion object {
        private var EMPTY_BYTES: ByteArray = ByteArray(0)
        /**
         * sentinel seeds the name for the cursor-step lookup: 139 and 5 gives 1, so that call
         * passes b = 1 and i = 0 to buildLookupName.
         */
        private var sentinel: Int = 139
        /**
         * unscramble derives nextState as (pendingState + constant) % 128, once on entry and again
         * for each pair.
         */
        private var pendingState: Int = 0
        private var nextState: Int = 1

        /**
         * Each getter updates these as (other + constant) % 128. Because they are companion vars
         * with no locking, the sequence depends on calls from all instances and threads.
         */
        private var cursor: Int = 0
        private var mark: Int = 1

        /**
         * These four chars feed the rounds in unscramble: keyF and keyG are folded into the
         * shifted terms as masks, and keyH and keyI are passed to the reflected round method.
         */
        private var keyI: Char = '\u2b0a'
        private var keyF: Char = '\u1764'
        private var keyH: Char = '\u7609'
        private var keyG: Char = '\u1eb9'

        // Builds a reflective method name from the byte table into out[0].
        private fun buildLookupName(s: Short, i: Int, b: Byte, out: Array<Any?>) {
            // The result holds b * 3 + 1 bytes. The first byte is s * 2 + 67, and each later byte
            // adds table[pos] after pos has stepped forward. With b = 0, as in the round-method
            // lookup, end is 0 and the loop returns after one byte without reading table.
            var cur = s * 2 + 67
            val end = b * 3
            var pos = 3 - i * 4
            val table = EMPTY_BYTES
            val result = ByteArray(end + 1)

            if (table == null) {
                cur = pos + end
            }

            var k = 0

            while (true) {
                result[k] = cur.toByte()
                pos++

                if (k == end) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
                    return
                }

                k++
                cur += table[pos]
            }
        }
    }

    private val block0: ByteArray
    private val block1: ByteArray
    private val block2: ByteArray
    private val block3: ByteArray
    private val block4: ByteArray

    /**
     * checkLength runs first, so a wrong size throws before any copyOfRange. A 160-byte buffer
     * then splits into the ranges 0..31, 32..63, 64..95, 96..127 and 128..159.
     */
    init {
        checkLength()

        block0 = data.copyOfRange(0, 32)
        block1 = data.copyOfRange(32, 64)
        block2 = data.copyOfRange(64, 96)
        block3 = data.copyOfRange(96, 128)
        block4 = data.copyOfRange(128, 160)
    }


    /**
     * Only the second write to cursor is kept, giving (mark + 57) % 128, for example 58 when mark
     * is 1. The internal array is returned, so a caller that writes into it changes this object's
     * block.
     */
    fun getBlock0(): ByteArray {
        val m = mark + 63
        cursor = m % 128

        val c = mark + 57
        cursor = c % 128

        return block0
    }


    /**
     * cursor is set from mark, and then mark from the new cursor. With mark at 1, cursor becomes
     * 80 and mark becomes 163 % 128 = 35.
     */
    fun getBlock2(): ByteArray {
        val q = mark + 79
        cursor = q % 128

        val q2 = cursor + 83
        mark = q2 % 128

        return block2
    }

    /**
     * mark becomes (cursor + 25) % 128, and the parity test uses the unreduced sum m.
     */
    fun getBlock1(): ByteArray {
        val m = cursor + 25
        mark = m % 128

        return if (m % 2 == 0) {

            throw NullPointerException()
        } else {

            block1
        }
    }

    fun getBlock3(): ByteArray {
        val c = cursor + 87
        mark = c % 128

        if (c % 2 == 0) {
            throw NullPointerException()
        }

        return block3
    }

    /**
     * Both steps read the same saved cursor c, so mark ends as (c + 65) % 128 no matter what the
     * first step computed.
     */
    fun getBlock4(): ByteArray {
        val c = cursor

        val m = c + 47
        mark = m % 128

        val result = if (m % 2 == 0) {
            val r = block4
            6 / 0
            r
        } else {
            block4
        }

        val m2 = c + 65
        mark = m2 % 128

        if (m2 % 2 == 0) {
            throw NullPointerException()
        }

        return result
    }


    /**
     * mark is stepped before and after the size test. When data is not exactly 160 bytes, a plain
     * Exception is thrown whose message is built by unscramble and interned.
     */
    fun checkLength() {
        val c = cursor + 89
        mark = c % 128

        if (data.size != 160) {

            val p = TextUtils.indexOf("", '0', 0) + 20

            var out : Array<Any?> = arrayOfNulls<Any>(1)
            unscramble("", p, out)

            val msg = (out[0] as String).intern()

            throw Exception(msg)
        }

        val c2 = cursor + 49
        mark = c2 % 128
    }


    /**
     * The text is label, hex, label, hex, repeated for blocks 0 to 3; block4 does not appear. Each
     * label's length is a constant combined with a platform query before it is passed to
     * unscramble.
     */
    override fun toString(): String {
        val hex = DigestCodec
        val h0 = hex.toHex(block0)
        val h1 = hex.toHex(block1)
        val h2 = hex.toHex(block2)
        val h3 = hex.toHex(block3)

        val pNative = ViewConfiguration.getKeyRepeatDelay() shr 16
        val pNative2 = 30 + pNative

        var out : Array<Any?> = arrayOfNulls<Any>(1)
        unscramble("", pNative2, out)
        val result = (out[0] as String).intern()

        val pNative3 = ViewConfiguration.getEdgeSlop() shr 16
        val pNative4 = 24 - pNative3

        out = arrayOfNulls<Any>(1)
        unscramble("", pNative4, out)
        val result2 = (out[0] as String).intern()

        val pNative5 = KeyEvent.keyCodeFromString("")
        val pNative6 = 29 - pNative5

        out = arrayOfNulls<Any>(1)
        unscramble("", pNative6, out)
        val result3 = (out[0] as String).intern()

        val pNative7 = 0
        val pNative8 = 16 - Color.alpha(pNative7)

        out = arrayOfNulls<Any>(1)
        unscramble("", pNative8, out)
        val result4 = (out[0] as String).intern()

        val r = result + h0 + result2 + h1 + result3 + h2 + result4 + h3

        val x = cursor + 67
        mark = x % 128

        return r
    }


    // Decodes an obfuscated string pair by pair and stores the first i chars in out[0].
    private fun unscramble(s: String, i: Int, out: Array<Any?>) {
        // The input must have an even length, because each pass reads chars[idx] and chars[idx +
        // 1]. The output is cut to the first i chars of the decoded buffer, so i cannot exceed
        // s.length.
        val entry = pendingState + 119
        nextState = entry % 128

        val chars: CharArray
        if (entry % 2 == 0) {
            25 / 0
            chars = s.toCharArray()
        } else {
            chars = s.toCharArray()
        }
        // charCursor.index starts at 0, and this method changes it only through the reflected call
        // after each pair. The loop therefore ends once that call has moved index to chars.size or
        // past it.
        val charCursor = CharCursor2()

        val outChars = CharArray(chars.size)
        charCursor.index = 0

        val pair = CharArray(2)

        // outer loop pairs
        while (true) {

            val idx = charCursor.index
            if (idx < chars.size) {
                pair[0] = chars[idx]
                pair[1] = chars[idx + 1]

                val step = pendingState + 43
                nextState = step % 128

                // k is the round constant. It starts at 58224 and drops by 40503 each round, so
                // after sixteen rounds it has fallen by 648048 to -589824; it is reset for every
                // pair.
                var k = 58224

                // 16 rounds per pair
                var round = 0
                while (round < 16) {
                    // Each round first rebuilds the right char from left: (left + k) xor ((left
                    // shl 4) + mask), with left ushr 5 and keyH passed separately to the reflected
                    // method. It then rebuilds left the same way from the new right, using keyG
                    // and keyI.
                    val right = pair[1].code
                    val left = pair[0].code
                    val sum = left + k


                    // Converting to Char keeps only the low 16 bits of the xor, so the mask lies
                    // between 0 and 65535.
                    val keyMask = (keyF.code.toLong() xor 0x5c25d799d99e3600L).toInt().toChar().code
                    val shifted = left shl 4
                    val mixed = sum xor (shifted + keyMask)
                    val tail = left ushr 5

                    val hKey = keyH.code

                    val newRight = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = hKey
                        args[2] = tail
                        args[1] = mixed
                        args[0] = right
                        val cache = ReflectionCache.methodCache
                        // Both halves use the same cache key, so whichever half runs first
                        // resolves the four-int method and every later round reuses it.
                        var method = cache[2028283938]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                55 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                (Color.red(0) + 57449).toChar(),
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 608
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val nameOut = arrayOfNulls<Any>(1)
                            buildLookupName(b.toShort(), b1.toInt(), b1, nameOut)
                            val name = nameOut[0] as String
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod(name, intType, intType, intType, intType)
                            cache[2028283938] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps an exception thrown by the target in
                        // InvocationTargetException; rethrowing the cause surfaces that original
                        // exception. Failures without a cause, such as a bad cast, are rethrown
                        // unchanged.
                        val cause = e.cause
                        if (cause != null) throw cause
                        throw e
                    }
                    // The new right is stored before the left half is computed, so the second half
                    // mixes from the updated value.
                    pair[1] = newRight


                    val oldLeft = pair[0].code
                    val rightCode = newRight.code
                    val sum2 = rightCode + k


                    val keyMask2 = (keyG.code.toLong() xor 0x5c25d799d99e3600L).toInt().toChar().code

                    val shifted2 = rightCode shl 4
                    val mixed2 = sum2 xor (shifted2 + keyMask2)

                    val tail2 = rightCode ushr 5

                    val iKey = keyI.code

                    val newLeft = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = iKey
                        args[2] = tail2
                        args[1] = mixed2
                        args[0] = oldLeft
                        val cache = ReflectionCache.methodCache
                        var method = cache[2028283938]
                        if (method == null) {
                            val first = 54 - TextUtils.indexOf("", '0', 0, 0)
                            val second = (View.MeasureSpec.makeMeasureSpec(0, 0) + 57449).toChar()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val cls = ReflectionCache.loadClass(
                                first,
                                second,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 608
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val nameOut = arrayOfNulls<Any>(1)
                            buildLookupName(b.toShort(), b1.toInt(), b1, nameOut)
                            val name = nameOut[0] as String
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod(name, intType, intType, intType, intType)
                            cache[2028283938] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) throw cause
                        throw e
                    }
                    pair[0] = newLeft

                    k -= 40503
                    round++
                }

                val wIdx = charCursor.index

                // The decoded pair goes back at the same index it was read from, so the output
                // keeps the input's positions.
                outChars[wIdx] = pair[0]
                outChars[wIdx + 1] = pair[1]

                try {
                    // The cursor is passed as both arguments to a static two-Object method kept
                    // under its own cache key. With b = 1, buildLookupName gets end = 3 and builds
                    // a four-byte name.
                    val objs = arrayOf<Any?>(charCursor, charCursor)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-966739981]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = ReflectionCache.loadClass(
                            47 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (ExpandableListView.getPackedPositionChild(0L) + 26300).toChar(),
                            1753 - ExpandableListView.getPackedPositionType(0L)
                        ) as Class<*>
                        val b = (sentinel and 5).toByte()
                        val b1 = (b - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        buildLookupName(b.toShort(), b1.toInt(), b1, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-966739981] = method
                    }
                    (method as Method).invoke(null, *objs)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) throw cause
                    throw e
                }

                continue
            }

            break
        }

        // Only the first i decoded chars form the result.
        out[0] = String(outChars, 0, i)
    }
}
