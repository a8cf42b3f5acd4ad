/*
 * Keeps a throwable only if some frame's class name, lowercased with Locale.ROOT, contains a
 * marker produced by decodeString; otherwise it yields null. decodeString maps each input char to
 * a Long through a reflectively resolved, cached method and masks it with scratch and a fixed
 * constant. A second pass then narrows each value to a char. Both passes move DecodeState3 forward
 * through advance. decodeName builds the reflective method names from nameBytes, and the companion
 * counters are shared across calls and instances.
 */
package com.pelvinex.mobileEnablement.displayCard.trace

import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState3
import com.pelvinex.mobileEnablement.displayCard.filter.ThrowableFilter
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method
import java.util.Locale

class SensitiveFrameFilter : ThrowableFilter {

    // Returns the throwable only when one of its frames belongs to a class matching the decoded marker.
    override fun trim(throwable: Throwable?): Throwable? {
        // The counter updates don't affect the result; they only change companion state shared by
        // all instances.
        val step = branchStep + 81
        branchSeed = step % 128
        if (throwable != null) {
            val stackTrace = throwable.stackTrace
            for (element in stackTrace) {
                // Lowercasing with Locale.ROOT keeps the match independent of the device's locale.
                val lower = element.className.lowercase(Locale.ROOT)
                val scrollFriction = ViewConfiguration.getScrollFriction()
                // The seed follows the sign of the scroll friction: a positive value gives 9619,
                // zero gives 9618 and a negative value gives 9617.
                val seed = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 9618
                // The marker is decoded and interned again for every frame. The first matching
                // frame ends the scan and returns the throwable unchanged.
                if (lower.contains(decodeString("", seed).intern())) {
                    val matchStep = branchStep + 113
                    branchSeed = matchStep % 128
                    return throwable
                }
            }
        }
        // A null throwable, or one with no matching frame, yields null.
        return null
    }

    companion object {
        @JvmField
        var nameBytes: ByteArray? = byteArrayOf()

        @JvmField
        val bias: Int = 165

        private var cursorB: Int = 0
        private var cursorA: Int = 1
        private var branchSeed: Int = 0
        private var branchStep: Int = 1
        /**
         * Combined with a fixed constant to form the mask applied to every decoded value in
         * decodeString.
         */
        private var scratch: Long = 5503343661904238130L

        /**
         * With the initial cursorA of 1, step is 122, which is even, so decoding proceeds and
         * cursorB becomes 122. An odd step throws NullPointerException before any work.
         */
        private fun decodeString(input: String, seed: Int): String {
            val step = cursorA + 121
            cursorB = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            val chars = input.toCharArray()
            val state = DecodeState3()
            state.seed = seed
            val length = chars.size
            val decoded = LongArray(length)
            state.index = 0
            // First pass: the reflected method turns each char into a Long, receiving the state
            // twice, and the result is masked. index is not incremented here, so only advance
            // moves the loop on.
            while (state.index < chars.size) {
                val index = state.index
                val loopStep = cursorB + 87
                cursorA = loopStep % 128
                val ch = chars[index]
                val value = try {
                    val cache = ReflectionCache.cache
                    var method = cache.get(1447744431)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            View.getDefaultSize(0, 0) + 47,
                            View.MeasureSpec.getMode(0).toChar(),
                            (ViewConfiguration.getScrollBarSize() shr 8) + 1427
                        ) as Class<*>
                        val low: Byte = 0
                        val high = (low + 1).toByte()
                        method = owner.getMethod(
                            decodeName(low, high.toInt(), (-high).toShort()),
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        // Cached under a fixed key, so the owning class is located and the name
                        // decoded only when the cache first lacks this entry.
                        cache.put(1447744431, method)
                    }
                    (method as Method).invoke(null, ch.code, state, state) as Long
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                decoded[index] = value xor (scratch xor 0xb000bea0ece844e6uL.toLong())
                advance(state) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val nanos = SystemClock.elapsedRealtimeNanos()
                    ReflectionCache.loadClass(
                        47 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                        ((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) - 1).toChar(),
                        TextUtils.indexOf("", '0') + 757
                    )
                }
            }
            // Second pass: restarts the index and keeps only the low 16 bits of each masked value
            // as the output char.
            val out = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                out[index] = decoded[index].toInt().toChar()
                advance(state) {
                    val first = 46 - TextUtils.indexOf("", '0', 0, 0)
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    ReflectionCache.loadClass(
                        first,
                        (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                        756 - TextUtils.getTrimmedLength("")
                    )
                }
            }
            return String(out)
        }

        // Moves the decoding state to the next character through a reflectively resolved, cached method.
        private fun advance(state: DecodeState3, locateClass: () -> Any?) {
            try {
                val cache = ReflectionCache.cache
                var method = cache.get(-764595836)
                if (method == null) {
                    // locateClass runs only when the method is not cached. The method is static
                    // and receives the state twice.
                    val owner = locateClass() as Class<*>
                    val low: Byte = 0
                    val high = low
                    method = owner.getMethod(
                        decodeName(low, high.toInt(), (high - 1).toShort()),
                        Any::class.java,
                        Any::class.java
                    )
                    cache.put(-764595836, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }

        private fun decodeName(start: Byte, offset: Int, shift: Short): String {
            // Both calls here pass start 0, so last is 0 and out has one byte. The loop returns
            // after storing the starting value, before nameBytes is read.
            var index = shift + 4
            var value = 115 - offset * 3
            val last = start * 3
            val source = nameBytes
            val out = ByteArray(last + 1)
            var pos: Int
            // A null nameBytes only shifts the starting value by last. With last above 0, the
            // source!! read would then fail.
            if (source == null) {
                pos = 0
                value = last + value
            } else {
                pos = 0
            }
            while (true) {
                out[pos] = value.toByte()
                val next = pos + 1
                index++
                if (pos == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                // index is raised before this read, so the first byte used from nameBytes is at
                // shift + 5.
                val current = source!![index]
                pos = next
                value = current + value
            }
        }
    }
}
