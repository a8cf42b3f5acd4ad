/*
 * Holds a content value, an index and headers, with getters and an equality check over headers and
 * content. Every getter, equals and toString also advance the companion counters stateA and
 * stateB, kept in 0..127 by modulo 128, and some of them throw depending on a counter's parity.
 * toString builds its labels with decodeString, which runs each pair of input characters through
 * 16 rounds of a round function looked up by reflection and cached in ReflectionCache.methodCache.
 * decodeName supplies the reflective method names.
 */
package com.pelvinex.mobileEnablement.displayCard.payload

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor2
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Headers
import java.lang.reflect.Method

class ResponsePayload(
    private var content: Content,
    private var index: Int,
    private var headers: Headers
) {

    /**
     * Returns headers unchanged; the also block only moves the shared counters, so calling order
     * changes later parity checks.
     */
    fun getHeaders(): Headers = headers.also {
        stateA = (stateB + 81) % 128
        stateB = (stateA + 9) % 128
    }

    fun getContent(): Content = content.also {
        stateA = (stateB + 113) % 128
        stateB = (stateA + 23) % 128
    }

    /**
     * When the new stateA is odd, the division by zero raises ArithmeticException before index is
     * returned; for example stateB 1 gives stateA (1 + 109) % 128 = 110, which is even, so index
     * comes back.
     */
    fun getIndex(): Int = index.also {
        stateA = (stateB + 109) % 128
        if (stateA % 2 != 0) {
            3 / 0
        }
    }

    /**
     * Index is not compared: identity returns true, then headers and then content must match. For
     * a non-ResponsePayload argument the result depends only on counter parity; with stateA 0,
     * reduced is 53, then 72, which is even, so false.
     */
    override fun equals(other: Any?): Boolean {
        var reduced = (stateA + 53) % 128
        stateB = reduced
        return when {
            this === other -> true
            other !is ResponsePayload -> {
                reduced += 19
                stateA = reduced % 128
                reduced % 2 != 0
            }
            headers != other.headers -> false.also {
                stateB = (stateA + 111) % 128
            }
            content != other.content -> false.also {
                stateB = (stateA + 21) % 128
            }
            else -> true
        }
    }

    override fun hashCode(): Int = throw NullPointerException()

    /**
     * Joins three decoded labels with headers, content and index, then throws NullPointerException
     * when stateA + 51 is even instead of returning.
     */
    override fun toString(): String {
        val prefix = decodeString("", ExpandableListView.getPackedPositionType(0L) + 24).intern()
        val headersText = headers.toString()
        val contentLabel = decodeString("", ImageFormat.getBitsPerPixel(0) + 11).intern()
        val contentText = content.toString()
        val indexLabel = decodeString("", Color.red(0) + 7).intern()
        val result = prefix + headersText + contentLabel + contentText + indexLabel + index + ""
        val next = stateA + 51
        stateB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    companion object {
        @JvmField
        val emptyBytes = byteArrayOf()

        const val initialCount = 195

        // Counters that only feed the opaque predicates of decodeString
        private var decoderStateA = 0
        private var decoderStateB = 1

        // Counters that only feed the opaque predicates of the instance members
        private var stateA = 0
        private var stateB = 1

        /**
         * The two mix keys are the fourth argument of the reflective round function; the two add
         * keys are XORed with a fixed long and cut to a char before being added into the shifted
         * term.
         */
        private val secondMixKey = '\uc73f'

        private val firstAddKey = '\u9af4'

        private val firstMixKey = '\ud382'

        private val secondAddKey = '\u0bcc'

        // Decodes a character pair per step in 16 rounds; the round function is resolved reflectively
        @JvmStatic
        private fun decodeString(str: String?, i: Int): String {
            // str must be non-null, since a null leaves charArray null and the !! below throws
            // NullPointerException.
            val charArray: CharArray? = if (str != null) {
                decoderStateA = (decoderStateB + 5) % 128
                val chars = str.toCharArray()
                decoderStateA = (decoderStateB + 57) % 128
                chars
            } else {
                null
            }
            // The cursor's position indexes both input and output; the output has the input's
            // length.
            val binaryString = CharCursor2()
            val binaryString2 = CharArray(charArray!!.size)
            binaryString.position = 0
            val binaryString3 = CharArray(2)

            // Consumes two characters per pass, so the input length must be even or reading
            // charArray[position] runs past the end.
            while (binaryString.position < charArray.size) {
                var position = binaryString.position
                binaryString3[0] = charArray[position]
                position++
                binaryString3[1] = charArray[position]
                // Starts at 58224 and drops by 40503 per round; after 16 rounds it reaches
                // -589824, well inside Int range.
                var transform = 58224
                for (round in 0 until 16) {
                    decoderStateA = (decoderStateB + 69) % 128
                    val result = binaryString3[1]
                    val left = binaryString3[0]
                    // The left half, offset by transform, is XORed with its value shifted left by
                    // 4 plus the derived first add key; with its unsigned shift right by 5, this
                    // feeds the round function that replaces the right half.
                    val mixed = (left.code + transform) xor
                        ((left.code shl 4) + (firstAddKey.code.toLong() xor 0x5c25d799d99e3600L).toInt().toChar().code)
                    val shift = left.code ushr 5
                    val cache = ReflectionCache.methodCache
                    val updatedRight = try {
                        // Looked up once and stored under 2028283938; both halves use the same
                        // key, so the second lookup normally hits the cache.
                        var method: Any? = cache.get(2028283938)
                        if (method == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val owner = ReflectionCache.resolveClass(
                                -16777161 - Color.rgb(0, 0, 0),
                                (57450 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar(),
                                ImageFormat.getBitsPerPixel(0) + 609
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(decodeName(0, 0, 0), intType, intType, intType, intType)
                            cache.put(2028283938, method)
                        }
                        (method as Method).invoke(null, result.code, mixed, shift, firstMixKey.code) as Char
                    } catch (e: Throwable) {
                        // Reflective calls wrap thrown exceptions, so the cause is rethrown to
                        // surface the round function's own error.
                        throw e.cause ?: e
                    }
                    binaryString3[1] = updatedRight
                    // Still holds the left half from the start of the round, which the second
                    // half-step updates using the new right half.
                    val right = binaryString3[0]
                    val mixed2 = (updatedRight.code + transform) xor
                        ((updatedRight.code shl 4) + (secondAddKey.code.toLong() xor 0x5c25d799d99e3600L).toInt().toChar().code)
                    val shift2 = updatedRight.code ushr 5
                    val updatedLeft = try {
                        var method: Any? = cache.get(2028283938)
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                55 - View.getDefaultSize(0, 0),
                                (57449 - TextUtils.getOffsetBefore("", 0)).toChar(),
                                KeyEvent.getModifierMetaStateMask().toByte() + 609
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(decodeName(0, 0, 0), intType, intType, intType, intType)
                            cache.put(2028283938, method)
                        }
                        (method as Method).invoke(null, right.code, mixed2, shift2, secondMixKey.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    binaryString3[0] = updatedLeft
                    transform -= 40503
                }

                // Stores the finished pair at the cursor position before the cursor moves.
                val current = binaryString.position
                binaryString2[current] = binaryString3[0]
                binaryString2[current + 1] = binaryString3[1]

                // Advances the cursor to the next pair
                try {
                    val cache = ReflectionCache.methodCache
                    var advance: Any? = cache.get(-966739981)
                    if (advance == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.resolveClass(
                            48 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                            (TextUtils.getTrimmedLength("") + 26299).toChar(),
                            1753 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        ) as Class<*>
                        // Cached under -966739981, this two-argument method is invoked statically
                        // with the cursor as both arguments to move it forward.
                        advance = owner.getMethod(decodeName(0, 0, 1), Any::class.java, Any::class.java)
                        cache.put(-966739981, advance)
                    }
                    (advance as Method).invoke(null, binaryString, binaryString)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoderStateA = (decoderStateB + 125) % 128
            }
            // Keeps the first i characters; i must not exceed the input length.
            return String(binaryString2, 0, i)
        }

        // Builds a short name from emptyBytes
        @JvmStatic
        private fun decodeName(first: Int, second: Short, third: Int): String {
            // For the calls shown, first and second are 0, so bytes has one slot, last is 0, and
            // the loop writes one byte from value and breaks before emptyBytes is indexed; third
            // alone selects that byte.
            var value = third * 2 + 67
            val scaled = first * 3
            var source = 3 - second * 2
            val table: ByteArray? = emptyBytes
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            var pos = 0
            if (table == null) {
                value = source + value
            }
            while (true) {
                bytes[pos] = value.toByte()
                val nextPos = pos + 1
                source++
                if (pos == last) {
                    break
                }
                val next = table!![source]
                pos = nextPos
                value = next + value
            }
            // Each byte is masked to 0..255 and widened to a char, so negative bytes map to the
            // upper half of that range.
            return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
        }
    }
}
