/*
 * Wraps an encrypted nonce string and renders it through toString behind a prefix built at run
 * time. toString calls decrypt, which shifts each input char by a seed and then passes it through
 * a method looked up by reflection and cached in ReflectionCache.methodCache. A second cached
 * reflective method then steps a shared CharCursor forward. The names used in those lookups come
 * from decodeBytes, which derives bytes from encodedData. After the char loop, decrypt can rotate
 * the buffer left and reverse it, and it returns its result in a one-element out array.
 */
package com.pelvinex.mobileEnablement.displayCard.nonce

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

data class EncryptedNonce(
    val encNonce: String
) {
    override fun toString(): String {
        val out = arrayOfNulls<Any?>(1)
        decrypt(
            "",
            Drawable.resolveOpacity(0, 0) + 31,
            TextUtils.lastIndexOf("", '0') + 247,
            false,
            TextUtils.lastIndexOf("", '0', 0, 0) + 19,
            out
        )
        // The decrypted prefix is read back from out[0], and intern() returns its pooled instance.
        // The result is that prefix followed directly by encNonce.
        return (out[0] as String).intern() + encNonce + ""
    }

    companion object {
        @JvmField
        val encodedData: ByteArray? = byteArrayOf()
        const val stride = 6
        /**
         * Passed as the second int argument on every call to the per-char reflective method, so
         * changing it changes every transformed char.
         */
        private var keyHash = -377411479

        // Builds a short name from encodedData; each following byte is subtracted from the running value.
        private fun decodeBytes(
            start: Byte,
            length: Short,
            transform: Byte,
            out: Array<Any?>
        ) {
            val data = encodedData
            // Output size is length * 4 + 1. For example, length 0 gives count 1, so the loop
            // writes only the seed byte and returns before it ever indexes data.
            val count = length * 4 + 1
            var inIdx = start + 4
            // The seed falls by 3 for each unit of transform, so the two lookups in decrypt, which
            // pass transform 0 and 1, start from different values.
            var kept = 105 - transform * 3
            val result = ByteArray(count)
            var outIdx = 0
            if (data == null) {
                kept = -count + kept
            }

            while (true) {
                inIdx++
                result[outIdx++] = kept.toByte()
                if (outIdx == count) {
                    // each byte becomes one char with a zero high byte
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Each next byte is the previous value minus the byte of data at the advanced
                // index. inIdx starts at start + 4 and moves forward one step per output byte.
                kept = -data!![inIdx] + kept
            }
        }

        // Decodes str into out[0]: shifts and transforms each char, then optionally rotates and reverses the result.
        private fun decrypt(
            str: String,
            length: Int,
            seed: Int,
            inPlace: Boolean,
            mode: Int,
            out: Array<Any?>
        ) {
            val chars = str.toCharArray()
            val cur = CharCursor()
            var buffer = CharArray(length)
            cur.index = 0

            // The loop ends only because the reflective call below moves cur.index forward. length
            // must not exceed the number of chars in str.
            while (cur.index < length) {
                val index = cur.index
                cur.current = chars[index]
                val shifted = (seed + cur.current.code).toChar()
                buffer[index] = shifted
                val cache = ReflectionCache.methodCache
                val transformed: Char
                try {
                    // Resolved once under a fixed key and then reused. The cache is shared with
                    // every other user of ReflectionCache.methodCache.
                    var method = cache[-2080689191]
                    if (method == null) {
                        val owner = ReflectionCache.resolveClass(
                            Color.alpha(0) + 48,
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 51596).toChar(),
                            Color.red(0) + 2131
                        ) as Class<*>
                        val name = arrayOfNulls<Any?>(1)
                        decodeBytes(-1, 0, 0, name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-2080689191] = method
                    }
                    transformed = (method as Method).invoke(null, shifted.code, keyHash) as Char
                } catch (e: Throwable) {
                    // A reflective invoke wraps a thrown exception in InvocationTargetException.
                    // Rethrowing its cause surfaces the original error, and the error itself is
                    // rethrown when there is no cause.
                    throw e.cause ?: e
                }
                buffer[index] = transformed

                // advances the cursor
                try {
                    var method = cache[1654512762]
                    if (method == null) {
                        val elapsed = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.resolveClass(
                            47 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                            (KeyEvent.getDeadChar(0, 0) + 13274).toChar(),
                            AndroidCharacter.getMirror('0').code + 662
                        ) as Class<*>
                        val name = arrayOfNulls<Any?>(1)
                        decodeBytes(-1, 0, 1, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1654512762] = method
                    }
                    (method as Method).invoke(null, cur, cur)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Rotates the buffer left by mode, so the first mode chars move to the end. For
            // example, length 5 with mode 2 turns abcde into cdeab. mode must not exceed length,
            // or arraycopy throws.
            if (mode > 0) {
                cur.offset = mode
                // The copy is needed because both arraycopy calls must read the original order
                // while they write into buffer.
                val copy = CharArray(length)
                System.arraycopy(buffer, 0, copy, 0, length)
                System.arraycopy(copy, 0, buffer, length - cur.offset, cur.offset)
                System.arraycopy(copy, cur.offset, buffer, 0, length - cur.offset)
            }

            // inPlace selects reversal into a fresh array, which then replaces buffer. For
            // example, with length 3, abc becomes cba.
            if (inPlace) {
                val reversed = CharArray(length)
                cur.index = 0

                while (cur.index < length) {
                    reversed[cur.index] = buffer[length - cur.index - 1]
                    try {
                        val cache = ReflectionCache.methodCache
                        // Uses the same key as the forward loop, so whichever loop resolves it
                        // first fills the cache and the other loop reuses that Method.
                        var method = cache[1654512762]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val owner = ReflectionCache.resolveClass(
                                46 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                ((ViewConfiguration.getWindowTouchSlop() shr 8) + 13274).toChar(),
                                710 - ExpandableListView.getPackedPositionType(0L)
                            ) as Class<*>
                            val name = arrayOfNulls<Any?>(1)
                            decodeBytes(-1, 0, 1, name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1654512762] = method
                        }
                        (method as Method).invoke(null, cur, cur)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                buffer = reversed
            }

            // The final chars, after any rotation and reversal, are returned to the caller through
            // out[0].
            out[0] = String(buffer)
        }
    }
}
