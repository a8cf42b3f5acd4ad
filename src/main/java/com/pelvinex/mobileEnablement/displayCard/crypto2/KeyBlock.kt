/*
 * Holds four byte arrays as one key value, with content-based hashing and a toString that
 * alternates four labels with each array's contents. The labels are built at runtime by
 * decodeString, which passes each char through methods looked up by reflection, then rotates and
 * optionally reverses the result. decodeBytes supplies those method names. Looked-up Method
 * objects are shared through ReflectionCache.methodCache, so a lookup is skipped once the cache
 * holds an entry for its key.
 */
package com.pelvinex.mobileEnablement.displayCard.crypto2

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

/**
 * The four arrays are stored by reference and not copied, so later changes to them by the caller
 * show up in hashCode and toString.
 */
class KeyBlock(private val keyPart1: ByteArray, private val keyPart2: ByteArray, private val keyPart3: ByteArray, private val keyPart4: ByteArray) {
    // The parts are compared by reference, while hashCode uses their contents.
    public override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is KeyBlock) {
            return false
        }
        if (this.keyPart1 != other.keyPart1) {
            return false
        }
        if (this.keyPart2 != other.keyPart2) {
            return false
        }
        if (this.keyPart3 != other.keyPart3) {
            return false
        }
        return this.keyPart4 == other.keyPart4
    }

    /**
     * Equals 31^3*h1 + 31^2*h2 + 31*h3 + h4 over the content hashes. For example, four empty
     * arrays each hash to 1, giving 29791 + 961 + 31 + 1 = 30784.
     */
    public override fun hashCode(): Int = (((31 * ((31 * this.keyPart1.contentHashCode()) + this.keyPart2.contentHashCode())) + this.keyPart3.contentHashCode()) * 31) + this.keyPart4.contentHashCode()

    public override fun toString(): String {
        // decodeString gets an empty input here, and its length, offset and rotation arguments are
        // computed from platform calls on constant inputs. intern() makes equal labels share one
        // String instance.
        val firstLabel = decodeString("",
            44 - KeyEvent.keyCodeFromString(""), TextUtils.indexOf("", "") + 173, false, View.MeasureSpec.getMode(0) + 31).intern()
        val part1 = this.keyPart1.contentToString()
        val secondLabel = decodeString("",
            View.resolveSize(0, 0) + 26, TextUtils.lastIndexOf("", '0', 0, 0) + 170, false, TextUtils.indexOf("", '0', 0, 0) + 27).intern()
        val part2 = this.keyPart2.contentToString()
        val uptimeMillis = SystemClock.uptimeMillis()
        // The sign of the uptime, as -1, 0 or 1, shifts the third label's length.
        val uptimeSign = if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1
        val threadMillis = SystemClock.currentThreadTimeMillis()
        // This compares against -1, not 0, so any non-negative thread time gives 1.
        val threadSign = if (threadMillis < -1L) -1 else if (threadMillis == -1L) 0 else 1
        val thirdLabel = decodeString("",
            19 - uptimeSign, threadSign + 167, false, 2 - Color.argb(0, 0, 0, 0)).intern()
        val part3 = this.keyPart3.contentToString()
        val fourthLabel = decodeString("",
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 29, 171 - TextUtils.indexOf("", "", 0), false,
            15 - (ViewConfiguration.getFadingEdgeLength() shr 16)).intern()
        // Each part prints in list form, so bytes 1 and 2 appear as [1, 2].
        return firstLabel + part1 + secondLabel + part2 + thirdLabel + part3 + fourthLabel + this.keyPart4.contentToString() + ""
    }

    companion object {
        val emptyBytes: ByteArray = byteArrayOf()

        val scratchLimit = 227

        /**
         * Passed as the second int argument to every transform call in decodeString.
         */
        private const val seed: Int = -377411408

        // Shifts each char by offset, passes it through a reflectively loaded transform,
        // then rotates the result and optionally reverses it.
        private fun decodeString(encoded: String?, length: Int, offset: Int, reverse: Boolean, rotation: Int): String {
            val source = encoded?.toCharArray()
            // The cursor holds the loop index, the current char and the rotation. It is handed to
            // the reflective advance method, and only that call moves index forward, so the loop
            // depends on it to finish.
            val cursor = CharCursor()
            var chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val position = cursor.index
                cursor.currentChar = source!![position]
                // Adds offset to the char code. For example, code 65 with offset 3 gives 68.
                val shifted = (offset + cursor.currentChar.code).toChar()
                chars[position] = shifted
                val cache = ReflectionCache.methodCache
                val transformed: Char
                try {
                    // On a cache miss, the class is loaded, its two-int method is found by the
                    // name from decodeBytes, and the method is stored under this key for later
                    // chars and calls.
                    var transform = cache[-2080689191]
                    if (transform == null) {
                        val owner = ReflectionCache.loadClass(48 - Color.argb(0, 0, 0, 0),
                            (51596 - TextUtils.getTrimmedLength("")).toChar(),
                            2131 - (ViewConfiguration.getDoubleTapTimeout() shr 16)) as Class<*>
                        val name = decodeBytes(0, 0, 1)
                        transform = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-2080689191] = transform
                    }
                    transformed = (transform as Method).invoke(null, shifted.code, seed) as Char
                } catch (e: Throwable) {
                    // Rethrows the underlying cause, so callers see the exception raised inside
                    // the invoked method rather than the reflection wrapper.
                    throw e.cause ?: e
                }
                chars[position] = transformed
                try {
                    // Advances cursor.index
                    var advance = cache[1654512762]
                    // Shares key 1654512762 with the reverse loop, so whichever loop misses first
                    // fills the entry for both.
                    if (advance == null) {
                        val threadMillis = SystemClock.currentThreadTimeMillis()
                        val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
                        val owner = ReflectionCache.loadClass((ViewConfiguration.getEdgeSlop() shr 16) + 46,
                            (13275 - (if (threadMillis < -1L) -1 else if (threadMillis == -1L) 0 else 1)).toChar(),
                            (if (fraction > 0.0F) 1 else if (fraction == 0.0F) 0 else -1) + 710) as Class<*>
                        val name = decodeBytes(0, 0, 0)
                        advance = owner.getMethod(name, Any::class.java, Any::class.java)
                        cache[1654512762] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            if (rotation > 0) {
                cursor.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                // This is a left rotation. For example, with length 5 and rotation 2, "abcde"
                // becomes "cdeab": the first two chars move to the end. It needs rotation to be no
                // greater than length.
                System.arraycopy(copy, 0, chars, length - cursor.rotation, cursor.rotation)
                System.arraycopy(copy, cursor.rotation, chars, 0, length - cursor.rotation)
            }
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val position = cursor.index
                    // Fills from the end, so "abc" becomes "cba".
                    reversed[position] = chars[length - position - 1]
                    try {
                        val cache = ReflectionCache.methodCache
                        var advance = cache[1654512762]
                        if (advance == null) {
                            val owner = ReflectionCache.loadClass(45 - ExpandableListView.getPackedPositionChild(0L),
                                (13274 - Color.blue(0)).toChar(),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 710) as Class<*>
                            val name = decodeBytes(0, 0, 0)
                            advance = owner.getMethod(name, Any::class.java, Any::class.java)
                            cache[1654512762] = advance
                        }
                        (advance as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = reversed
            }
            return String(chars)
        }

        /**
         * Builds a string of shortB*2+1 bytes. The first byte is 102 + 3*count, and each later
         * byte subtracts the next delta read from encoded, starting at position 4 - 3*shortA.
         */
        private fun decodeBytes(shortA: Short, shortB: Short, count: Int): String {
            val result = ByteArray((shortB * 2) + 1)
            var value = 102 + (count * 3)
            var position = 4 - (shortA * 3)
            var index = 0
            val encoded = emptyBytes
            while (true) {
                result[index] = value.toByte()
                // With shortB 0, the method returns after writing the first byte, so encoded is
                // never read. The calls here pass (0,0,0) and (0,0,1), which give one-byte names
                // with values 102 and 105.
                if (index == shortB * 2) {
                    return String(result, Charsets.ISO_8859_1)
                }
                index++
                val deltaByte = (encoded[position]).toInt()
                position++

                value -= deltaByte
            }
        }
    }
}
