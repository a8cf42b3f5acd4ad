/*
 * Ueba is a serializable holder for three nullable values bound to JSON keys through Gson's
 * SerializedName, and its toString joins those values with three labels built at run time. Each
 * label comes from decodeString, which writes its output into a one-slot array instead of
 * returning it. decodeString asks decodeName for method names, then calls two methods found by
 * reflection. Each Method is cached in ReflectionCache under a fixed integer key, so later calls
 * reuse it.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache

import java.io.Serializable
import java.lang.reflect.Method

/**
 * Every field is nullable and defaults to null, so Ueba() with no arguments is valid.
 */
data class Ueba(@SerializedName("ueba_source")
                val uebaSource: UebaSource? = null,
                @SerializedName("ueba_id")
                val uebaId: String? = null,
                @SerializedName("ueba_data")
                val uebaData: String? = null) : Serializable {

    /**
     * Output order is prefix, source, id label, uebaId, data label, uebaData; a null field appears
     * as the text null.
     */
    override fun toString(): String {
        val prefixHolder = arrayOfNulls<Any>(1)
        decodeString("", KeyEvent.getDeadChar(0, 0), prefixHolder)
        // The non-null cast throws if decodeString left the slot empty.
        val prefix = (prefixHolder[0] as String).intern()
        val source = uebaSource.toString()
        val threadTime = SystemClock.currentThreadTimeMillis()
        val idLabelHolder = arrayOfNulls<Any>(1)
        // The thread CPU time is normally non-negative, so the sign term is 1 and the seed is 1 -
        // 1 = 0; it would be 1 for exactly -1 and 2 below that.
        decodeString("", 1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1), idLabelHolder)
        val idLabel = (idLabelHolder[0] as String).intern()
        val id = this.uebaId
        val dataLabelHolder = arrayOfNulls<Any>(1)
        decodeString("", ExpandableListView.getPackedPositionGroup(0L), dataLabelHolder)
        return prefix + source + idLabel + id + (dataLabelHolder[0] as String).intern() + uebaData + ""
    }

    companion object {

        /**
         * decodeName reads this as its table of increments; when it is null, decodeName starts
         * from a different seed and index.
         */
        private var decodeBytes: ByteArray? = ByteArray(0)
        private var decodeSeed = 220
        /**
         * Used twice: xored again before prepare, and passed unchanged as the third argument of
         * the per-character method.
         */
        private const val xorKey = -5446248895818873237L

        // Decodes an obfuscated string; each character is resolved through reflectively loaded helpers.
        private fun decodeString(str: String?, seed: Int, result: Array<Any?>) {
            val charArray = str?.toCharArray()
            val cipherState = CipherState()
            val chars = CipherState.prepare(xorKey xor -0x144d7a6e9d128c81L, charArray, seed)
            // The first four chars are a key ring that is never overwritten; chars[index % 4]
            // cycles through them, and the result drops them.
            cipherState.index = 4
            while (cipherState.index < chars.size) {
                val index = cipherState.index
                cipherState.offset = index - 4
                // For example, at index 6 this xors chars[6] with chars[2], and offset is 2.
                val mixed = (chars[index].code xor chars[index % 4].code).toLong()
                val offset = cipherState.offset.toLong()
                val cache = ReflectionCache.cache
                val decoded: Char
                try {
                    var method = cache.get(-275670213)
                    if (method == null) {
                        val first = 46 - TextUtils.lastIndexOf("", '0')
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(first,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                756 - KeyEvent.getDeadChar(0, 0)) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName(0.toShort(), 0, 0.toByte(), nameHolder)
                        method = owner.getMethod(nameHolder[0] as String,
                                java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE)
                        cache.put(-275670213, method)
                    }
                    // The static method gets a null receiver and three boxed longs matching its
                    // Long.TYPE parameters; the result is cast to Char.
                    decoded = (method as Method).invoke(null, mixed, offset, xorKey) as Char
                } catch (e: Throwable) {
                    // Unwraps InvocationTargetException so callers see the exception thrown inside
                    // the invoked method; a throwable with no cause is rethrown unchanged.
                    throw e.cause ?: e
                }
                chars[index] = decoded
                try {
                    var method = cache.get(-462791564)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass((ViewConfiguration.getJumpTapTimeout() shr 16) + 55,
                                (TextUtils.indexOf("", '0', 0, 0) + 57450).toChar(),
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 608) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName(0.toShort(), 1, 0.toByte(), nameHolder)
                        method = owner.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        cache.put(-462791564, method)
                    }
                    (method as Method).invoke(null, cipherState, cipherState)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result[0] = String(chars, 4, chars.size - 4)
        }

        // Builds a short name from the seed bytes; every byte becomes one character.
        private fun decodeName(nameNmod: Short, nameDmod: Int, nameNx: Byte, result: Array<Any?>) {
            val decodeBytes = decodeBytes
            // Both callers pass nameNmod 0, so length is 1 and the loop returns after writing
            // nameSeed, before reading decodeBytes; that byte is 120 for nameDmod 0 and 117 for
            // nameDmod 1.
            val length = nameNmod * 2 + 1
            var nameIncr = 4 - nameNx * 4
            var nameSeed = 120 - nameDmod * 3
            val bytes = ByteArray(length)
            var position = 0
            if (decodeBytes == null) {
                nameSeed = nameIncr + length
                nameIncr++
            }
            while (true) {
                val next = position + 1
                bytes[position] = nameSeed.toByte()
                if (next == length) {
                    // Masking with 0xFF maps each byte to a char in 0..255 instead of a negative
                    // code.
                    result[0] = String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                // Each later byte is the running sum plus decodeBytes[nameIncr], truncated to
                // eight bits by toByte.
                nameSeed += decodeBytes!![nameIncr]
                position = next
                nameIncr++
            }
        }

    }
}
