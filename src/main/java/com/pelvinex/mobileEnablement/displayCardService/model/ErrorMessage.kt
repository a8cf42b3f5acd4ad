/*
 * Holds an error's optional message and its location as a serializable value whose equality and
 * hash depend on both fields. Each override also moves the companion's shared counters stateIndex
 * and stateBase by fixed steps modulo 128, so calls on any instance change state seen by every
 * other. toString assembles its text from two fragments that the companion's decrypt routine
 * writes into one-slot output arrays. decrypt builds a character table and a key through methods
 * resolved by reflection and kept in MethodLookup.cache, then maps each input element, read from
 * the end backwards, through that table.
 */
package com.pelvinex.mobileEnablement.displayCardService.model

import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.strings.support.StringCursor

import java.io.Serializable
import java.lang.reflect.Method

import unnamed.MethodLookup

data class ErrorMessage(
        val message: String?,
        val location: String) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorMessage) {
            val counter = stateIndex + 57
            stateBase = counter % 128
            return counter % 2 != 0
        }
        // Kotlin's == on the nullable message is null-safe, so two null messages count as equal;
        // then the locations must also match for the result to be true.
        if (message == other.message) {
            if (location != other.location) {
                return false
            }
            val counter = stateBase + 75
            stateIndex = counter % 128
            return true
        }
        val counter = stateIndex + 47
        stateBase = counter % 128
        return false
    }

    /**
     * Combines the two field hashes in the usual 31-multiplier form; a null message contributes 0,
     * so for a null message the result is just location.hashCode().
     */
    override fun hashCode(): Int {
        val result: Int = if (message == null) {
            stateIndex = (stateBase + 11) % 128
            0
        } else message.hashCode()
        val result2 = result * 31 + location.hashCode()
        stateIndex = (stateBase + 75) % 128
        return result2
    }

    /**
     * Each fragment comes from decrypt with an offset of 127 plus a platform call's result, and is
     * read back from out[0] and interned.
     */
    override fun toString(): String {
        val firstOffset = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 127
        val firstOut = arrayOfNulls<Any>(1)
        decrypt(null, null, firstOffset, "", firstOut)
        val prefix = (firstOut[0] as String).intern()
        val secondOffset = ExpandableListView.getPackedPositionType(0L) + 127
        val secondOut = arrayOfNulls<Any>(1)
        decrypt(null, null, secondOffset, "", secondOut)
        // String templates render a null message as the text "null", so the result is never
        // missing the message slot.
        val text = prefix + message + (secondOut[0] as String).intern() + location + ""
        val counter = stateIndex + 81
        stateBase = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return text
    }

    companion object {
        /**
         * Mutable counters and flags shared by all instances; decrypt reads forwardPass and
         * reversePass to pick its input, and seedKey and charTable to build its key and table.
         */
        private var scratchIndex: Int = 0
        private var scratchBase: Int = 1
        private var stateBase: Int = 0
        private var forwardPass: Boolean = true
        private var seedKey: Int = 272525630
        private var reversePass = true
        private var stateIndex: Int = 1
        private var charTable: CharArray = charArrayOf()

        // Decodes an obfuscated string into out[0]; helper methods are resolved reflectively and cached.
        private fun decrypt(source: String?, keys: IntArray?, offset: Int, encoded: String?, out: Array<Any?>) {
            // Null encoded input stays null here and is only dereferenced on the forwardPass path.
            val encodedPrimary = encoded?.toByteArray(charset(""))
            var sourceChars: CharArray? = null
            if (source != null) {
                scratchIndex = (scratchBase + 25) % 128
                sourceChars = source.toCharArray()
            }
            val cursor = StringCursor()
            // The table is rebuilt into a fresh array, so charTable itself keeps its original
            // contents across calls.
            var lookupTable = charTable
            scratchIndex = (scratchBase + 1) % 128
            val lookupTableCopy = CharArray(lookupTable.size)
            for (counter in lookupTable.indices) {
                val current = lookupTable[counter]
                val mapped: Char
                try {
                    val args = arrayOf<Any?>(current.code)
                    // Each reflective helper is looked up once under a fixed integer key, resolved
                    // through MethodLookup.resolveClass and getMethod, then stored so later calls
                    // reuse the cached Method.
                    val cache = MethodLookup.cache
                    var method = cache[-1690147318]
                    if (method == null) {
                        val first = ImageFormat.getBitsPerPixel(0) + 8
                        val second = KeyEvent.keyCodeFromString("").toChar()
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        method = (MethodLookup.resolveClass(first, second, packedPositionForGroup.compareTo(0L)) as Class<*>)
                                .getMethod("", Int::class.javaPrimitiveType)
                        cache[-1690147318] = method
                    }
                    mapped = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                lookupTableCopy[counter] = mapped
            }
            lookupTable = lookupTableCopy

            // The key subtracted from every table entry is produced once per call from seedKey by
            // a second cached method.
            val computedKey: Int
            try {
                val args = arrayOf<Any?>(seedKey)
                val cache = MethodLookup.cache
                var method = cache[-1690028154]
                if (method == null) {
                    val first = 55 - AndroidCharacter.getMirror('0').code
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    method = (MethodLookup.resolveClass(first, (elapsedRealtime.compareTo(0L) - 1).toChar(),
                            -1 - TextUtils.lastIndexOf("", '0')) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[-1690028154] = method
                }
                computedKey = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }

            // Exactly one of three paths runs: encoded bytes when forwardPass is set, otherwise
            // source characters when reversePass is set, otherwise the keys array.
            if (forwardPass) {
                cursor.length = encodedPrimary!!.size
                val indexBuffer = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val current = cursor.index
                    // Output slot i reads input element length-1-i, so the text comes out
                    // reversed; for length 3, slot 0 reads element 2. With offset 127, a signed
                    // byte of -127 indexes table slot 0 and 127 indexes slot 254; the key is then
                    // subtracted and the code truncated to a Char.
                    indexBuffer[current] = (lookupTable[encodedPrimary[cursor.length - 1 - current] + offset].code - computedKey).toChar()
                    // Advances the cursor
                    try {
                        // The loop has no increment of its own, so it ends only because this call
                        // moves cursor.index forward towards cursor.length.
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = MethodLookup.cache
                        var method = cache[-8191458]
                        if (method == null) {
                            method = (MethodLookup.resolveClass((ViewConfiguration.getWindowTouchSlop() shr 8) + 7,
                                    (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                    TextUtils.getOffsetBefore("", 0)) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[-8191458] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                }
                out[0] = String(indexBuffer)
                return
            }
            if (reversePass) {
                cursor.length = sourceChars!!.size
                val indexBuffer = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val current = cursor.index
                    // Same reversed mapping as the byte path, but the offset is subtracted from
                    // the character code instead of added to it.
                    indexBuffer[current] = (lookupTable[sourceChars[cursor.length - 1 - current].code - offset].code - computedKey).toChar()
                    // Advances the cursor
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = MethodLookup.cache
                        var method = cache[-8191458]
                        if (method == null) {
                            method = (MethodLookup.resolveClass(7 - Gravity.getAbsoluteGravity(0, 0),
                                    TextUtils.indexOf("", "").toChar(),
                                    TextUtils.getTrimmedLength("")) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[-8191458] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                }
                out[0] = String(indexBuffer)
                return
            }
            // This path advances position itself rather than through a reflective call, storing it
            // into the cursor before each bound check.
            cursor.length = keys!!.size
            val indexBuffer = CharArray(cursor.length)
            var position = 0
            while (true) {
                cursor.index = position
                position = cursor.index
                if (position >= cursor.length) {
                    break
                }
                // Each key minus the offset picks a table entry, again walking the array from its
                // last element back to its first.
                indexBuffer[position] = (lookupTable[keys[cursor.length - 1 - position] - offset].code - computedKey).toChar()
                position++
            }
            out[0] = String(indexBuffer)
        }
    }

}
