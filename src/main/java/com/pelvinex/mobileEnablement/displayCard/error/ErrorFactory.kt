/*
 * Builds VICError values that carry a shared message and an optional NetworkError. setMessage must
 * run before either create method, because reading the lateinit message earlier throws
 * UninitializedPropertyAccessException. The failure path maps two API error kinds to matching
 * NetworkError variants and turns every other kind into a 500 Server error whose body is produced
 * by decode. Decode takes an array from CipherState.prepare, treats its first four characters as a
 * prefix, and rebuilds each later character through one reflectively cached method, then passes
 * the cipher state to a second cached method.
 */
package com.pelvinex.mobileEnablement.displayCard.error

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cache.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.inAppCore.VICError
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import java.lang.reflect.Method

object ErrorFactory {
    // Table used to build the names of the reflective decoder methods
    private val nameTable: ByteArray? = byteArrayOf()

    // Key for the encoded string constants of this object
    private val cipherKey: Long = -4693637374016188628L

    /**
     * One message is shared by all callers, and every later error uses whatever value setMessage
     * stored last.
     */
    private lateinit var message: String
    fun setMessage(message: String) {
        this.message = message
    }

    fun createFailureError(type: VICErrorType, errorType: StringDecoder): VICError {
        return VICError(type, message, toNetworkError(errorType))
    }

    fun createError(type: VICErrorType, networkError: NetworkError? = null): VICError {
        return VICError(type, message, networkError)
    }

    // Maps an API error to the NetworkError type carried by VICError
    private fun toNetworkError(errorType: StringDecoder): NetworkError {

        // Only NoNetworkError and TimeoutError get their own variants, so any other subtype falls
        // through to a 500 with empty headers.
        return when {
            errorType is StringDecoder.NoNetworkError -> {
                NetworkError.NoNetwork()
            }
            errorType is StringDecoder.TimeoutError -> {
                NetworkError.Timeout()
            }
            else -> {
                val headers = Headers.Builder().build()
                val body = decode("", 1 - ExpandableListView.getPackedPositionGroup(0L)).intern()
                NetworkError.Server(500, headers, body)
            }
        }
    }

    // Decodes an encoded string constant, one character at a time, through reflectively resolved helpers
    @Suppress("DEPRECATION")
    private fun decode(encoded: String, offset: Int): String {
        val chars = CipherState.prepare(cipherKey xor -0x144d7a6e9d128c81L, encoded.toCharArray(), offset)
        val state = CipherState()
        state.position = 4
        // state.position is not advanced in this loop body; the loop ends only through the second
        // reflective call, which receives state.
        while (state.position < chars.size) {
            val index = state.position
            val relative = index - 4
            state.offset = relative
            // index % 4 cycles through the four prefix characters: index 4 uses 0, index 7 uses 3,
            // and index 8 wraps back to 0.
            val mixed = (chars[index].code xor chars[index % 4].code).toLong()
            val methods = ReflectionCache.methods
            chars[index] = try {
                var method = methods[-275670213]
                if (method == null) {
                    val klass = ReflectionCache.resolveClass(
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 47,
                        (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                        756 - (ViewConfiguration.getScrollBarSize() shr 8)
                    ) as Class<*>
                    val longType = Long::class.javaPrimitiveType
                    method = klass.getMethod(methodName(0, 0, 0), longType, longType, longType)
                    methods[-275670213] = method
                }
                (method as Method).invoke(null, mixed, relative.toLong(), cipherKey) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            try {
                var method = methods[-462791564]
                if (method == null) {
                    val klass = ReflectionCache.resolveClass(
                        55 - Color.argb(0, 0, 0, 0),
                        (57449 - TextUtils.getOffsetAfter("", 0)).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 608
                    ) as Class<*>
                    method = klass.getMethod(methodName(1, 0, 0), Any::class.java, Any::class.java)
                    methods[-462791564] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Drops the four-character prefix, so an array of exactly four characters yields an empty
        // string.
        return String(chars, 4, chars.size - 4)
    }

    // Builds a reflective method name from the name table
    private fun methodName(seed: Int, start: Int, last: Int): String {
        // The name is last times four plus one bytes long, and its first byte is 120 minus three
        // times seed; both calls here pass last 0, so they get one byte and never read the table.
        var value = 120 - seed * 3
        val end = last * 4
        var position = start * 4 + 4
        val data = nameTable
        val out = ByteArray(end + 1)
        var index = -1
        // With no table, the first byte is raised by end and reading starts one entry later.
        if (data == null) {
            value += end
            position++
        }
        while (true) {
            index++
            out[index] = value.toByte()
            if (index == end) {
                return String(out, Charsets.ISO_8859_1)
            }
            // Each further byte adds the next table entry to the previous byte value.
            value += data!![position]
            position++
        }
    }
}
