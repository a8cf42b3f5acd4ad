/*
 * Builds a request holding an encrypted payload, whose string form is text decoded at call time,
 * then the payload, then a closing parenthesis. The companion's decode maps every key-table entry
 * through a reflected method "d" and splits each pair of input ints into two halves. It runs those
 * halves through sixteen rounds that mix in the mapped keys and a reflected round function "a",
 * then emits four chars per pair. invokeCached backs each reflected call, resolving a method once
 * per key into the shared MethodLookup cache and reusing it afterwards.
 */
package com.pelvinex.mobileEnablement.displayCardFeature

import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.cipher.block.CipherState
import java.lang.reflect.Method
import unnamed.MethodLookup

/**
 * @property encPayload The encrypted payload value.
 */

data class VDCCardDetailsRequest(val encPayload: String) {
    /**
     * Converts the encrypted payload object to a string.
     *
     * @return The string representation of the encrypted payload.
     */
    override fun toString(): String = decode(
        intArrayOf(
            -790407764,
            -50579642,
            -1053877269,
            -439680643,
            -974595071,
            1204892256,
            487688665,
            1059539828,
            1334321764,
            -925997372,
            301696447,
            1950765,
            -1962980001,
            -955767399,
            185560947,
            -1200003887,
            1417365087,
            905525527
        ), Process.getElapsedCpuTime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 32
    ).intern() + encPayload + ")"

    private companion object {
        /**
         * This table is never reassigned in the shown code, and decode reads it twice; each entry
         * passes through "d" before use, so these raw values are not themselves the round keys.
         */
        private var keyTable: IntArray? = intArrayOf(
            -550746015, 157067546, 27853837, -2014829032, 996454773,
            -2147433272, -1215956943, 745174950, 44262590, -167569040,
            40954580, 430186411, 1348542786, -924156188, 874663874,
            1753435359, 2068208259, 2019913481
        )

        /**
         * Looks up a static method through the shared method cache and invokes it,
         * rethrowing the underlying cause of any failure.
         */
        private fun invokeCached(
            key: Int,
            owner: () -> Any,
            name: String,
            parameterTypes: Array<out Class<*>>,
            args: Array<out Any?>
        ): Any? {
            // Any failure, including the wrapper exception from reflective invocation, is rethrown
            // as its cause when one exists, so callers see the invoked method's own exception.
            try {
                val cache = MethodLookup.cache
                var method = cache[key]
                // The owner lambda runs only on a cache miss, so class resolution happens at most
                // once per key while the cache keeps the entry.
                if (method == null) {
                    method = (owner() as Class<*>).getMethod(name, *parameterTypes)
                    cache[key] = method
                }
                // A null receiver means the cached method must be static.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Decodes [n] with a 16-round Feistel cipher over the key table and returns
         * the first [n2] characters.
         */
        @JvmStatic
        private fun decode(n: IntArray, n2: Int): String {
            val state = CipherState()
            val chars = CharArray(4)
            // keyTable must be non-null, because the table!! below throws otherwise.
            var table = keyTable
            if (table != null) {
                val length = table.size
                val mapped = IntArray(length)
                for (i in 0 until length) {
                    // Both mapping loops use the same cache key and method name "d", so once the
                    // first loop caches the method, the second loop's owner lambda is not called.
                    mapped[i] = invokeCached(
                        -1690504810,
                        {
                            MethodLookup.resolveClass(
                                7 - KeyEvent.keyCodeFromString(""),
                                KeyEvent.getDeadChar(0, 0).toChar(),
                                ViewConfiguration.getMaximumFlingVelocity() shr 16
                            )
                        },
                        "d",
                        arrayOf(Int::class.java),
                        arrayOf(table[i])
                    ) as Int
                }
                table = mapped
            }
            // The array is sized from the first mapped table but filled from the second; with 18
            // entries in keyTable this gives 18 round keys.
            val intArray = IntArray(table!!.size)
            var table2 = keyTable
            if (table2 != null) {
                val length2 = table2.size
                val mapped2 = IntArray(length2)
                for (i in 0 until length2) {
                    mapped2[i] = invokeCached(
                        -1690504810,
                        {
                            MethodLookup.resolveClass(
                                6 - KeyEvent.getModifierMetaStateMask().toByte(),
                                (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                                -1 - TextUtils.indexOf("", '0')
                            )
                        },
                        "d",
                        arrayOf(Int::class.java),
                        arrayOf(table2[i])
                    ) as Int
                }
                table2 = mapped2
            }
            System.arraycopy(table2, 0, intArray, 0, intArray.size)
            // Two chars are produced per input int, so the 18 ints in toString yield 36 chars;
            // reading n[index + 1] requires n to have an even length.
            val symbols = CharArray(n.size * 2)
            state.index = 0
            // Nothing in this loop body changes state.index, so the loop advances only through the
            // reflected call to "e" at the end of each pass.
            while (state.index < n.size) {
                val index = state.index
                val n3 = n[index]
                // Splitting an int into high and low 16-bit chars and rejoining them restores it
                // exactly; for example, -1 gives 0xFFFF and 0xFFFF, and 0xFFFF0000 + 0xFFFF is -1
                // again.
                chars[0] = (n3 shr 16).toChar()
                chars[1] = n3.toChar()
                val n4 = n[index + 1]
                chars[2] = (n4 shr 16).toChar()
                chars[3] = n4.toChar()
                state.left = (chars[0].code shl 16) + chars[1].code
                state.right = (chars[2].code shl 16) + chars[3].code
                CipherState.processKeys(intArray)
                // Each round XORs left with key i, feeds the scrambled value to "a", and then
                // shifts the halves, so the old right becomes left and the result of "a" becomes
                // right.
                for (i in 0..15) {
                    state.left = state.left xor intArray[i]
                    val mixed = CipherState.scramble(state.left)
                    val next = invokeCached(
                        1721986025,
                        {
                            MethodLookup.resolveClass(
                                7 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                Gravity.getAbsoluteGravity(0, 0).toChar(),
                                ViewConfiguration.getScrollDefaultDelay() shr 16
                            )
                        },
                        "a",
                        arrayOf(Any::class.java, Int::class.java, Any::class.java, Any::class.java),
                        arrayOf(state, mixed, state, state)
                    ) as Int
                    state.left = state.right
                    state.right = next
                }
                // After the rounds the halves are crossed, with the new right taken from the old
                // left, and keys 16 and 17 are applied as a final step.
                val left = state.left
                val right = state.right
                val newRight = left xor intArray[16]
                state.right = newRight
                val newLeft = right xor intArray[17]
                state.left = newLeft
                chars[0] = (newLeft ushr 16).toChar()
                chars[1] = newLeft.toChar()
                chars[2] = (newRight ushr 16).toChar()
                chars[3] = newRight.toChar()
                CipherState.processKeys(intArray)
                val n5 = state.index
                // Each pass writes four chars at index*2 through index*2+3.
                symbols[n5 * 2] = chars[0]
                symbols[n5 * 2 + 1] = chars[1]
                symbols[n5 * 2 + 2] = chars[2]
                symbols[n5 * 2 + 3] = chars[3]
                invokeCached(
                    1321248784,
                    {
                        val minVolume = AudioTrack.getMinVolume()
                        MethodLookup.resolveClass(
                            7 - (ViewConfiguration.getEdgeSlop() shr 16),
                            KeyEvent.getDeadChar(0, 0).toChar(),
                            if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
                        )
                    },
                    "e",
                    arrayOf(Any::class.java, Any::class.java),
                    arrayOf(state, state)
                )
            }
            // Only the first n2 chars are kept; in toString n2 is 32 plus the sign of the CPU time
            // (31 to 33), so up to five of the 36 chars are dropped.
            return String(symbols, 0, n2)
        }
    }
}
