/*
 * Holds a token response that Gson fills through the serialized names and that can be passed on as
 * a Java Serializable. appInstanceId and toString both build their label text by calling decrypt
 * with integer lengths, which come from Android calls that return fixed values for their
 * arguments. decrypt works on two chars at a time over sixteen rounds. Each round calls a mixing
 * method found by reflection and cached in ReflectionCache. A second cached method then moves the
 * shared CharCursor2 to the next pair. decodeMethodName supplies the names of both reflected
 * methods.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor2
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.io.Serializable
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * As a data class with Array properties, the generated equals and hashCode compare subjects and
 * subjectAuthStatus by reference, not by content.
 */
data class DeviceAuthenticationDetails(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("token_type")
    val tokenType: String,
    @SerializedName("expires_in")
    var expiresIn: Long = 0,
    val subjects: Array<DeviceSubject>? = null,
    @SerializedName("subject_auth_status")
    val subjectAuthStatus: Array<String>,
    @SerializedName("subject_id")
    val subjectId: String,
    @SerializedName("auth_data")
    val authData: DmsAuthData
) : Serializable {

    /**
     * Recomputed on every read; gives the subjectId of the first subject whose subjectEntity
     * equals the decoded key, or "" when subjects is null or nothing matches.
     */
    val appInstanceId: String
        get() = subjects?.find {
            // getPackedPositionType(0L) returns the group type, 0, so the requested length is 12.
            it.subjectEntity == decrypt("", 12 - ExpandableListView.getPackedPositionType(0L)).intern()
        }?.subjectId ?: ""

    override fun toString(): String {
        // contentToString is used because arrays do not override toString; on a null subjects
        // array it yields "null". The label lengths come from library calls, such as Color.blue(0)
        // being 0, which gives 11.
        return decrypt("", (ViewConfiguration.getTouchSlop() shr 8) + 40).intern() + accessToken +
            decrypt("", View.resolveSize(0, 0) + 12).intern() + tokenType +
            decrypt("", 11 - ImageFormat.getBitsPerPixel(0)).intern() + expiresIn +
            decrypt("", Color.blue(0) + 11).intern() + subjects.contentToString() +
            decrypt("", 20 - Color.green(0)).intern() + subjectAuthStatus.contentToString() +
            decrypt("", 12 - (ViewConfiguration.getFadingEdgeLength() shr 16)).intern() + subjectId +
            decrypt("", 11 - View.resolveSize(0, 0)).intern() + authData + ""
    }

    companion object {
        @JvmField
        val methodNameBytes: ByteArray? = byteArrayOf()

        @JvmField
        val methodNameSeed: Int = 230

        private val secondMixKey: Char = '\u5642'
        private val firstShiftKey: Char = '\u1710'
        private val firstMixKey: Char = '\ud1e9'
        private val secondShiftKey: Char = '\ucf49'

        // Rethrows the underlying cause of a failed reflective call when there is one.
        private inline fun <T> rethrowingCause(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Unwraps the exception from Method.invoke so callers see the mixing method's own
                // failure rather than the reflective wrapper.
                throw e.cause ?: e
            }

        // Decodes an obfuscated string: each pair of chars goes through 16 rounds of a
        // reflectively resolved mixing function, then the first `length` chars are kept.
        private fun decrypt(encoded: String, length: Int): String {
            // Each pass reads source[position] and source[position + 1], so encoded is expected to
            // have an even length.
            val source = encoded.toCharArray()
            val cursor = CharCursor2()
            val output = CharArray(source.size)
            cursor.position = 0
            val block = CharArray(2)
            while (cursor.position < source.size) {
                var position = cursor.position
                block[0] = source[position]
                position++
                block[1] = source[position]
                // sum starts at 58224 and drops by 40503 each round, so it is 17721 after the
                // first round; Int overflow wraps it silently across the sixteen rounds.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // The key is XORed with a long constant, and only its low 16 bits are kept
                    // before it is added to the left char shifted left by 4.
                    val firstMixed = (left.code + sum) xor
                        ((left.code shl 4) + ((firstShiftKey.code.toLong() xor 0x5c25d799d99e3600L).toInt() and 0xFFFF))
                    val firstShifted = left.code ushr 5
                    // The mixed right char comes from a static method taking four Ints. It is
                    // looked up once by name and cached under key 2028283938.
                    val newRight = rethrowingCause {
                        var method = ReflectionCache.cache[2028283938]
                        if (method == null) {
                            val uptime = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.resolveClass(
                                TextUtils.lastIndexOf("", '0') + 56,
                                (uptime.sign + 57448).toChar(),
                                TextUtils.getOffsetBefore("", 0) + 608
                            ) as Class<*>
                            method = owner.getMethod(
                                decodeMethodName(0, 0, 1),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.cache[2028283938] = method
                        }
                        (method as Method).invoke(null, right.code, firstMixed, firstShifted, firstMixKey.code) as Char
                    }
                    // The right half is updated before the second half-round, so the left-side
                    // mixing uses the new right char.
                    block[1] = newRight
                    val currentLeft = block[0]
                    val secondMixed = (newRight.code + sum) xor
                        ((newRight.code shl 4) + ((secondShiftKey.code.toLong() xor 0x5c25d799d99e3600L).toInt() and 0xFFFF))
                    val secondShifted = newRight.code ushr 5
                    val newLeft = rethrowingCause {
                        // Uses the same cache key and parameter types as the first lookup, so both
                        // half-rounds share one Method.
                        var method = ReflectionCache.cache[2028283938]
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                Color.argb(0, 0, 0, 0) + 55,
                                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 57449).toChar(),
                                608 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                            ) as Class<*>
                            method = owner.getMethod(
                                decodeMethodName(0, 0, 1),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.cache[2028283938] = method
                        }
                        (method as Method).invoke(null, currentLeft.code, secondMixed, secondShifted, secondMixKey.code) as Char
                    }
                    block[0] = newLeft
                    sum -= 40503
                }
                // The decoded pair is written at the cursor position it was read from, before the
                // cursor advances; output keeps the same indexing as source.
                val outputPosition = cursor.position
                output[outputPosition] = block[0]
                output[outputPosition + 1] = block[1]
                // Advances the cursor to the next pair.
                rethrowingCause {
                    // The loop ends only when this reflected call moves cursor.position forward;
                    // the same cursor object is passed as both arguments.
                    var method = ReflectionCache.cache[-966739981]
                    if (method == null) {
                        val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.resolveClass(
                            47 - (KeyEvent.getMaxKeyCode() shr 16),
                            (packedGroup.sign + 26299).toChar(),
                            TextUtils.lastIndexOf("", '0') + 1754
                        ) as Class<*>
                        method = owner.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                        ReflectionCache.cache[-966739981] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                }
            }
            // Only the first length chars are kept, so length must not be more than the decoded
            // size.
            return String(output, 0, length)
        }

        // Rebuilds a reflective method name from the encoded byte table.
        private fun decodeMethodName(offsetBase: Int, indexBase: Int, valueBase: Byte): String {
            // value starts at 69 minus twice valueBase; later bytes are formed by subtracting each
            // next table byte from the running value.
            var value = 69 - valueBase * 2
            val doubledOffset = offsetBase * 2
            var sourceIndex = 4 - indexBase * 2
            val source = methodNameBytes
            // With offsetBase 0, result holds one byte and lastIndex is 0, so the loop writes once
            // and returns before reading the table.
            val result = ByteArray(1 - doubledOffset)
            val lastIndex = 0 - doubledOffset
            var index = 0
            if (source == null) {
                sourceIndex++
                value = lastIndex + -value
            }
            while (true) {
                result[index] = value.toByte()
                if (index == lastIndex) {
                    // Each byte is masked with 0xFF and widened to a char, so the name is read as
                    // unsigned Latin-1 rather than decoded as UTF-8.
                    return String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
                }
                index++
                val next = source!![sourceIndex]
                sourceIndex++
                value += -next
            }
        }
    }
}
