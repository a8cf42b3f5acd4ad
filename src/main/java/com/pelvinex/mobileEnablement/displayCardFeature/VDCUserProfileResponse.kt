/*
 * Wraps a user profile and gives it a toString whose leading text is built at run time rather than
 * from a literal. toString derives a length, an offset and a key from Android framework calls and
 * passes them to decode. decode fills a long array from encodedChars through two reflectively
 * found static methods, then narrows each long to a char. A third reflective method, called with
 * the shared DecodeState, is what moves the loop index forward, and every method found is kept in
 * MethodLookup.cache.
 */
package com.pelvinex.mobileEnablement.displayCardFeature

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.codec.runtime.DecodeState
import com.pelvinex.mobileEnablement.displayCardService.model.VDCUserProfile
import java.lang.reflect.Method
import unnamed.MethodLookup

public data class VDCUserProfileResponse(val userProfile: VDCUserProfile) {

    override fun toString(): String {
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // The sign of complexToFraction becomes -1, 0 or 1 and is added to 35; the zero complex
        // value passed here gives a fraction of 0 and so a length of 35.
        val length = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 35
        val offset = ViewConfiguration.getDoubleTapTimeout() shr 16
        val key = (-1 - MotionEvent.axisFromString("")).toChar()
        // intern returns the pooled copy of the decoded text; the profile's own toString and a
        // closing parenthesis follow it.
        return decode(length, offset, key).intern() + userProfile + ")"
    }

    private companion object {
        private val encodedChars = charArrayOf()
        /**
         * Passed unchanged to the mixing method for every character, together with the position
         * and the key.
         */
        private val cipherSeed = -6486272565230180901L

        // Decodes an obfuscated string literal through reflectively resolved helpers.
        private fun decode(length: Int, offset: Int, key: Char): String {
            val state = DecodeState()
            val values = LongArray(length)
            state.index = 0
            // Nothing in this loop body assigns state.index, so the loop advances only through the
            // reflective call made on state at the end of each pass.
            while (state.index < length) {
                val position = state.index
                val encoded = encodedChars[offset + position]
                val cache = MethodLookup.cache
                val transformed: Long = try {
                    // Looked up by a fixed int key; on a miss the class is resolved and the method
                    // is fetched by signature and stored, so later characters and later calls skip
                    // the lookup.
                    var method = cache.get(-1690177109)
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = (MethodLookup.resolveClass(
                            7 - (ViewConfiguration.getTouchSlop() shr 8),
                            View.combineMeasuredStates(0, 0).toChar(),
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache.put(-1690177109, method)
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps what the target throws in an InvocationTargetException;
                    // rethrowing the cause gives callers the original exception, and e itself is
                    // thrown when there is no cause.
                    throw e.cause ?: e
                }
                val mixed: Long = try {
                    var method = cache.get(-1213063272)
                    if (method == null) {
                        val longType = Long::class.javaPrimitiveType
                        method = (MethodLookup.resolveClass(
                            TextUtils.lastIndexOf("", '0') + 8,
                            Color.green(0).toChar(),
                            -1 - ImageFormat.getBitsPerPixel(0)
                        ) as Class<*>).getMethod("", longType, longType, longType, Int::class.javaPrimitiveType)
                        cache.put(-1213063272, method)
                    }
                    (method as Method).invoke(null, transformed, state.index.toLong(), cipherSeed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // position was read before the index-moving call below, so the value lands in the
                // slot of the character just processed.
                values[position] = mixed
                try {
                    var method = cache.get(1080175385)
                    if (method == null) {
                        method = (MethodLookup.resolveClass(
                            Gravity.getAbsoluteGravity(0, 0) + 7,
                            TextUtils.getCapsMode("", 0, 0).toChar(),
                            Drawable.resolveOpacity(0, 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(1080175385, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                // Only the low 16 bits of each long survive, because toInt drops the high 32 and
                // toChar the next 16: 0x10041 becomes 'A'.
                chars[position] = values[position].toInt().toChar()
                try {
                    val cache = MethodLookup.cache
                    // Uses the same cache key as the first pass, so after a non-empty first pass
                    // the method is already stored and the resolve branch is skipped.
                    var method = cache.get(1080175385)
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        method = (MethodLookup.resolveClass(
                            View.getDefaultSize(0, 0) + 7,
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                            -1 - android.os.Process.getGidForName("")
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(1080175385, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars)
        }
    }
}
