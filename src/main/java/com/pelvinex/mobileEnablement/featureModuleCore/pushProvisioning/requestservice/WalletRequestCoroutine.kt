/*
 * Logs an analytics event naming the wallet for the service's walletCode, then switches to the
 * main dispatcher so TokenResultCoroutine can hand the token details to the callback. The event
 * name is rebuilt at run time by EncodedStrings. It turns a slice of a private char table into
 * text through three helper methods looked up by reflection and kept in
 * ReflectionCache.methodCache. The steps run in order (decode, track, deliver), so an exception in
 * decoding or tracking means the callback never receives the result.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.WalletCodeMapper
import com.pelvinex.mobileEnablement.pushProvisioning.codec.DecodeState
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.TokenDetailsList
import java.lang.reflect.Method
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class WalletRequestCoroutine(
    private val outer: TokenDetailsRequestService,
    private val request: TokenDetailsList,
) {
    /**
     * Everything before withContext runs on the caller's dispatcher; only delivery moves to the
     * main thread.
     */
    suspend fun run() {
        // The three decode arguments come from platform calls, not literals; intern returns the
        // pooled instance of the decoded name.
        val eventName = EncodedStrings.decode(
            KeyEvent.getDeadChar(0, 0).toChar(),
            KeyEvent.getModifierMetaStateMask().toByte() + 19,
            KeyEvent.keyCodeFromString(""),
        ).intern()
        // walletCode must be set before run; when it is not this throws, and the result is never
        // delivered.
        AnalyticsReporter.trackLog(eventName, WalletCodeMapper.toWalletName(outer.walletCode))
        // An exception thrown inside the Main block, such as the one for a missing callback,
        // propagates back out of run.
        withContext(Dispatchers.Main) { TokenResultCoroutine(outer, request).run() }
    }
}

/**
 * Holds the encoded table and the routine that maps a slice of it back to text; callers choose the
 * slice by offset and length.
 */
private object EncodedStrings {
    /**
     * Passed unchanged to helper q for every character.
     */
    private const val KEY = 3704350640951877823L
    private val encoded = charArrayOf(
        '\u6045', '\u60d6', '\u6116', '\u625f', '\u62f1', '\u63f3', '\u6422', '\u6498',
        '\u65dc', '\u6601', '\u6735', '\u67bf', '\u68e4', '\u6943', '\u699c', '\u6aca', '\u6b05', '\u6c6c',
        '\u606a', '\u60de', '\u6109', '\u6247', '\u62f1', '\u63f3', '\u6422', '\u64d3', '\u659e', '\u661d',
        '\u6770', '\u67a8', '\u68f4', '\u695a', '\u6998', '\u6a84', '\u6b49', '\u6c7d', '\u6ca0', '\u6ded',
        '\u6e5e', '\u6e95', '\u6fc8', '\u7073', '\u713e', '\u71a6', '\u721b', '\u734d', '\u738e', '\u74fc',
        '\u7538', '\u7624', '\u76e9', '\u7708', '\u784c', '\u789f', '\u79f9', '\u7a67', '\u7b6e', '\u7bdc',
        '\u7c0b', '\u7d40', '\u7da0', '\u7eef', '\u7f28', '\u7f99', '\u40d8'
    )

    /** Decodes [length] chars of the table starting at [offset], using reflectively loaded helpers. */
    fun decode(key: Char, length: Int, offset: Int): String {
        // Helper t receives this state twice per character. Neither loop changes state.position
        // itself, so each loop ends only if t advances it.
        val state = DecodeState()
        // A negative length fails here with NegativeArraySizeException. A zero length skips both
        // loops and returns an empty string.
        val values = LongArray(length)
        state.position = 0
        while (state.position < length) {
            val index = state.position
            // offset + index must stay inside encoded, or this throws
            // ArrayIndexOutOfBoundsException.
            val encodedChar = encoded[offset + index]
            val mixed = try {
                val cache = ReflectionCache.methodCache
                // Lookups are cached under an int key, so resolveClass and getMethod run only on
                // the first miss.
                var method = cache[-373993641]
                if (method == null) {
                    val zeroLength = PointF.length(0.0f, 0.0f)
                    method = (ReflectionCache.resolveClass(
                        if (zeroLength > 0.0f) 1 else if (zeroLength == 0.0f) 0 else -1,
                        (View.MeasureSpec.makeMeasureSpec(0, 0) + 41506).toChar(),
                        -16777166 - Color.rgb(0, 0, 0),
                    ) as Class<*>).getMethod("r", Int::class.javaPrimitiveType)
                    cache[-373993641] = method
                }
                (method as Method).invoke(null, encodedChar.code) as Long
            } catch (e: Throwable) {
                // Reflection wraps a helper's own exception in InvocationTargetException;
                // rethrowing the cause gives callers the original exception.
                throw e.cause ?: e
            }
            val position = state.position.toLong()
            val scrambled = try {
                val cache = ReflectionCache.methodCache
                var method = cache[-1491767186]
                if (method == null) {
                    val helperClass = ReflectionCache.resolveClass(
                        AndroidCharacter.getMirror('0').code - 48,
                        (41506 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                        49 - ExpandableListView.getPackedPositionChild(0L),
                    ) as Class<*>
                    // q takes r's result, the character's position as a long, KEY and the key
                    // char's code, in that order.
                    method = helperClass.getMethod(
                        "q",
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    )
                    cache[-1491767186] = method
                }
                (method as Method).invoke(null, mixed, position, KEY, key.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The result is stored by index before t runs, so any change t makes to state cannot
            // shift where it lands.
            values[index] = scrambled
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[437692912]
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    method = (ReflectionCache.resolveClass(
                        TextUtils.indexOf("", '0', 0, 0) + 1,
                        (41506 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                        (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 49,
                    ) as Class<*>).getMethod("t", Any::class.java, Any::class.java)
                    cache[437692912] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val chars = CharArray(length)
        // The second pass needs this reset because the first loop leaves position at or past
        // length.
        state.position = 0
        while (state.position < length) {
            val index = state.position
            // toInt then toChar keeps the low 16 bits; for example 0x12345 becomes the char
            // 0x2345.
            chars[index] = values[index].toInt().toChar()
            try {
                val cache = ReflectionCache.methodCache
                // This shares key 437692912 with the first loop, so for a positive length the
                // method is normally already cached and this branch is skipped.
                var method = cache[437692912]
                if (method == null) {
                    method = (ReflectionCache.resolveClass(
                        View.combineMeasuredStates(0, 0),
                        (41506 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                        50 - (ViewConfiguration.getTapTimeout() shr 16),
                    ) as Class<*>).getMethod("t", Any::class.java, Any::class.java)
                    cache[437692912] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(chars)
    }
}
