/*
 * Produces GENERIC_ERROR_DESCRIPTION once, when the companion object is initialised, by decoding
 * encodedChars into a String and interning it. decodeConstant runs two passes over one shared
 * DecodeState: the first turns each encoded char into a Long through two reflectively loaded
 * static methods and hands the state to a third, and the second narrows each Long to a Char. Each
 * reflected Method is resolved once and kept in ReflectionHelper.methodCache under a fixed integer
 * key. The counter fields steer branch choice and take no part in the decoded text.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.pushProvisioning.decoder.DecodeState
import java.lang.reflect.Method

internal class VPConstants {

    companion object {
        // Opaque counters used only for branch selection
        private var loopSeed: Int = 0
        private var loopState: Int = 1
        private var initSeed: Int = 1
        private var initState: Int = 0

        /**
         * lateinit: initDecodeTable must assign it before decodeConstant reads it, or the read
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var encodedChars: CharArray

        private var decodeKey: Long = 0L

        @JvmField
        val GENERIC_ERROR_DESCRIPTION: String

        init {
            // Must run first, because decodeConstant below reads encodedChars and decodeKey.
            initDecodeTable()
            // seedChar reaches the decoder only as its code, the last argument of the second
            // reflective call.
            val seedChar = (40881 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
            // length sets how many entries both passes fill and the length of the resulting
            // string.
            val length = 82 - View.MeasureSpec.getSize(0)
            // offset shifts every read of encodedChars, which therefore needs at least offset +
            // length entries.
            val offset = ViewConfiguration.getScrollFriction().compareTo(0f) - 1
            val decoded = arrayOfNulls<Any>(1)
            decodeConstant(seedChar, length, offset, decoded)
            GENERIC_ERROR_DESCRIPTION = (decoded[0] as String).intern()
            // initSeed is still 1 here, so initStep is 78, initState becomes 78, and the even
            // value skips the throw.
            val initStep = initSeed + 77
            initState = initStep % 128
            if (initStep % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Sets the two inputs that decodeConstant depends on; only init calls it.
         */
        private fun initDecodeTable() {
            encodedChars = charArrayOf()
            decodeKey = -7611677413828699582L
        }

        /**
         * Fills values[0] with a String of exactly length chars, so values needs at least one
         * slot. Every position uses the same three cached methods, in the same order.
         */
        private fun decodeConstant(seedChar: Char, length: Int, offset: Int, values: Array<Any?>) {
            val decodeState = DecodeState()
            val decodeValues = LongArray(length)
            decodeState.index = 0
            // The body never increments decodeState.index itself; the loop can end only if the
            // third call, which receives decodeState, advances it.
            while (decodeState.index < length) {
                // position is captured first so the result is stored at this round's slot even if
                // the index changes later in the round.
                val position = decodeState.index
                // loopSeed is never reassigned, so step is always 81, loopState becomes 81 and the
                // odd value selects the else branch; both branches make the same calls and differ
                // only in how they compute loadClass's arguments.
                val step = loopSeed + 81
                loopState = step % 128
                if (step % 2 == 0) {
                    val encoded = encodedChars[offset + position]
                    val methodCache = ReflectionHelper.methodCache
                    val charValue = try {
                        // Resolved once and cached under this key; the other branch reads the same
                        // key, so either branch's lookup serves both.
                        var method = methodCache[-373993641]
                        if (method == null) {
                            method = (ReflectionHelper.loadClass(
                                Color.argb(0, 0, 0, 0),
                                ((ViewConfiguration.getTouchSlop() shr 8) + 41506).toChar(),
                                50 - KeyEvent.getDeadChar(0, 0)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            methodCache[-373993641] = method
                        }
                        (method as Method).invoke(null, encoded.code) as Long
                    } catch (t: Throwable) {
                        // Method.invoke wraps the target's exception in InvocationTargetException;
                        // rethrowing the cause surfaces the original, and a throwable with no
                        // cause is rethrown as is.
                        throw t.cause ?: t
                    }
                    // Widened to Long to fit the method's Long, Long, Long, Int parameters,
                    // alongside charValue, decodeKey and seedChar.code.
                    val index = decodeState.index.toLong()
                    val key = decodeKey
                    val decodedValue = try {
                        var method = methodCache[-1491767186]
                        if (method == null) {
                            val alpha = Color.alpha(0)
                            val classChar = (ImageFormat.getBitsPerPixel(0) + 41507).toChar()
                            val pointLength = PointF.length(0.0f, 0.0f)
                            method = (ReflectionHelper.loadClass(
                                alpha,
                                classChar,
                                pointLength.compareTo(0.0f) + 50
                            ) as Class<*>).getMethod(
                                "",
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methodCache[-1491767186] = method
                        }
                        (method as Method).invoke(null, charValue, index, key, seedChar.code) as Long
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    decodeValues[position] = decodedValue
                    // Called with decodeState as both arguments; it is the only step in this round
                    // that can change decodeState.index.
                    try {
                        var method = methodCache[437692912]
                        if (method == null) {
                            val deadChar = KeyEvent.getDeadChar(0, 0)
                            val complexValue = TypedValue.complexToFloat(0)
                            method = (ReflectionHelper.loadClass(
                                deadChar,
                                (complexValue.compareTo(0.0f) + 41506).toChar(),
                                49 - TextUtils.lastIndexOf("", '0', 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methodCache[437692912] = method
                        }
                        (method as Method).invoke(null, decodeState, decodeState)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                } else {
                    val encoded = encodedChars[offset + position]
                    val methodCache = ReflectionHelper.methodCache
                    val charValue = try {
                        var method = methodCache[-373993641]
                        if (method == null) {
                            method = (ReflectionHelper.loadClass(
                                ViewConfiguration.getWindowTouchSlop() shr 8,
                                (TextUtils.indexOf("", "", 0, 0) + 41506).toChar(),
                                49 - TextUtils.indexOf("", '0', 0, 0)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            methodCache[-373993641] = method
                        }
                        (method as Method).invoke(null, encoded.code) as Long
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    val index = decodeState.index.toLong()
                    val key = decodeKey
                    val decodedValue = try {
                        var method = methodCache[-1491767186]
                        if (method == null) {
                            val first = TextUtils.indexOf("", '0', 0, 0) + 1
                            val classChar = (KeyEvent.normalizeMetaState(0) + 41506).toChar()
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            method = (ReflectionHelper.loadClass(
                                first,
                                classChar,
                                timeout.compareTo(0L) + 49
                            ) as Class<*>).getMethod(
                                "",
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methodCache[-1491767186] = method
                        }
                        (method as Method).invoke(null, charValue, index, key, seedChar.code) as Long
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    decodeValues[position] = decodedValue
                    try {
                        var method = methodCache[437692912]
                        if (method == null) {
                            val first = TextUtils.indexOf("", '0', 0, 0) + 1
                            val complexValue = TypedValue.complexToFloat(0)
                            method = (ReflectionHelper.loadClass(
                                first,
                                (41506 - complexValue.compareTo(0.0f)).toChar(),
                                TextUtils.indexOf("", "", 0) + 50
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methodCache[437692912] = method
                        }
                        (method as Method).invoke(null, decodeState, decodeState)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
            }
            // Second pass: toInt().toChar() keeps the low 16 bits of each Long, so 0x10041 becomes
            // 'A'.
            val decodedChars = CharArray(length)
            // Reset because the first pass leaves the index at length or beyond.
            decodeState.index = 0
            // Same counter as in the first pass: outerStep is 61 and loopState becomes 61; no
            // branch depends on it.
            val outerStep = loopSeed + 61
            loopState = outerStep % 128
            while (decodeState.index < length) {
                val innerStep = loopSeed + 61
                loopState = innerStep % 128
                decodedChars[decodeState.index] = decodeValues[decodeState.index].toInt().toChar()
                val methodCache = ReflectionHelper.methodCache
                try {
                    var method = methodCache[437692912]
                    if (method == null) {
                        method = (ReflectionHelper.loadClass(
                            TextUtils.getOffsetBefore("", 0),
                            (41506 - View.resolveSize(0, 0)).toChar(),
                            50 - TextUtils.getOffsetBefore("", 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache[437692912] = method
                    }
                    (method as Method).invoke(null, decodeState, decodeState)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // String(CharArray) copies the chars, so later changes to decodedChars would not reach
            // the result.
            values[0] = String(decodedChars)
        }
    }
}
