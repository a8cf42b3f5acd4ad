/*
 * Holds one request string and gives it value-style access: a getter, component1, copy, equals,
 * hashCode and toString. Each of those members also advances the shared counters indexState and
 * tokenState, always wrapping modulo 128. toString gets its prefix from decryptString. That method
 * maps a key table through a char function found by reflection, decodes its input two characters
 * at a time on a grid gridSize columns wide, then XORs every character. Looked-up methods are kept
 * in ReflectionCache.methodCache under fixed integer keys, so loadClass and extractString run only
 * on a cache miss; extractString depends on encodedBytes, which the companion init sets.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState2
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

class BaseEncARMDataModel(request: String) {

    /**
     * The only stored state of an instance; the getter, component1, copy, equals, hashCode and
     * toString all read this field.
     */
    private val requestText: String = request

    /**
     * Sets indexState to (tokenState + 37) modulo 128 before reading requestText; for example,
     * tokenState 1 gives next 38, so indexState becomes 38.
     */
    val request: String
        get() {
            val next = tokenState + 37
            indexState = next % 128
            val value: String
            if (next % 2 != 0) {
                value = this.requestText
                val trap = 32 / 0
            } else {
                value = this.requestText
            }
            return value
        }

    /**
     * Destructuring returns the same requestText as the getter. On the way it sets tokenState to
     * (indexState + 75) % 128, then sets indexState to that result plus 89, again modulo 128.
     */
    operator fun component1(): String {
        val next = indexState + 75
        tokenState = next % 128
        val updated = tokenState
        val parity = next % 2
        val value = this.requestText
        val after = updated + 89
        indexState = after % 128
        val afterParity = after % 2
        return value
    }

    /**
     * The default argument reads this.requestText, so copy() with no argument makes a new instance
     * holding equal text; tokenState moves to (indexState + 11) % 128.
     */
    fun copy(request: String = this.requestText): BaseEncARMDataModel {
        val model = BaseEncARMDataModel(request)
        val next = indexState + 11
        tokenState = next % 128
        val parity = next % 2
        return model
    }

    /**
     * Equality rests only on requestText. Identity is checked first, then the type, then the text.
     * Each path moves indexState from tokenState by its own step (67, then 23 or 13).
     */
    override fun equals(other: Any?): Boolean {
        val next = tokenState + 67
        indexState = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        if (this === other) {
            return true
        }
        if (other !is BaseEncARMDataModel) {
            return false
        }
        if (requestText == other.requestText) {
            val matched = tokenState + 23
            indexState = matched % 128
            if (matched % 2 != 0) {
                throw NullPointerException()
            }
            return true
        }
        val mismatched = tokenState + 13
        indexState = mismatched % 128
        val mismatchedParity = mismatched % 2
        return false
    }

    /**
     * Returns requestText.hashCode(), so two instances with equal text hash the same, in line with
     * equals; tokenState and then indexState are moved along the way.
     */
    override fun hashCode(): Int {
        val next = indexState + 13
        tokenState = next % 128
        val parity = next % 2
        val hash = requestText.hashCode()
        val after = tokenState + 73
        indexState = after % 128
        if (after % 2 != 0) {
            throw NullPointerException()
        }
        return hash
    }

    override fun toString(): String {
        // For any long-press timeout below 65536 ms the shift yields 0, so length is 28.
        val length = (ViewConfiguration.getLongPressTimeout() shr 16) + 28
        // Color.red(0) is 0, so the offset passed to decryptString is 20.
        val offset = (20 - Color.red(0)).toByte()
        val result = arrayOfNulls<Any>(1)
        decryptString("", length, offset, result)
        // The decoded prefix is interned, and the request text is appended after it.
        val text = (result[0] as String).intern() + requestText + ""
        val next = tokenState + 103
        indexState = next % 128
        val parity = next % 2
        return text
    }

    companion object {
        /**
         * Exposed to Java as a plain static field; extractString reads it, and so do the
         * name-length computations inside decryptString.
         */
        @JvmField
        var encodedBytes: ByteArray? = null

        @JvmField
        var bufferSize = 0

        /**
         * Companion properties initialise in text order, so this block runs after the two fields
         * above and replaces their values; the counters declared below are initialised after it.
         */
        init {
            initConstants()
        }

        // Rolling counters updated on every call.
        private var cursorA = 0

        private var cursorB = 1

        private var indexState = 0

        private var tokenState = 1

        /**
         * Each char of this table is passed through the reflected char function to build the
         * substitution table used for pair lookups.
         */
        private var keyChars: CharArray? = charArrayOf()

        /**
         * Its code is passed through the same reflected function, and the resulting char code
         * becomes gridSize, the width of the decode grid.
         */
        private var keyChar: Char = '\u5075'

        /**
         * Decodes an obfuscated string with a pair-substitution table and stores it in payload[0].
         */
        private fun decryptString(
            encrypted: String?,
            length: Int,
            offset: Byte,
            payload: Array<Any?>
        ) {
            // cursorB is moved from cursorA on entry; the pair loop later moves cursorA from
            // cursorB, so the two cursors feed each other.
            val entry = cursorA + 29
            cursorB = entry % 128
            val entryParity = entry % 2
            val input: CharArray? = encrypted?.toCharArray()
            val cipher = CipherState2()
            var table = keyChars
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (i in 0 until size) {
                    val keyCode = table[i]
                    val charValue: Char
                    try {
                        val args = arrayOf<Any?>(keyCode.code)
                        val cache = ReflectionCache.methodCache
                        // Both lookups in this method use the key -1023054478, so whichever runs
                        // first decides the cached method and the other reuses it.
                        var method: Any? = cache[-1023054478]
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val owner = ReflectionCache.loadClass(
                                (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 45,
                                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 12174).toChar(),
                                1800 - KeyEvent.getDeadChar(0, 0)
                            ) as Class<*>
                            // Requires encodedBytes to be set, which the companion init
                            // guarantees; the name is read starting four bytes before its size.
                            val nameLength = encodedBytes!!.size.toByte()
                            val nameOffset = (nameLength - 4).toByte()
                            val name = arrayOfNulls<Any>(1)
                            extractString(nameLength.toShort(), nameOffset.toInt(), nameOffset.toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-1023054478] = method
                        }
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflective invoke wraps the target's exceptions, so the cause is
                        // rethrown when present to surface the callee's own exception.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    decoded[i] = charValue
                }
                table = decoded
            }
            val keyCode = keyChar
            val gridSize: Int
            try {
                val args = arrayOf<Any?>(keyCode.code)
                val cache = ReflectionCache.methodCache
                var method: Any? = cache[-1023054478]
                if (method == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ReflectionCache.loadClass(
                        (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 46,
                        ((KeyEvent.getMaxKeyCode() shr 16) + 12174).toChar(),
                        View.resolveSizeAndState(0, 0, 0) + 1800
                    ) as Class<*>
                    val nameLength = encodedBytes!!.size.toByte()
                    val nameOffset = (nameLength - 4).toByte()
                    val name = arrayOfNulls<Any>(1)
                    extractString(nameLength.toShort(), nameOffset.toInt(), nameOffset.toInt(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-1023054478] = method
                }
                gridSize = ((method as Method).invoke(null, *args) as Char).code
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // Odd lengths cannot be split into pairs, so the final char is decoded alone by
            // subtracting offset, and the pair loop stops at the even limit below it.
            val output = CharArray(length)
            val limit: Int
            if (length % 2 != 0) {
                limit = length - 1
                output[limit] = (input!![limit].code - offset).toChar()
            } else {
                limit = length
            }
            // A single remaining char has no partner, so pair decoding runs only when at least two
            // chars are left.
            if (limit > 1) {
                val pairEntry = cursorB + 53
                cursorA = pairEntry % 128
                val pairParity = pairEntry % 2
                cipher.position = 0
                while (true) {
                    var position = cipher.position
                    if (position >= limit) {
                        break
                    }
                    val first = input!![position]
                    cipher.firstChar = first
                    val second = input[position + 1]
                    cipher.secondChar = second
                    // Identical pairs skip the grid entirely: each char just has offset
                    // subtracted, e.g. 'x' (120) with offset 20 becomes 'd' (100). The position++
                    // changes only the local copy, so cipher.position is not moved here.
                    if (first == second) {
                        val same = cursorA + 31
                        cursorB = same % 128
                        val sameParity = same % 2
                        output[position] = (first.code - offset).toChar()
                        position++
                        output[position] = (second.code - offset).toChar()
                    } else {
                        val cache: MutableMap<Int, Any?>
                        val firstColumnIndex: Int
                        try {
                            // The array is filled to match the 13-entry parameter list built
                            // below, in which gridSize takes positions 2, 5, 8 and 11 and cipher
                            // takes every other slot.
                            val args = arrayOfNulls<Any>(13)
                            args[12] = cipher
                            args[11] = gridSize
                            args[10] = cipher
                            args[9] = cipher
                            args[8] = gridSize
                            args[7] = cipher
                            args[6] = cipher
                            args[5] = gridSize
                            args[4] = cipher
                            args[3] = cipher
                            args[2] = gridSize
                            args[1] = cipher
                            args[0] = cipher
                            cache = ReflectionCache.methodCache
                            var method: Any? = cache[1403117218]
                            if (method == null) {
                                val classNameLength = 46 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                                val minVolume = AudioTrack.getMinVolume()
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                val owner = ReflectionCache.loadClass(
                                    classNameLength,
                                    ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 46912).toChar(),
                                    1092 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                                ) as Class<*>
                                val nameLength = 0.toByte()
                                val nameOffset = nameLength
                                val name = arrayOfNulls<Any>(1)
                                extractString(nameLength.toShort(), nameOffset.toInt(), nameOffset.toInt(), name)
                                val methodName = name[0] as String
                                val parameterTypes = arrayOfNulls<Class<*>>(13)
                                parameterTypes[0] = Any::class.java
                                parameterTypes[1] = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                parameterTypes[2] = intType
                                parameterTypes[3] = Any::class.java
                                parameterTypes[4] = Any::class.java
                                parameterTypes[5] = intType
                                parameterTypes[6] = Any::class.java
                                parameterTypes[7] = Any::class.java
                                parameterTypes[8] = intType
                                parameterTypes[9] = Any::class.java
                                parameterTypes[10] = Any::class.java
                                parameterTypes[11] = intType
                                parameterTypes[12] = Any::class.java
                                method = owner.getMethod(methodName, *parameterTypes)
                                cache[1403117218] = method
                            }
                            firstColumnIndex = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        // The row and column fields of cipher are read only after it has been
                        // passed to the reflected call; this method itself sets only position,
                        // firstChar and secondChar.
                        val secondColumn = cipher.secondColumn
                        // When the reflected result equals the second column, the first output
                        // index also comes from a reflected call, while the second is secondRow *
                        // gridSize + secondColumn.
                        if (firstColumnIndex == secondColumn) {
                            val firstIndex: Int
                            try {
                                val args = arrayOfNulls<Any>(11)
                                args[10] = cipher
                                args[9] = gridSize
                                args[8] = cipher
                                args[7] = gridSize
                                args[6] = gridSize
                                args[5] = cipher
                                args[4] = cipher
                                args[3] = gridSize
                                args[2] = gridSize
                                args[1] = cipher
                                args[0] = cipher
                                var method: Any? = cache[1557327310]
                                if (method == null) {
                                    val owner = ReflectionCache.loadClass(
                                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 54,
                                        (6093 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                                        TextUtils.indexOf("", '0', 0) + 336
                                    ) as Class<*>
                                    val nameOffset = 0.toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    extractString(9.toShort(), nameOffset.toInt(), nameOffset.toInt(), name)
                                    val methodName = name[0] as String
                                    val parameterTypes = arrayOfNulls<Class<*>>(11)
                                    parameterTypes[0] = Any::class.java
                                    parameterTypes[1] = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    parameterTypes[2] = intType
                                    parameterTypes[3] = intType
                                    parameterTypes[4] = Any::class.java
                                    parameterTypes[5] = Any::class.java
                                    parameterTypes[6] = intType
                                    parameterTypes[7] = intType
                                    parameterTypes[8] = Any::class.java
                                    parameterTypes[9] = intType
                                    parameterTypes[10] = Any::class.java
                                    method = owner.getMethod(methodName, *parameterTypes)
                                    cache[1557327310] = method
                                }
                                firstIndex = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            val secondIndex = cipher.secondRow * gridSize + cipher.secondColumn
                            val current = cipher.position
                            output[current] = table!![firstIndex]
                            output[current + 1] = table[secondIndex]
                        } else {
                            val firstRow = cipher.firstRow
                            val secondRow = cipher.secondRow
                            // When both chars share a row, each column moves one step left with
                            // wraparound; with gridSize 5, column 0 becomes (0 + 5 - 1) % 5 = 4
                            // and column 3 becomes 2. The shifted columns are also written back
                            // into cipher.
                            if (firstRow == secondRow) {
                                val rowEntry = cursorA
                                val shifted = rowEntry + 29
                                cursorB = shifted % 128
                                val shiftedParity = shifted % 2
                                val shiftedFirstColumn = (cipher.firstColumn + gridSize - 1) % gridSize
                                cipher.firstColumn = shiftedFirstColumn
                                val shiftedSecondColumn = (secondColumn + gridSize - 1) % gridSize
                                cipher.secondColumn = shiftedSecondColumn
                                val current = cipher.position
                                output[current] = table!![firstRow * gridSize + shiftedFirstColumn]
                                output[current + 1] = table[secondRow * gridSize + shiftedSecondColumn]
                                val rowExit = rowEntry + 47
                                cursorB = rowExit % 128
                                val rowExitParity = rowExit % 2
                            } else {
                                // When rows and columns both differ, the two columns are swapped:
                                // the first char takes the second's column in its own row, and the
                                // second takes the first's column in its own row.
                                val secondIndex = secondRow * gridSize + cipher.firstColumn
                                val current = cipher.position
                                output[current] = table!![firstRow * gridSize + secondColumn]
                                output[current + 1] = table[secondIndex]
                            }
                        }
                    }
                    // Every branch consumes exactly two chars, and limit is even, so position
                    // reaches limit exactly and the loop ends.
                    cipher.position += 2
                }
            }
            // The XOR applies to every char, including an odd trailing one decoded outside the
            // pair loop.
            for (i in 0 until length) {
                output[i] = (output[i].code xor 0x359a).toChar()
            }
            // payload is a one-slot out parameter; toString reads the decoded text back from index
            // 0.
            payload[0] = String(output)
        }

        /**
         * Runs once, from the companion init, before any extractString call can read encodedBytes.
         */
        private fun initConstants() {
            encodedBytes = byteArrayOf()
            bufferSize = 52
        }

        /**
         * Builds a string from the encoded byte table starting at the given offset.
         */
        private fun extractString(seed: Short, start: Int, count: Int, payload: Array<Any?>) {
            // The output holds count * 4 + 1 bytes; for example, count 2 gives 9. The first byte
            // is seed + 107, and each later one subtracts the next byte of encodedBytes, starting
            // at index 4 - start * 4.
            var index = 3 - start * 4
            val bytes = encodedBytes
            val last = count * 4
            var value = seed + 107
            val out = ByteArray(last + 1)
            var position: Int
            // Only when encodedBytes is null is the start value shifted by the negated starting
            // index before the loop.
            if (bytes == null) {
                value += -index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                out[position] = value.toByte()
                if (position == last) {
                    // The String(byte[], hibyte) constructor turns each byte into a char with a
                    // zero high byte, so the result has exactly last + 1 chars.
                    payload[0] = java.lang.String(out, 0).toString()
                    return
                }
                position++
                index++
                value += -bytes!![index]
            }
        }
    }
}
