/*
 * Starts a session by resetting the card-info controller, logging a message and then calling the
 * payment service's readiness check. The log text is produced at run time by decode, which runs a
 * 16-round two-char block cipher over a string. The cipher's round function and cursor step are
 * methods loaded by reflection and cached in ReflectionCache.methodCache under fixed integer keys.
 * methodName builds those method names from the shared nameBytes table, and the four char fields
 * hold the keys fed into each round.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.session

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cache.PaymentService
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor2
import com.pelvinex.mobileEnablement.displayCard.info.CardInfo
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlin.math.sign
import kotlinx.coroutines.CoroutineScope

/**
 * Command that starts a new session.
 */
internal class SessionStartAction(
    private val sessionController: CardInfo,
    private val action: PaymentService
) {

    /**
     * Resets the current session, logs the start and then runs the action.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        // The order is reset, then log, then readiness check.
        sessionController.reset()

        // decode returns exactly its length argument in chars, here 45 plus normalizeMetaState(0),
        // and intern() returns the pooled instance of that string.
        Logger.log(
            decode("", KeyEvent.normalizeMetaState(0) + 45).intern()
        )

        // Any value returned by isReady is not used here.
        action.isReady()
    }

    companion object {
        /**
         * Table read by methodName; it is a public, nullable var, so any code can replace it.
         */
        var nameBytes: ByteArray? = byteArrayOf()

        private var secondRightShiftKey: Char = '\u37b3'
        private var leftShiftKey: Char = '\ue559'
        private var rightShiftKey: Char = '\u3b78'
        private var secondLeftShiftKey: Char = '\u038f'

        /**
         * Decodes an obfuscated string with a 16-round Feistel cipher whose
         * round function and cursor step are resolved reflectively.
         */
        private fun decode(encoded: String, length: Int): String {
            // Input is consumed two chars per block, so it must have an even length, or the read
            // of the second char goes past the end.
            val source = encoded.toCharArray()
            val cursor = CharCursor2()
            val result = CharArray(source.size)
            cursor.position = 0
            val block = CharArray(2)
            while (cursor.position < source.size) {
                var pos = cursor.position
                block[0] = source[pos]
                pos++
                block[1] = source[pos]
                // The sum restarts at 58224 for every block and drops by 40503 after each of the
                // 16 rounds, wrapping as a normal Int.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // Each key char is XORed with the same 64-bit mask, truncated to Int and then
                    // to a char, and added to the half shifted left by 4.
                    val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (leftShiftKey.code.toLong() xor 0x5c25d799d99e3600L).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5
                    val rightKey = rightShiftKey
                    val methods: MutableMap<Int, Any>
                    val newRight: Char
                    try {
                        methods = ReflectionCache.methodCache
                        // The round method is cached under this key, so the class load and
                        // getMethod lookup happen at most once while the entry stays in the map.
                        var method = methods[2028283938]
                        if (method == null) {
                            val roundClass = ReflectionCache.loadClass(
                                ExpandableListView.getPackedPositionGroup(0L) + 55,
                                ((ViewConfiguration.getPressedStateDuration() shr 16) + 57449).toChar(),
                                TextUtils.getCapsMode("", 0, 0) + 608
                            ) as Class<*>
                            val name = methodName(0, 0, 0)
                            val intType = Int::class.javaPrimitiveType
                            method = roundClass.getMethod(name, intType, intType, intType, intType)
                            methods[2028283938] = method
                        }
                        newRight = (method as Method).invoke(
                            null, right.code, mixedLeft, shiftedLeft, rightKey.code
                        ) as Char
                    } catch (t: Throwable) {
                        // Reflective calls wrap errors in InvocationTargetException, so the cause
                        // is rethrown to surface the real exception.
                        throw t.cause ?: t
                    }
                    block[1] = newRight
                    val oldLeft = block[0]
                    val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (secondLeftShiftKey.code.toLong() xor 0x5c25d799d99e3600L).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val secondRightKey = secondRightShiftKey
                    val newLeft: Char
                    try {
                        // The second half-round uses the same cache key, so it normally hits the
                        // entry stored by the first half.
                        var method = methods[2028283938]
                        if (method == null) {
                            val offset = KeyEvent.getModifierMetaStateMask().toByte() + 56
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val roundClass = ReflectionCache.loadClass(
                                offset,
                                (globalActionKeyTimeout.sign + 57448).toChar(),
                                Color.green(0) + 608
                            ) as Class<*>
                            val name = methodName(0, 0, 0)
                            val intType = Int::class.javaPrimitiveType
                            method = roundClass.getMethod(name, intType, intType, intType, intType)
                            methods[2028283938] = method
                        }
                        newLeft = (method as Method).invoke(
                            null, oldLeft.code, mixedRight, shiftedRight, secondRightKey.code
                        ) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    block[0] = newLeft
                    // Updating the sum only after both halves means each round uses a single sum
                    // value for both mixes.
                    sum -= 40503
                }
                val index = cursor.position
                // The decoded pair is written at the same index it was read from, so the output
                // stays aligned with the input.
                result[index] = block[0]
                result[index + 1] = block[1]
                try {
                    val methods = ReflectionCache.methodCache
                    var method = methods[-966739981]
                    if (method == null) {
                        val stepClass = ReflectionCache.loadClass(
                            Color.blue(0) + 47,
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 26300).toChar(),
                            Color.argb(0, 0, 0, 0) + 1753
                        ) as Class<*>
                        val name = methodName(0, 1, 0)
                        // The step method is looked up with two Object parameters, and the same
                        // cursor is passed as both arguments.
                        method = stepClass.getMethod(name, Any::class.java, Any::class.java)
                        methods[-966739981] = method
                    }
                    // advances the cursor past the decoded pair
                    (method as Method).invoke(null, cursor, cursor)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Only the first length chars are returned; the rest of the decoded buffer is dropped.
            return String(result, 0, length)
        }

        /**
         * Builds a reflective method name from [nameBytes].
         */
        private fun methodName(start: Int, seed: Short, length: Int): String {
            // The first output byte is seed*2+67, and each later byte is the previous one minus
            // the next table entry, read from offset start*4+4.
            var value = seed * 2 + 67
            val table = nameBytes
            val last = length * 4
            var pos = start * 4 + 4
            val out = ByteArray(last + 1)
            var index = 0
            // With no table, the read offset moves by one and the start value drops by the
            // output's last index.
            if (table == null) {
                pos++
                value += -last
            }
            while (true) {
                out[index] = value.toByte()
                // With length 0, the loop returns on its first pass, so the name is one char built
                // from the seed alone and the table is never read.
                if (index == last) {
                    // Each byte is masked with 0xff, so chars fall in the range 0..255 instead of
                    // taking negative byte values.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                index++
                val step = table!![pos]
                pos++
                value += -step
            }
        }
    }
}
