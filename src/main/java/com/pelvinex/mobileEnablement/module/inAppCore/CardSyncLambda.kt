/*
 * Runs as a suspend block that writes one log line and then submits the current session, user,
 * auth token and device id to InAppInitializer.handler.submitCard, with null and false as the last
 * two arguments. invoke forwards to runSuspend, and both step two counters kept in the companion
 * object, stateFlagA and stateFlagB, reducing each update modulo 128 and throwing when a checked
 * sum is even. The log text comes from decodeString, which transforms a string two characters at a
 * time through a round method found by reflection. buildString forms the method names, and
 * ReflectionCache.methodCache holds each resolved method so the lookup runs only once.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor2
import com.pelvinex.mobileEnablement.displayCard.device.DeviceInfo
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing the suspend function type lets an instance be passed straight to a coroutine
 * builder as its block; the DeviceInfo supplies every value that runSuspend sends.
 */
internal class CardSyncLambda(
    private val session: DeviceInfo
) : suspend (CoroutineScope) -> Unit {
    /**
     * The counters are shared by every instance through the companion object. Starting from
     * stateFlagA 0 and stateFlagB 1, the first call sets B to 33, runSuspend leaves A at 70, and
     * the final sum 70 + 83 = 153 is odd, so nothing is thrown.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        var step = stateFlagA + 33
        stateFlagB = step % 128
        runSuspend(scope)
        step = stateFlagA + 83
        stateFlagB = step % 128
        // Each update keeps the flags in 0..127; only the parity of the sum decides whether the
        // call throws.
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    suspend fun runSuspend(scope: CoroutineScope) {
        // With B at 33 from invoke, A becomes 42, then B becomes 157 % 128 = 29 and later 105.
        // Both checked sums are odd, so neither check throws on that call.
        var step = stateFlagB + 9
        stateFlagA = step % 128
        step = stateFlagA + 115
        stateFlagB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        step = stateFlagA + 63
        stateFlagB = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        val logOut = arrayOfNulls<Any>(1)
        decodeString("", 55 - TextUtils.lastIndexOf("", '0'), logOut)
        // The text comes back through the one-slot array and is interned before logging; the cast
        // expects decodeString to have stored a String in slot 0.
        Logger.log((logOut[0] as String).intern())
        // Each !! throws NullPointerException if the matching DeviceInfo getter returns null, so
        // submitCard runs only when all four values are present.
        InAppInitializer.handler.submitCard(
            session.getSessionId()!!,
            session.getUserId()!!,
            session.getAuthToken()!!,
            session.getDeviceId()!!,
            null,
            false
        )
        // These trailing updates set stateFlagA, which the next call of invoke reads first.
        step = stateFlagB + 87
        stateFlagA = step % 128
        step = stateFlagB + 93
        stateFlagA = step % 128
    }

    private companion object {
        private var byteTable: ByteArray? = byteArrayOf()
        private var tableIndex: Int = 0

        /**
         * Runs once, when the companion is first used, before any decodeString or buildString call
         * reads byteTable or tableIndex.
         */
        init { initByteTable() }

        private fun initByteTable() {
            byteTable = byteArrayOf()
            tableIndex = 0x99
        }

        private fun lowChar(c: Char): Int {
            // Only the low 16 bits of the constant survive the conversions to Int and Char, so the
            // result equals c.code xor 0x3600.
            return (c.code.toLong() xor 0x5C25D799D99E3600L).toInt().toChar().code
        }

        /**
         * guardA and guardB are stepped only by decodeString, and each update is reduced modulo
         * 128.
         */
        var guardA: Int = 0
        var guardB: Int = 1

        var stateFlagA: Int = 0
        var stateFlagB: Int = 1

        /**
         * keyY2 and keyY4 enter the shift term of z through lowChar; keyY3 and keyY1 are passed as
         * the fourth argument of the round method.
         */
        var keyY1: Char = 0xf9E4.toChar()
        var keyY2: Char = 0xE1E4.toChar()
        var keyY3: Char = 0x265.toChar()
        var keyY4: Char = 0x7A2D.toChar()

        // Decodes character pairs in 16 rounds; the round function is looked up by reflection and cached.
        private fun decodeString(encoded: String, len: Int, out: Array<Any?>) {
            var step = guardA + 27
            guardB = step % 128
            val chars = encoded.toCharArray()
            val i = CharCursor2()
            val result = CharArray(chars.size)
            i.position = 0
            val pair = CharArray(2)
            step = guardB + 53
            guardA = step % 128
            // Input is consumed two characters at a time, so its length must be even or reading
            // position + 1 fails.
            while (i.position < chars.size) {
                pair[0] = chars[i.position]; pair[1] = chars[i.position + 1]
                // keyword restarts at 58224 for each pair and falls by 40503 per round, so it is
                // 17721 in the second round and negative from the third.
                var keyword = 58224
                for (j in 0 until 16) {
                    val x = pair[1]; val y = pair[0]
                    // z mixes the left half: its sum with keyword is XORed with its left shift by
                    // 4 plus lowChar(keyY2). Together with y ushr 5 and keyY3, z goes to the round
                    // method applied to the right half x.
                    var z = (y.code + keyword) xor ((y.code shl 4) + lowChar(keyY2))
                    var shifted = y.code ushr 5
                    var primeChar = keyY3
                    val methodCache = ReflectionCache.methodCache
                    val firstValue: Char
                    try {
                        // Both halves use the same cache key, so whichever lookup runs first
                        // resolves the method and the other reuses it; the class and the name from
                        // buildString are computed only on a miss.
                        var roundMethod = methodCache.get(2028283938)
                        if (roundMethod == null) {
                            val owner = ReflectionCache.resolveClass(
                                55 - KeyEvent.getDeadChar(0, 0),
                                (57497 - AndroidCharacter.getMirror('0').code).toChar(),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 608
                            ) as Class<*>
                            val nameIndex = (tableIndex and 7).toByte()
                            val nameOffset = (nameIndex - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildString(nameIndex.toShort(), nameOffset, nameOffset, nameOut)
                            val intType = Int::class.javaPrimitiveType
                            roundMethod = owner.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                            methodCache.put(2028283938, roundMethod)
                        }
                        firstValue = (roundMethod as Method).invoke(null, x.code, z, shifted, primeChar.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException; rethrowing the cause surfaces the original
                        // error, and any other failure is rethrown unchanged.
                        throw e.cause ?: e
                    }
                    pair[1] = firstValue
                    val w = pair[0]
                    // The second half mirrors the first. It uses the updated right half in z,
                    // keyY4 in the shift term, keyY1 as the fourth argument, and applies the
                    // method to the old left half w.
                    z = (firstValue.code + keyword) xor ((firstValue.code shl 4) + lowChar(keyY4))
                    shifted = firstValue.code ushr 5
                    primeChar = keyY1
                    val secondValue: Char
                    try {
                        var roundMethod = methodCache.get(2028283938)
                        if (roundMethod == null) {
                            val owner = ReflectionCache.resolveClass(
                                TextUtils.getTrimmedLength("") + 55,
                                (TextUtils.lastIndexOf("", '0', 0, 0) + 57450).toChar(),
                                607 - KeyEvent.getModifierMetaStateMask().toByte()
                            ) as Class<*>
                            val nameIndex = (tableIndex and 7).toByte()
                            val nameOffset = (nameIndex - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildString(nameIndex.toShort(), nameOffset, nameOffset, nameOut)
                            val intType = Int::class.javaPrimitiveType
                            roundMethod = owner.getMethod(nameOut[0] as String, intType, intType, intType, intType)
                            methodCache.put(2028283938, roundMethod)
                        }
                        secondValue = (roundMethod as Method).invoke(null, w.code, z, shifted, primeChar.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = secondValue
                    keyword -= 40503
                }
                // The pair is written back at the positions it was read from before the cursor
                // advances.
                result[i.position] = pair[0]; result[i.position + 1] = pair[1]
                // Advances the cursor through a reflectively resolved helper.
                try {
                    val methodCache = ReflectionCache.methodCache
                    var advanceMethod = methodCache.get(-966739981)
                    if (advanceMethod == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val owner = ReflectionCache.resolveClass(
                            48 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            (AndroidCharacter.getMirror('0').code + 26251).toChar(),
                            ExpandableListView.getPackedPositionGroup(0L) + 1753
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        buildString(0, 0, 0, nameOut)
                        // The helper takes two Object parameters and is called with the cursor as
                        // both; it has its own cache key, separate from the round method's.
                        advanceMethod = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(-966739981, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, i, i)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                step = guardA + 61
                guardB = step % 128
            }
            out[0] = String(result, 0, len)
        }

        private fun buildString(scale: Short, pos: Byte, length: Byte, out: Array<Any?>) {
            // k is 69 minus twice scale and becomes the first byte. Each later byte is the running
            // sum plus the next byteTable entry, read from index 4 - pos * 4 onward.
            val k = 0x45 - (2 * scale) - 0
            val t = byteTable
            val len = length * 2
            var j = 4 - pos * 4
            // With length 0 the array has one slot and end is 0, so the loop writes k once and
            // stops before reading the table.
            val result = ByteArray(1 - len)
            val end = 0 - len
            var i = 0
            var acc = k
            // When byteTable is null, acc is shifted by end and reading starts one entry later.
            if (t == null) { acc += end; j += 1 }
            while (true) {
                result[i] = acc.toByte()
                if (i == end) break
                acc += t!![j++]
                i += 1
            }
            @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            out[0] = java.lang.String(result, 0).toString()
        }
    }
}
