/*
 * Rewrites a throwable's stack trace so that every frame whose class name contains the app's
 * package name becomes a placeholder frame, while all other frames keep their place. The
 * placeholder's class, method and file strings each come from decodeBlock. decodeBlock unmasks
 * keyTable word by word through unmaskKey, then runs each pair of input ints through sixteen
 * rounds that use BlockCipher and two reflectively resolved methods cached in ReflectionCache.
 * decodeName builds the names for those reflective lookups from nameBytes. The companion counters
 * cursorA, cursorB, branchSeed and branchStep are shared by all calls and instances, and they pick
 * between branches.
 */
package com.pelvinex.mobileEnablement.displayCard.trace

import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.BlockCipher
import com.pelvinex.mobileEnablement.displayCard.filter.ThrowableFilter
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

/**
 * Uses the Context only for its packageName, which decides which frames trim replaces.
 */
class ObfuscatedFrameRestorer(private val context: Context) : ThrowableFilter {

    // Replaces every frame that belongs to the app's own package with a decoded placeholder frame.
    override fun trim(throwable: Throwable?): Throwable? {
        // A non-null throwable is changed in place. Its stack trace is rebuilt frame by frame with
        // the same length and order, and the same object is returned.
        if (throwable != null) {
            val packageName = context.packageName
            val stackTrace = throwable.stackTrace
            val list = ArrayList<StackTraceElement>()
            val length = stackTrace.size
            // The counter updates here and in the loop only change companion state shared across
            // calls and instances. They don't affect which frames are kept.
            val step = branchStep + 125
            branchSeed = step % 128
            for (index in 0 until length) {
                val loopStep = branchSeed + 103
                branchStep = loopStep % 128
                val element = stackTrace[index]
                val className = element.className
                // contains is a substring test, so any class whose name includes the package name
                // anywhere counts as the app's own, not only classes inside that package.
                if (className.contains(packageName)) {
                    // Each placeholder part is decoded from the same two-int input. Two ints give
                    // decodeBlock four output chars, and the first outputLength of them are kept.
                    // Since View.MeasureSpec.makeMeasureSpec(0, 0) returns 0, this length is 3.
                    val declaringClass = decodeBlock(
                        intArrayOf(-1018219452, 400837886),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 3
                    ).intern()
                    val methodName = decodeBlock(
                        intArrayOf(-1018219452, 400837886),
                        3 - TextUtils.getCapsMode("", 0, 0)
                    ).intern()
                    val fileName = decodeBlock(
                        intArrayOf(-1018219452, 400837886),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 3
                    ).intern()
                    // Line number -1 marks the placeholder's line as unknown, so the replaced
                    // frame's line is not kept.
                    list.add(StackTraceElement(declaringClass, methodName, fileName, -1))
                } else {
                    list.add(element)
                }
            }
            // The rebuilt array replaces the trace on the same throwable, so any caller holding
            // this object sees the rewritten frames.
            throwable.stackTrace = list.toTypedArray()
            return throwable
        }
        // On null input the outcome depends on the shared counter's parity. With branchSeed 0,
        // step is 33, which is odd, so branchStep becomes 33 and null is returned. An even step
        // throws NullPointerException instead.
        val step = branchSeed + 33
        branchStep = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return null
    }

    companion object {
        @JvmField
        var nameBytes: ByteArray? = byteArrayOf()

        @JvmField
        var bias: Int = 63

        private var cursorB: Int = 0
        private var cursorA: Int = 1
        private var branchSeed: Int = 0
        private var branchStep: Int = 1
        /**
         * The key schedule source for decodeBlock. It must be non-null and hold at least 18 words,
         * because each block reads keys[0] through keys[17]. It is empty by default.
         */
        private var keyTable: IntArray? = intArrayOf()

        /**
         * Decodes input two ints at a time into four chars each, so out holds input.size * 2 chars
         * and outputLength must not exceed that. The input needs an even length, because each
         * block also reads the int after the current one.
         */
        private fun decodeBlock(input: IntArray, outputLength: Int): String {
            val state = BlockCipher()
            val block = CharArray(4)
            val out = CharArray(input.size * 2)
            var table = keyTable
            // First pass: each table word goes through unmaskKey, and keyCount below is taken from
            // the length of this unmasked copy.
            if (table != null) {
                val tableLength = table.size
                val unmasked = IntArray(tableLength)
                for (index in 0 until tableLength) {
                    val step = cursorB + 37
                    cursorA = step % 128
                    // The two branches give unmaskKey different ways to locate the owning class.
                    // That lambda only runs while the method is missing from the cache, so after
                    // the first resolution the branch makes no difference.
                    if (step % 2 == 0) {
                        unmasked[index] = unmaskKey(table[index]) {
                            ReflectionCache.loadClass(
                                ExpandableListView.getPackedPositionType(0L) + 46,
                                (TextUtils.indexOf("", '0') + 46913).toChar(),
                                1091 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                            )
                        }
                    } else {
                        unmasked[index] = unmaskKey(table[index]) {
                            val first = MotionEvent.axisFromString("") + 47
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            ReflectionCache.loadClass(
                                first,
                                (46913 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar(),
                                View.resolveSize(0, 0) + 1091
                            )
                        }
                    }
                }
                table = unmasked
            }
            val keyCount = table!!.size
            val keys = IntArray(keyCount)
            var schedule = keyTable
            // Second pass: unmasks keyTable again into the working copy whose words the rounds
            // actually use.
            if (schedule != null) {
                val step = cursorB + 111
                cursorA = step % 128
                val copy: IntArray
                val copyLength: Int
                if (step % 2 == 0) {
                    copyLength = schedule.size
                    copy = IntArray(copyLength)
                } else {
                    copyLength = schedule.size
                    copy = IntArray(copyLength)
                }
                var index = 0
                while (index < copyLength) {
                    val loopStep = cursorA + 71
                    cursorB = loopStep % 128
                    if (loopStep % 2 != 0) {
                        copy[index] = unmaskKey(schedule[index]) {
                            ReflectionCache.loadClass(
                                46 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                (46912 - View.resolveSize(0, 0)).toChar(),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 1092
                            )
                        }
                        index++
                    } else {
                        copy[index] = unmaskKey(schedule[index]) {
                            val first = 45 - ExpandableListView.getPackedPositionChild(0L)
                            val minVolume = AudioTrack.getMinVolume()
                            ReflectionCache.loadClass(
                                first,
                                ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 46912).toChar(),
                                1090 - TextUtils.indexOf("", '0', 0)
                            )
                        }
                        index++
                    }
                }
                schedule = copy
            }
            // Copies keyCount words, so keys ends up the same length as keyTable.
            System.arraycopy(schedule, 0, keys, 0, keyCount)
            state.position = 0
            val step = cursorB + 77
            cursorA = step % 128
            // state.position is only reset here, and the local position++ below changes only a
            // local copy. The loop moves on only through the reflected call at the end of each
            // block, which receives the state.
            while (state.position < input.size) {
                var position = state.position
                val word = input[position]
                // The two input ints are split into 16-bit halves and then rejoined. For a word
                // 0x00010002, block[0] is 0x0001, block[1] is 0x0002, and left becomes 0x00010002
                // again.
                val first = (word shr 16).toChar()
                block[0] = first
                val second = word.toChar()
                block[1] = second
                val third = (input[position + 1] shr 16).toChar()
                block[2] = third
                position++
                val fourth = input[position].toChar()
                block[3] = fourth
                state.left = (first.code shl 16) + second.code
                state.right = (third.code shl 16) + fourth.code
                // Applied to keys before the rounds and again after them, so each block passes
                // keys through reverseSchedule twice.
                BlockCipher.reverseSchedule(keys)
                // Sixteen rounds use keys[0] to keys[15]. In each round, left is mixed with its
                // key and run through roundFunction and the reflected step. Then the halves
                // rotate, so the step's result becomes the new right.
                for (round in 0 until 16) {
                    state.left = state.left xor keys[round]
                    val mixed = BlockCipher.roundFunction(state.left)
                    val value = try {
                        val cache = ReflectionCache.cache
                        var method = cache.get(1381120622)
                        // The round method is resolved once and stored under a fixed cache key,
                        // and later rounds and calls reuse it.
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                53 - TextUtils.lastIndexOf("", '0', 0),
                                (Color.green(0) + 6094).toChar(),
                                335 - TextUtils.indexOf("", "")
                            ) as Class<*>
                            val low = (bias and 0x52).toByte()
                            val marker: Byte = -1
                            method = owner.getMethod(
                                decodeName(low.toShort(), marker, (marker + 1).toByte()),
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache.put(1381120622, method)
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (t: Throwable) {
                        // Rethrowing the cause removes the reflection wrapper, so the exception
                        // raised inside the invoked method reaches the caller.
                        throw t.cause ?: t
                    }
                    state.left = state.right
                    state.right = value
                }
                val left = state.left
                val right = state.right
                // After the rounds, the halves swap and take the last two keys: the new right is
                // left xor keys[16], and the new left is right xor keys[17].
                val newRight = left xor keys[16]
                state.right = newRight
                val newLeft = right xor keys[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipher.reverseSchedule(keys)
                val offset = state.position
                out[offset * 2] = block[0]
                out[offset * 2 + 1] = block[1]
                out[offset * 2 + 2] = block[2]
                out[offset * 2 + 3] = block[3]
                try {
                    val cache = ReflectionCache.cache
                    var method = cache.get(-1536589100)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            45 - TextUtils.lastIndexOf("", '0', 0),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            Color.rgb(0, 0, 0) + 16777403
                        ) as Class<*>
                        val low: Byte = 0
                        val marker = (low - 1).toByte()
                        method = owner.getMethod(
                            decodeName(low.toShort(), marker, (marker + 1).toByte()),
                            Any::class.java,
                            Any::class.java
                        )
                        cache.put(-1536589100, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Only the first outputLength chars are returned, and anything decoded past that is
            // dropped.
            return String(out, 0, outputLength)
        }

        // Unmasks one key word through a reflectively resolved, cached method.
        private fun unmaskKey(value: Int, locateClass: () -> Any?): Int {
            try {
                val cache = ReflectionCache.cache
                var method = cache.get(-601562659)
                // locateClass runs only on a cache miss. The resolved method is static, since it
                // is invoked with a null receiver, and it takes one int.
                if (method == null) {
                    val owner = locateClass() as Class<*>
                    val low = (bias and 0x53).toByte()
                    val marker: Byte = -1
                    method = owner.getMethod(
                        decodeName(low.toShort(), marker, (marker + 1).toByte()),
                        Int::class.javaPrimitiveType
                    )
                    cache.put(-601562659, method)
                }
                return (method as Method).invoke(null, value) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }

        private fun decodeName(base: Short, offset: Byte, count: Byte): String {
            // With count 0, as every call here passes, size is 1 - 0 * 4 = 1. The loop therefore
            // stores the starting value as a single byte and returns before nameBytes is read.
            var value = 122 - base * 3
            val source = nameBytes
            var index = offset + 4
            val size = 1 - count * 4
            val out = ByteArray(size)
            var pos: Int
            // A null nameBytes only shifts the starting value. A name longer than one byte would
            // then fail at the source!! read.
            if (source == null) {
                value += -size
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                val next = pos + 1
                out[pos] = value.toByte()
                index++
                if (next == size) {
                    return String(out, Charsets.ISO_8859_1)
                }
                // index is raised before this read, so the first byte taken from nameBytes is at
                // offset + 5.
                value += -source!![index]
                pos = next
            }
        }
    }
}
