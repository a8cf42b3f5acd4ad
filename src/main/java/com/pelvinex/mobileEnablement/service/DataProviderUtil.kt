/*
 * Writes network failures to Logger, picking a message by the error's subtype and getting the text
 * from decodeString. decodeString builds its result char by char, calling two methods it finds by
 * reflection for each buffer position past the first four. It caches those methods in
 * ReflectionCache.methodCache under fixed int keys. lookupName builds those methods' names from
 * the shared lookupBytes array. The counter and toggle fields are shared across these methods, and
 * each call updates one of them modulo 128.
 */
package com.pelvinex.mobileEnablement.service

import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import java.lang.reflect.Method

object DataProviderUtil {
    /**
     * Read only by lookupName, which indexes it from offset 4 onward for names longer than one
     * char.
     */
    @JvmField
    var lookupBytes: ByteArray? = ByteArray(0)

    @JvmField
    var lookupMarker = 216

    private var decodeCounter = 0
    private var decodeToggle = 1
    private var flowCounter = 0
    private var flowToggle = 1

    private val keyMask = -8261788008932868622L

    init {
        val step = flowToggle + 39
        flowCounter = step % 128
    }

    /**
     * Each of NoNetwork, Timeout and Server logs the tag followed by its own decoded text and
     * returns early. Any other subtype falls through and logs only its decoded text, without the
     * tag.
     */
    fun logNetworkError(tag: String, networkError: NetworkError) {
        val step = flowCounter + 117
        flowToggle = step % 128
        if (networkError is NetworkError.NoNetwork) {
            // Shifting the double-tap timeout right by 16 gives 0 for any timeout under 65536 ms,
            // so key is 1 in that case.
            val key = 1 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
            Logger.log(tag + decodeString("", key).intern())
            return
        }
        if (networkError is NetworkError.Timeout) {
            val key = 1 - TextUtils.getOffsetBefore("", 0)
            Logger.log(tag + decodeString("", key).intern())
            val check = flowToggle + 41
            flowCounter = check % 128
            if (check % 2 != 0) {
                29 / 0
            }
            return
        }
        if (networkError is NetworkError.Server) {
            // lastIndexOf returns -1 when the empty string has no match, so key is 1.
            val key = -TextUtils.lastIndexOf("", '0', 0)
            val text = decodeString("", key).intern()
            // Server errors also append the HTTP status code, a space and the error message after
            // the decoded text.
            Logger.log(tag + text + networkError.httpStatusCode + " " + networkError.message)
            return
        }
        // A packed position of 0L is a group position, so the child index is -1 and key is 1.
        val key = -ExpandableListView.getPackedPositionChild(0L)
        Logger.log(decodeString("", key).intern())
    }

    // Decodes an obfuscated string literal through reflectively resolved helpers.
    private fun decodeString(encoded: String, key: Int): String {
        val toggle = decodeToggle + 27
        decodeCounter = toggle % 128
        val chars = encoded.toCharArray()
        val state = CipherState()
        // The first four chars of the prepared buffer are never rewritten and act as a repeating
        // key for every later position.
        val buffer = CipherState.prepareBuffer(keyMask xor 0xEBB2859162ED737FUL.toLong(), chars, key)

        // stage 1
        state.index = 4
        while (state.index < buffer.size) {
            val position = state.index
            state.offset = position - 4
            // For example, position 6 is mixed with buffer[2], because 6 % 4 is 2.
            val mixed = (buffer[position].code xor buffer[position % 4].code).toLong()
            val shift = (position - 4).toLong()
            val mask = keyMask
            val cache = ReflectionCache.methodCache
            val decodedChar: Char = try {
                // The method is resolved once and stored under a fixed key, so later positions and
                // later calls skip the reflective lookup.
                var method = cache[-275670213]
                if (method == null) {
                    val owner = ReflectionCache.resolveClass(
                        View.combineMeasuredStates(0, 0) + 47,
                        (TextUtils.indexOf("", '0', 0) + 1).toChar(),
                        756 - (android.os.Process.myPid() shr 22)
                    ) as Class<*>
                    val first: Short = 0
                    val second: Byte = 0
                    val longType = Long::class.javaPrimitiveType
                    method = owner.getMethod(lookupName(first, second, second), longType, longType, longType)
                    cache[-275670213] = method
                }
                (method as Method).invoke(null, mixed, shift, mask) as Char
            } catch (ex: Throwable) {
                // Method.invoke wraps exceptions thrown by the target, so the cause is rethrown to
                // surface the original failure.
                throw ex.cause ?: ex
            }
            buffer[position] = decodedChar

            try {
                var method = cache[-462791564]
                if (method == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val classKey = 55 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                    val classChar = (57449 - ExpandableListView.getPackedPositionType(0L)).toChar()
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = ReflectionCache.resolveClass(
                        classKey, classChar,
                        608 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                    ) as Class<*>
                    val first: Short = 1
                    val second = (first - 1).toByte()
                    // This helper takes two Object parameters and is given the same state twice;
                    // state.offset was set to position minus 4 just before.
                    method = owner.getMethod(lookupName(first, second, second), Any::class.java, Any::class.java)
                    cache[-462791564] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (ex: Throwable) {
                throw ex.cause ?: ex
            }
        }

        // stage 2
        val result = String(buffer, 4, buffer.size - 4)
        val check = decodeCounter + 95
        decodeToggle = check % 128
        if (check % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    // Builds a reflective member name from lookupBytes.
    private fun lookupName(first: Short, second: Byte, third: Byte): String {
        // With first 0 the starting value is 120, and with first 1 it is 117. A second of 0 gives
        // length 1, and a third of 0 gives offset 4.
        var value = 120 - first * 3
        val length = 1 - second * 4
        var offset = third * 4 + 4
        val source = lookupBytes
        val bytes = ByteArray(length)
        var pos: Int
        if (source == null) {
            // For example, with length 1 and offset 4, value becomes -3 and offset becomes 5.
            value = length + -offset
            offset++
            pos = 0
        } else {
            pos = 0
        }
        while (true) {
            bytes[pos] = value.toByte()
            // When length is 1, the loop returns after writing the first byte, and source is never
            // read.
            if (++pos == length) {
                // each byte becomes one char with a zero high byte
                return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
            }
            // Each later byte is the running value minus the next source byte.
            val next = source!![offset]
            offset++
            value += -next
        }
    }
}
