/*
 * Holds an auth token and its token type, filled from the JSON keys named in the SerializedName
 * annotations, and exposes them through getters, destructuring components, copy, equals, hashCode
 * and toString. Each of these members first updates primaryCounter and secondaryCounter, which sit
 * in the companion object and are therefore shared by every instance. Several members then branch
 * or throw on the parity of the sum they just computed. toString builds its labels with
 * decodeString, which looks characters up in a grid whose contents and row width come from static
 * methods loaded by reflection. Those methods are cached in ReflectionCache.methodCache and named
 * by buildName from cipherBytes.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState2
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.io.Serializable
import java.lang.reflect.Method

/**
 * This class reflects a Json object holding an auth token and its type.
 */
class SubjectAuthToken(
    @SerializedName("auth_token") private val _authToken: String,
    @SerializedName("auth_token_type") private val _authTokenType: String
) : Serializable {
    val authToken: String
        get() {
            // The sum is taken modulo 128 before it is stored, so the counters stay in 0..127.
            // Starting from the initial primaryCounter of 0, counter is 33, secondaryCounter
            // becomes 33, and the odd sum lets the token through.
            val counter = primaryCounter + 33
            secondaryCounter = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            return _authToken
        }

    val authTokenType: String
        get() {
            // This getter updates both counters in turn. From the initial secondaryCounter of 1,
            // counter is 22 and primaryCounter becomes 22. next is then 113, secondaryCounter
            // becomes 113, and the odd sum returns the type.
            val counter = secondaryCounter + 21
            primaryCounter = counter % 128
            val value = _authTokenType
            val next = primaryCounter + 91
            secondaryCounter = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return value
        }

    /**
     * Lets destructuring read the token. Both writes go to primaryCounter, so only the second sum
     * remains. That value is secondaryCounter plus 61, modulo 128.
     */
    operator fun component1(): String {
        val current = secondaryCounter
        val counter = current + 47
        primaryCounter = counter % 128
        val value = _authToken
        val next = current + 61
        primaryCounter = next % 128
        return value
    }

    operator fun component2(): String {
        // Starting from primaryCounter 0, counter is 87. That is odd, so the token type is
        // returned and secondaryCounter becomes 87.
        val counter = primaryCounter + 87
        secondaryCounter = counter % 128
        val value = _authTokenType
        if (counter % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    fun copy(authToken: String = _authToken, authTokenType: String = _authTokenType): SubjectAuthToken {
        // The new instance is built before the counter step. From secondaryCounter 1 the sum is
        // 106, which is even, so the copy is returned.
        val token = SubjectAuthToken(authToken, authTokenType)
        val counter = secondaryCounter + 105
        primaryCounter = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return token
    }

    companion object {
        /**
         * Byte source that buildName reads when it assembles the reflected method names.
         * initCipherBytes sets it to an empty array, and the code dereferences it with !!, so it
         * must be non-null whenever a name is built.
         */
        var cipherBytes: ByteArray? = null
        var cipherKey = 0
        /**
         * decodeString reads rotationIndex in its parity checks but writes only nextRotationIndex.
         * In the shown code rotationIndex is never set to anything other than 0.
         */
        private var rotationIndex: Int = 0
        private var nextRotationIndex: Int = 1

        // Counters that only steer the obfuscated control flow
        private var primaryCounter: Int = 0
        private var secondaryCounter: Int = 1
        /**
         * The grid of characters that decodeString indexes as row * rowWidth + column. Each
         * character is first passed through a reflected method. The field starts as an empty
         * array.
         */
        private var alphabet: CharArray? = CharArray(0)
        /**
         * Passed through the same reflected method as the alphabet characters to produce rowWidth.
         * Its value is not interpreted here.
         */
        private var seedChar: Char = '\u5075'

        /**
         * Runs after the property initializers above and assigns the same values they already
         * hold. initCipherBytes runs first, so cipherBytes is set before any name is built.
         */
        init {
            initCipherBytes()
            rotationIndex = 0
            nextRotationIndex = 1
            primaryCounter = 0
            secondaryCounter = 1
            alphabet = CharArray(0)
            seedChar = '\u5075'
        }

        private fun initCipherBytes() { cipherBytes = ByteArray(0); cipherKey = 217 }

        /** Decodes an obfuscated string of the given length into result[0]. */
        private fun decodeString(encodedInput: String?, encodedLength: Int, encodedKey: Byte, result: Array<Any?>) {
            // inputChars is null when encodedInput is null, and later reads use !!. The only calls
            // shown pass an empty string.
            val inputChars = encodedInput?.toCharArray()
            val state = CipherState2()
            var tempAlphabet = alphabet
            // Each alphabet character goes through a static method that takes an int and returns a
            // Char. The result is a new array, so the alphabet field itself is left unchanged.
            if (tempAlphabet != null) {
                val counter = rotationIndex + 125
                nextRotationIndex = counter % 128
                val arrayLength = tempAlphabet.size
                val newAlphabet = CharArray(arrayLength)
                for (i in 0 until arrayLength) {
                    val alphabetChar = tempAlphabet[i]
                    val transformed = try {
                        val args = arrayOf<Any?>(alphabetChar.code)
                        val cache = ReflectionCache.methodCache
                        // On a cache miss, the class comes from ReflectionCache.loadClass and the
                        // method name comes from buildName. The Method is then stored under this
                        // key, so the class loading and name building run only once for each key.
                        var method: Any? = cache[-1023054478]
                        if (method == null) {
                            val millis = SystemClock.currentThreadTimeMillis()
                            val clazz = ReflectionCache.loadClass(
                                (if (millis < -1L) -1 else if (millis == -1L) 0 else 1) + 45,
                                (KeyEvent.keyCodeFromString("") + 12174).toChar(),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 1801
                            ) as Class<*>
                            val nameLength = cipherBytes!!.size.toByte()
                            val nameHolder = arrayOfNulls<Any>(1)
                            buildName((-1).toShort(), nameLength.toInt(), (nameLength - 4).toByte().toShort(), nameHolder)
                            method = clazz.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                            cache[-1023054478] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target method in an
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // exception to the caller instead of the wrapper.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    newAlphabet[i] = transformed
                }
                tempAlphabet = newAlphabet
            }
            // This uses the same cache key and method as the alphabet transform. Whichever of the
            // two blocks runs first fills the cache, and the other reuses it.
            val rowWidth = try {
                val args = arrayOf<Any?>(seedChar.code)
                val cache = ReflectionCache.methodCache
                var method: Any? = cache[-1023054478]
                if (method == null) {
                    val clazz = ReflectionCache.loadClass(
                        46 - View.resolveSizeAndState(0, 0, 0),
                        (12174 - TextUtils.getTrimmedLength("")).toChar(),
                        1800 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                    ) as Class<*>
                    val nameLength = cipherBytes!!.size.toByte()
                    val nameHolder = arrayOfNulls<Any>(1)
                    buildName((-1).toShort(), nameLength.toInt(), (nameLength - 4).toByte().toShort(), nameHolder)
                    method = clazz.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                    cache[-1023054478] = method
                }
                ((method as Method).invoke(null, *args) as Char).code
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val decodedResult = CharArray(encodedLength)
            val totalLength: Int
            // An odd length leaves one character that cannot form a pair. With rotationIndex at 0
            // the sum is 121, which is odd. For encodedLength 27, totalLength becomes 26 and index
            // 26 is decoded by subtracting the key.
            if (encodedLength % 2 != 0) {
                val counter = rotationIndex + 121
                nextRotationIndex = counter % 128
                if (counter % 2 == 0) {
                    totalLength = encodedLength + 5
                    decodedResult[totalLength] = (inputChars!![totalLength].code ushr encodedKey.toInt()).toChar()
                } else {
                    totalLength = encodedLength - 1
                    decodedResult[totalLength] = (inputChars!![totalLength].code - encodedKey).toChar()
                }
            } else {
                totalLength = encodedLength
            }
            // The input is consumed two characters at a time, tracked by state.currIndex.
            // totalLength is even here, so index + 1 never passes the end of the paired region.
            if (totalLength > 1) {
                state.currIndex = 0
                while (true) {
                    val index = state.currIndex
                    if (index >= totalLength) {
                        break
                    }
                    val currentChar = inputChars!![index]
                    state.currChar = currentChar
                    val nextChar = inputChars[index + 1]
                    state.prevChar = nextChar
                    // A pair of identical characters skips the grid entirely. Each character is
                    // decoded by subtracting encodedKey.
                    if (currentChar == nextChar) {
                        decodedResult[index] = (currentChar.code - encodedKey).toChar()
                        decodedResult[index + 1] = (nextChar.code - encodedKey).toChar()
                    } else {
                        val cache = ReflectionCache.methodCache
                        // The reflected method receives the shared state object and rowWidth in a
                        // fixed argument order. Afterwards the code reads row and column fields
                        // from that same state object, so the outcome depends on the state as this
                        // call leaves it.
                        val lookup = try {
                            val args = arrayOf<Any?>(
                                state, state, rowWidth, state, state, rowWidth,
                                state, state, rowWidth, state, state, rowWidth, state
                            )
                            var method: Any? = cache[1403117218]
                            if (method == null) {
                                val classIndex = 46 - TextUtils.getCapsMode("", 0, 0)
                                val classKey = (46912 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                                val maxVolume = AudioTrack.getMaxVolume()
                                val clazz = ReflectionCache.loadClass(
                                    classIndex, classKey,
                                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1090
                                ) as Class<*>
                                val start: Byte = -1
                                val next = (start + 1).toByte()
                                val nameHolder = arrayOfNulls<Any>(1)
                                buildName(start.toShort(), next.toInt(), next.toShort(), nameHolder)
                                val intType = Int::class.javaPrimitiveType
                                val objectType = Any::class.java
                                method = clazz.getMethod(
                                    nameHolder[0] as String,
                                    objectType, objectType, intType, objectType, objectType, intType,
                                    objectType, objectType, intType, objectType, objectType, intType, objectType
                                )
                                cache[1403117218] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        val secondColumn = state.secondColumn
                        // When the lookup result equals secondColumn, a second reflected method
                        // supplies the grid index of the first character. The second index is
                        // computed directly. With rowWidth 5, secondRow 2 and secondColumn 3, it
                        // is 2 * 5 + 3 = 13.
                        if (lookup == secondColumn) {
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, rowWidth, rowWidth, state, state,
                                    rowWidth, rowWidth, state, rowWidth, state
                                )
                                var method: Any? = cache[1557327310]
                                if (method == null) {
                                    val classIndex = TextUtils.lastIndexOf("", '0') + 55
                                    val classKey = (View.MeasureSpec.getMode(0) + 6094).toChar()
                                    val scrollFriction = ViewConfiguration.getScrollFriction()
                                    val clazz = ReflectionCache.loadClass(
                                        classIndex, classKey,
                                        (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 334
                                    ) as Class<*>
                                    val start: Byte = -1
                                    val nameHolder = arrayOfNulls<Any>(1)
                                    buildName(start.toShort(), (start.toInt() and 9).toByte().toInt(), 0.toShort(), nameHolder)
                                    val intType = Int::class.javaPrimitiveType
                                    val objectType = Any::class.java
                                    method = clazz.getMethod(
                                        nameHolder[0] as String,
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    cache[1557327310] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            val secondIndex = state.secondRow * rowWidth + state.secondColumn
                            val pairIndex = state.currIndex
                            decodedResult[pairIndex] = tempAlphabet!![firstIndex]
                            decodedResult[pairIndex + 1] = tempAlphabet[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // Same row: both columns step back by one, wrapping around
                                state.firstColumn = (state.firstColumn + rowWidth - 1) % rowWidth
                                val firstColumn = state.firstColumn
                                // This line uses secondColumn as it was read before the shift.
                                // Adding rowWidth keeps the value from going negative. With
                                // rowWidth 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                                state.secondColumn = (secondColumn + rowWidth - 1) % rowWidth
                                val shiftedSecondColumn = state.secondColumn
                                val pairIndex = state.currIndex
                                decodedResult[pairIndex] = tempAlphabet!![firstRow * rowWidth + firstColumn]
                                decodedResult[pairIndex + 1] = tempAlphabet[secondRow * rowWidth + shiftedSecondColumn]
                            } else {
                                // Different rows: the columns are swapped
                                val secondIndex = secondRow * rowWidth + state.firstColumn
                                val pairIndex = state.currIndex
                                decodedResult[pairIndex] = tempAlphabet!![firstRow * rowWidth + secondColumn]
                                decodedResult[pairIndex + 1] = tempAlphabet[secondIndex]
                            }
                        }
                    }
                    // Moves to the next pair. The loop stops once currIndex reaches totalLength.
                    state.currIndex += 2
                }
            }
            // The mask is applied to every position up to encodedLength. That includes the odd
            // trailing character decoded before the pair loop.
            for (i in 0 until encodedLength) {
                decodedResult[i] = (decodedResult[i].code xor 0x359a).toChar()
            }
            val finalDecodedString = String(decodedResult)
            // With rotationIndex at 0 the sum is 35. That is odd, so the decoded string is stored
            // in result[0].
            val counter = rotationIndex + 35
            nextRotationIndex = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            result[0] = finalDecodedString
        }

        /** Builds a reflected method name from cipherBytes into result[0]. */
        private fun buildName(offset: Short, seed: Int, count: Short, result: Array<Any?>) {
            // The output length is 1 - 3 * count. A count of 0 therefore gives one byte, and
            // lastIndex 0 ends the loop after the first write. The single byte is then seed + 107,
            // and source is never read.
            val scaledCount = count * 3
            val source = cipherBytes
            var sourceIndex = offset + 4
            var value = seed + 107
            val output = ByteArray(1 - scaledCount)
            val lastIndex = 0 - scaledCount
            var outputIndex = 0
            // With no source array, the starting value comes from the index bounds instead of the
            // seed.
            if (source == null) {
                value = sourceIndex + lastIndex
            }
            while (true) {
                sourceIndex++
                output[outputIndex] = value.toByte()
                if (outputIndex == lastIndex) {
                    // Each byte becomes one char with a zero high byte
                    result[0] = String(CharArray(output.size) { (output[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each later output byte is the running sum of the previous value and the next
                // source byte, truncated to a byte when it is stored.
                val nextByte = source!![sourceIndex]
                outputIndex++
                value = nextByte + value
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        // The counter step comes before any comparison. Equality then needs the same class and
        // matching values in both private fields.
        val counter = primaryCounter + 51
        secondaryCounter = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
        if (this === other) return true
        if (other !is SubjectAuthToken) return false
        if (_authToken != other._authToken) return false
        if (_authTokenType != other._authTokenType) {
            val next = primaryCounter + 67
            secondaryCounter = next % 128
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // The parity of the sum selects how the token hash is combined. From secondaryCounter 1
        // the sum is 72, which is even. The token hash is then multiplied by 31 and the type hash
        // is added.
        val counter = secondaryCounter + 71
        primaryCounter = counter % 128
        return (if (counter % 2 != 0) _authToken.hashCode() shr 30 else _authToken.hashCode() * 31) + _authTokenType.hashCode()
    }

    override fun toString(): String {
        // Both labels are decoded from an empty encoded string. Their lengths and keys come from
        // platform calls made with empty input. Each decoded label is interned before the two
        // labels are joined with the token and its type.
        val firstLength = 26 - Process.getGidForName("")
        val firstKey = (ExpandableListView.getPackedPositionGroup(0L) + 49).toByte()
        val firstHolder = arrayOfNulls<Any>(1)
        decodeString("", firstLength, firstKey, firstHolder)
        val prefix = (firstHolder[0] as String).intern()
        val token = _authToken
        val secondLength = 15 - MotionEvent.axisFromString("")
        val secondKey = (12 - TextUtils.lastIndexOf("", '0', 0)).toByte()
        val secondHolder = arrayOfNulls<Any>(1)
        decodeString("", secondLength, secondKey, secondHolder)
        val text = prefix + token + (secondHolder[0] as String).intern() + _authTokenType + ""
        val counter = primaryCounter + 123
        secondaryCounter = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
        return text
    }
}
