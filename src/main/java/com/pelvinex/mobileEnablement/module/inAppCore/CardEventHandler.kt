/*
 * Turns payment-service callbacks into one InAppState result delivered through a coroutine
 * continuation. A stop callback refreshes the device session on an IO coroutine, logs a message
 * produced by the private decode routine, and then resumes the continuation with Dismissed. A
 * release-with-result resumes it with CardSelected carrying the card. The companion object holds
 * mutable counters and key tables that are shared by every handler instance. Decode uses them to
 * build a key schedule through reflectively resolved methods, runs each pair of words through
 * sixteen rounds, and writes the resulting characters into a buffer.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cache.CardListener
import com.pelvinex.mobileEnablement.displayCard.cache.PaymentService
import com.pelvinex.mobileEnablement.displayCard.cache.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.cipher.BlockCipher
import com.pelvinex.mobileEnablement.displayCard.device.DeviceInfo
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Service client callback used to complete the IAP experience.
 */
internal class CardEventHandler(
    private val cardSession: DeviceInfo,
    private val resultContinuation: Continuation<InAppState>
) : CardListener {

    override fun onStop(service: PaymentService) {
        // A fresh scope on Dispatchers.IO is not tied to any caller's lifecycle, so onStop returns
        // at once and the work below runs later on a background thread.
        CoroutineScope(Dispatchers.IO).launch {
            // Advances the shared dispatch counters, which the modulo keeps in 0..127.
            val entry = dispatchIndex + 73
            dispatchMarker = entry % 128
            // The session is refreshed before the continuation is resumed, so whoever awaits the
            // result sees the refreshed state.
            cardSession.refresh()
            val message = arrayOfNulls<Any>(1)
            // getDefaultSize(0, 0) returns the given size 0 for an unspecified measure spec, so
            // the requested output length is 112.
            decode(intArrayOf(), View.getDefaultSize(0, 0) + 112, message)
            Logger.log((message[0] as String).intern())
            // The awaiting caller resumes with Dismissed; a standard continuation fails if it is
            // resumed a second time.
            resultContinuation.resume(InAppState.Dismissed)
            val exit = dispatchMarker + 101
            dispatchIndex = exit % 128
            if (exit % 2 != 0) {
                throw NullPointerException()
            }
        }
    }

    /**
     * A stop that carries a card produces no result here.
     */
    override fun onStopWithResult(service: PaymentService, card: StringDecoder) {
    }

    override fun onRelease(service: PaymentService) {
        super.onStop(service)
    }

    /**
     * Only this callback hands the selected card back to the awaiting caller.
     */
    override fun onReleaseWithResult(service: PaymentService, card: StringDecoder) {
        resultContinuation.resume(InAppState.CardSelected(card))
    }

    override fun onPrepare(service: PaymentService, card: StringDecoder) {
        super.onPrepare(service, card)
    }

    override fun onStart(service: PaymentService) {
    }

    /**
     * These fields live in the companion, so every handler instance and every concurrent onStop
     * coroutine reads and writes the same values.
     */
    private companion object {
        /**
         * buildName reads this byte table, and its first byte seeds the names of all three
         * reflective lookups.
         */
        private var decodeKey: ByteArray = byteArrayOf()
        private var sequenceMarker = 1
        private var sequenceCursor = 0
        private var dispatchMarker = 1
        private var dispatchIndex = 0
        /**
         * Both key passes in decode read this array, so its size sets the schedule length.
         */
        private var encodedWords: IntArray = intArrayOf()

        // Rethrows the cause of a failed reflective call instead of its wrapper.
        private inline fun <T> unwrapCause(block: () -> T): T {
            try {
                return block()
            } catch (throwable: Throwable) {
                // For example, a method invoked by reflection that throws IllegalStateException
                // arrives wrapped, and the inner exception is what propagates; a throwable with no
                // cause is rethrown unchanged.
                val cause = throwable.cause
                if (cause != null) {
                    throw cause
                }
                throw throwable
            }
        }

        // Runs one key word through the reflectively resolved transform, caching the method.
        private fun transformKey(word: Int, owner: () -> Any?): Int = unwrapCause {
            // The method is cached under a fixed key, so the owner lambda is evaluated only on the
            // first miss; later calls ignore whichever lambda the caller passes.
            var method = ReflectionCache.methods[-601562659]
            if (method == null) {
                val ownerClass = owner() as Class<*>
                val nameSeed = (decodeKey[0] - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                buildName(nameSeed, nameSeed.toShort(), nameSeed.toInt(), name)
                // The method is invoked with a null receiver, so it must be a public static method
                // that takes one int.
                method = ownerClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methods[-601562659] = method
            }
            (method as Method).invoke(null, word) as Int
        }

        // Decodes an obfuscated string of the given length into out[0].
        private fun decode(encoded: IntArray, outLength: Int, out: Array<Any?>) {
            val cipher = BlockCipher()
            val block = CharArray(4)
            val chars = CharArray(encoded.size * 2)

            var keys = encodedWords
            val firstPass = IntArray(keys.size)
            var index = 0
            while (index < keys.size) {
                val step = sequenceMarker + 65
                sequenceCursor = step % 128
                // The counter parity selects only which owner lambda is passed; because of the
                // cache, both branches reach the same method once it has been resolved.
                if (step % 2 != 0) {
                    firstPass[index] = transformKey(keys[index]) {
                        val now = SystemClock.currentThreadTimeMillis()
                        ReflectionCache.resolveClass(
                            47 - (if (now < -1L) -1 else if (now == -1L) 0 else 1),
                            (46912 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                            1091 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        )
                    }
                    index %= 0
                    continue
                }
                firstPass[index] = transformKey(keys[index]) {
                    ReflectionCache.resolveClass(
                        46 - (Process.myTid() shr 22),
                        (((Process.getThreadPriority(0) + 20) shr 6) + 46912).toChar(),
                        1091 - Color.alpha(0)
                    )
                }
                index++
            }
            // The schedule length comes from this pass, which has one entry per element of
            // encodedWords.
            keys = firstPass
            val keyCount = keys.size
            val schedule = IntArray(keyCount)

            var words = encodedWords
            val secondPass = IntArray(words.size)
            index = 0
            while (index < words.size) {
                val step = sequenceMarker + 51
                sequenceCursor = step % 128
                if (step % 2 != 0) {
                    secondPass[index] = transformKey(words[index]) {
                        ReflectionCache.resolveClass(
                            46 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 46912).toChar(),
                            TextUtils.indexOf("", '0') + 1092
                        )
                    }
                    index = index shl 1
                } else {
                    secondPass[index] = transformKey(words[index]) {
                        ReflectionCache.resolveClass(
                            TextUtils.getOffsetAfter("", 0) + 46,
                            (46911 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            AndroidCharacter.getMirror('0').code + 1043
                        )
                    }
                    index++
                }
            }
            words = secondPass
            // The schedule takes its values from the second pass.
            System.arraycopy(words, 0, schedule, 0, keyCount)

            cipher.index = 0
            while (true) {
                // The loop ends only when cipher.index reaches encoded.size, and the reflective
                // call on cipher at the end of each block is the only statement here that can move
                // that index.
                val position = cipher.index
                if (position >= encoded.size) {
                    break
                }
                val step = sequenceCursor + 67
                sequenceMarker = step % 128
                val first = encoded[position]
                // Each int is split into its high and low 16-bit halves and then rebuilt. For
                // example, 0x00410042 gives block[0] 0x41 and block[1] 0x42, and left becomes
                // (0x41 shl 16) + 0x42 = 0x00410042.
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                block[2] = (encoded[position + 1] shr 16).toChar()
                block[3] = encoded[position + 1].toChar()
                cipher.left = (block[0].code shl 16) + block[1].code
                cipher.right = (block[2].code shl 16) + block[3].code
                // reverseKeys runs on the schedule once before the rounds and once after them, so
                // every block applies it twice.
                BlockCipher.reverseKeys(schedule)
                // Round r uses schedule[r], and the final step uses schedule[16] and schedule[17],
                // so the schedule needs at least 18 entries.
                for (round in 0 until 16) {
                    val roundStep = sequenceCursor + 65
                    sequenceMarker = roundStep % 128
                    cipher.left = cipher.left xor schedule[round]
                    // Each round XORs the left half with its round key, mixes it, and then
                    // computes the new right half with a reflective call that receives the cipher
                    // state and the mixed value.
                    val mixed = BlockCipher.roundFunction(cipher.left)
                    val next = unwrapCause {
                        var method = ReflectionCache.methods[1381120622]
                        if (method == null) {
                            val zero = PointF.length(0.0f, 0.0f)
                            val ownerClass = ReflectionCache.resolveClass(
                                54 - (if (zero > 0.0f) 1 else if (zero == 0.0f) 0 else -1),
                                ((ViewConfiguration.getPressedStateDuration() shr 16) + 6094).toChar(),
                                335 - Color.green(0)
                            ) as Class<*>
                            val nameSeed = decodeKey[0]
                            val nameOffset = (nameSeed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildName(nameSeed, nameOffset.toShort(), nameOffset.toInt(), name)
                            method = ownerClass.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ReflectionCache.methods[1381120622] = method
                        }
                        (method as Method).invoke(null, cipher, mixed, cipher, cipher) as Int
                    }
                    // The halves swap after each round, in the usual Feistel pattern.
                    cipher.left = cipher.right
                    cipher.right = next
                }
                val left = cipher.left
                val right = cipher.right
                // The outputs cross over here: the new right comes from the old left and the new
                // left from the old right, which cancels the swap left by the last round.
                val newRight = left xor schedule[16]
                cipher.right = newRight
                val newLeft = right xor schedule[17]
                cipher.left = newLeft
                // ushr is used here and shr on input, but toChar keeps only bits 16–31 of the
                // shifted value, so both give the same char.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipher.reverseKeys(schedule)
                val offset = cipher.index
                // offset counts ints, and each block spans two ints and yields four chars, so the
                // char buffer is twice the size of encoded.
                chars[offset * 2] = block[0]
                chars[offset * 2 + 1] = block[1]
                chars[offset * 2 + 2] = block[2]
                chars[offset * 2 + 3] = block[3]
                unwrapCause {
                    var method = ReflectionCache.methods[-1536589100]
                    if (method == null) {
                        val ownerClass = ReflectionCache.resolveClass(
                            -16777170 - Color.rgb(0, 0, 0),
                            (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                            186 - Process.getGidForName("")
                        ) as Class<*>
                        val nameOffset = (decodeKey[0] - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildName(19.toByte(), nameOffset.toShort(), nameOffset.toInt(), name)
                        method = ownerClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[-1536589100] = method
                    }
                    (method as Method).invoke(null, cipher, cipher)
                }
            }
            // Only the first outLength chars become the result, so outLength may not exceed twice
            // encoded.size.
            out[0] = String(chars, 0, outLength)
        }

        // Builds a member name from the decode key table into out[0].
        private fun buildName(seed: Byte, offset: Short, length: Int, out: Array<Any?>) {
            // The output holds length * 2 + 1 bytes: one start value followed by one byte for each
            // table entry consumed.
            val last = length * 2
            val table = decodeKey
            // Reading starts at 4 - offset * 2 in the table; a larger offset moves the start
            // earlier.
            var position = 4 - offset * 2
            // The first byte is seed * 3 + 65. For example, seed 0 gives 65, and a table byte of 3
            // makes the next value 62.
            var value = seed * 3 + 65
            val bytes = ByteArray(last + 1)
            var index = 0
            while (true) {
                // value stays an Int, and toByte keeps its low 8 bits, so a running value that
                // goes past the byte range wraps.
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so the name has as many
                    // characters as there are bytes.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                val delta = table[position]
                position++
                value += -delta
            }
        }
    }
}
