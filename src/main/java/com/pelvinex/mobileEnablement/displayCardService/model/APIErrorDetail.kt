/*
 * Holds the fields of an API error response as a serializable value type with hand-written
 * equality, hashing and text form. toString builds its text by joining each field with a label
 * string that decodeString in the companion object produces at run time. decodeString first passes
 * its input through StringDecodeState.transform. It then rewrites each character from index 4
 * onward through two helper methods that are found by reflection and cached in MethodLookup.cache.
 * It hands back the text after the first four characters through a one-element array.
 */
package com.pelvinex.mobileEnablement.displayCardService.model

import android.graphics.PointF
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.decoder.strings.StringDecodeState
import java.io.Serializable
import java.lang.reflect.Method
import unnamed.MethodLookup

data class APIErrorDetail(
    val httpStatus: String,
    val message: String,
    val reason: String?,
    val correlationId: String,
    val requestId: String,
    val errorMessages: List<ErrorMessage>?
) : Serializable {

    /**
     * Each label is read from a one-element array that decodeString fills, then interned. The
     * second argument differs per label and is computed from platform calls.
     */
    override fun toString(): String {
        return (arrayOfNulls<Any?>(1).also {
            decodeString(
                "",
                1 - PointF.length(0.0f, 0.0f).let { length -> if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1 },
                it
            )
        }[0] as String).intern() + httpStatus + (arrayOfNulls<Any?>(1).also {
            decodeString("", 1 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), it)
        }[0] as String).intern() + message + (arrayOfNulls<Any?>(1).also {
            // Kotlin string concatenation writes a null reason as the text null, and a null
            // errorMessages list later in the chain is written the same way.
            decodeString("", -KeyEvent.getModifierMetaStateMask().toByte(), it)
        }[0] as String).intern() + reason + (arrayOfNulls<Any?>(1).also {
            decodeString("", (android.os.Process.myPid() shr 22) + 1, it)
        }[0] as String).intern() + correlationId + (arrayOfNulls<Any?>(1).also {
            decodeString("", 1 - (android.os.Process.myPid() shr 22), it)
        }[0] as String).intern() + requestId + (arrayOfNulls<Any?>(1).also {
            decodeString("", 1 - TextUtils.getCapsMode("", 0, 0), it)
        }[0] as String).intern() + errorMessages + ""
    }

    /**
     * Equality covers all six fields. The nullable reason and errorMessages count as equal when
     * both are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is APIErrorDetail) return false
        if (httpStatus != other.httpStatus) return false
        if (message != other.message) return false
        if (reason != other.reason) return false
        if (correlationId != other.correlationId) return false
        if (requestId != other.requestId) return false
        if (errorMessages != other.errorMessages) return false
        return true
    }

    /**
     * Fields are combined with the usual multiply-by-31 scheme, and null fields add 0, so objects
     * that are equal under equals get the same hash.
     */
    override fun hashCode(): Int {
        var result = httpStatus.hashCode()
        result =
            31 * result + message.hashCode()
        result = 31 * result + (reason?.hashCode() ?: 0)
        result =
            31 * result + correlationId.hashCode()
        result = 31 * result + requestId.hashCode()
        result = 31 * result + (errorMessages?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * This key is XORed with a constant before it goes to transform, and it is passed
         * unchanged to the character helper. It is never reassigned in this class.
         */
        private var cipherKey: Long = -2678868105498725386L

        // Decodes an obfuscated string into objArr[0], using helper methods resolved by reflection and cached.
        private fun decodeString(encoded: String?, i: Int, objArr: Array<Any?>) {
            // A null input is cast to a null CharArray, so transform receives null.
            val charArray: CharArray? =
                if (encoded == null) encoded as CharArray? else encoded.toCharArray()
            val stringDecodeState = StringDecodeState()
            val decodeBytes: CharArray =
                StringDecodeState.transform(cipherKey xor 0x83380f9e4024c50dUL.toLong(), charArray, i)
            // Characters 0 to 3 act as a header. Decoding starts at index 4, and each later
            // character is XORed with header character index % 4, so index 9 is mixed with index
            // 1.
            stringDecodeState.index = 4
            while (stringDecodeState.index < decodeBytes.size) {
                val index = stringDecodeState.index
                stringDecodeState.position = index - 4
                val mixed = (decodeBytes[index].code xor decodeBytes[index % 4].code).toLong()
                val position = stringDecodeState.position.toLong()
                val cache = MethodLookup.cache
                decodeBytes[index] = try {
                    // The helper is resolved once and stored under a fixed cache key, so later
                    // calls skip class loading and reflection.
                    var charMethod = cache[1712325043]
                    if (charMethod == null) {
                        val helperClass = MethodLookup.loadClass(
                            TextUtils.indexOf("", "", 0) + 7,
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                            TextUtils.indexOf("", '0') + 1
                        ) as Class<*>
                        charMethod = helperClass.getMethod(
                            "",
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE
                        )
                        cache[1712325043] = charMethod
                    }
                    (charMethod as Method).invoke(null, mixed, position, cipherKey) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException, so rethrowing the
                    // cause brings out the helper's own exception.
                    throw e.cause ?: e
                }
                try {
                    // This helper receives the state object twice. It is the only step that can
                    // change state.index, so the loop relies on it to end.
                    var stepMethod = cache[-2126425068]
                    if (stepMethod == null) {
                        stepMethod = (MethodLookup.loadClass(
                            6 - TextUtils.lastIndexOf("", '0', 0),
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            View.combineMeasuredStates(0, 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-2126425068] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, stringDecodeState, stringDecodeState)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The four header characters are dropped. The result goes out through objArr[0]
            // because the method returns nothing.
            objArr[0] = String(decodeBytes, 4, decodeBytes.size - 4)
        }
    }
}
