/*
 * Reports a payload error to analytics and then to the token failure flow. runCoroutine maps the
 * PlugError with ErrorMapper.mapPayloadError, gets an operation name from the private decodeString
 * helper, and sends that name with the mapped code, description and wallet name to
 * AnalyticsReporter.trackFailure. It then switches to Dispatchers.Main to run
 * TokenFailureCoroutine with the same mapped error. decodeString returns its text through a
 * one-element array; it remaps charTable and gets an int mask through reflected methods, then
 * builds the text from byte, char or int input read back to front.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.WalletCodeMapper
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.DecodeState4
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.PlugError
import java.lang.reflect.Method
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ReportErrorCoroutine(private val request: PlugError, private val service: TokenDetailsRequestService) {
    suspend fun runCoroutine(scope: CoroutineScope) {
        val c =
            ErrorMapper.mapPayloadError(request)
        // decodeString writes its output into s[0] instead of returning it, so a one-slot array is
        // passed in.
        val s = arrayOfNulls<Any>(1)
        decodeString(null, View.resolveSizeAndState(0, 0, 0) + 127, null, "", s)
        // s[0] is set on each completing path of decodeString, so the cast holds unless that call
        // throws; intern returns the pooled instance of the name.
        val operationName = (s[0] as String).intern()
        val errorCode = c.code
        val errorDescription = c.description
        val walletName = WalletCodeMapper.toWalletName(service.walletCode)
        AnalyticsReporter.trackFailure(operationName, errorCode, errorDescription, walletName)
        // trackFailure runs on the caller's dispatcher, while TokenFailureCoroutine.run runs on
        // the main dispatcher; runCoroutine suspends until it finishes.
        withContext(Dispatchers.Main) {
            TokenFailureCoroutine(service, c).run()
        }
    }

    companion object {
        /**
         * Lookup table indexed during decoding; when it is non-null, decodeString remaps every
         * entry before use and never changes this field.
         */
        private val charTable: CharArray? = charArrayOf()
        /**
         * Passed to a reflected method whose int result is subtracted from every looked-up char
         * code.
         */
        private val seed = 2063073086
        /**
         * Branch selectors: the byte path is tried first, then the char path, and the int-array
         * path runs only when both are false.
         */
        private val decodeBytes = true
        private val decodeChars = true

        /**
         * Decodes an obfuscated string constant and stores it in result[0].
         */
        private fun decodeString(encodedInts: IntArray?, offset: Int, encodedChars: String?, encodedBytes: String?, result: Array<Any?>) {
            val byteData = encodedBytes?.toByteArray(Charset.forName(""))
            val charData = encodedChars?.toCharArray()
            // Holds length and index for the decode loops; the byte and char loops share it with a
            // reflected step method.
            val state = DecodeState4()
            var table = charTable
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                var index = 0
                while (index < length) {
                    val args = arrayOf<Any?>(table[index].code)
                    val value = try {
                        // Methods are cached in ReflectionCache.methods by integer key; on a miss,
                        // the class comes from ReflectionCache.loadClass with arguments computed
                        // at runtime, is resolved by getMethod, and is stored so later calls reuse
                        // it.
                        var method = ReflectionCache.methods[-373755313]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                ViewConfiguration.getMaximumDrawingCacheSize() shr 24,
                                ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 41506).toChar(),
                                ((Process.getThreadPriority(0) + 20) shr 6) + 50
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(-373755313, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (ex: Throwable) {
                        // Reflection wraps exceptions thrown by the target in
                        // InvocationTargetException; rethrowing the cause surfaces the underlying
                        // exception to the caller.
                        throw ex.cause ?: ex
                    }
                    mapped[index] = value
                    index++
                }
                // Later lookups use this remapped copy rather than charTable.
                table = mapped
            }
            // The mask comes from invoking a reflected int method with seed, cached under its own
            // key in the same way as the table remap.
            val mask = try {
                val args = arrayOf<Any?>(seed)
                var method = ReflectionCache.methods[-375453400]
                if (method == null) {
                    val first = TextUtils.indexOf("", '0', 0) + 1
                    val second = ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 41506).toChar()
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    method = (ReflectionCache.loadClass(
                        first,
                        second,
                        (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 49
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    ReflectionCache.methods.put(-375453400, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (ex: Throwable) {
                throw ex.cause ?: ex
            }
            if (decodeBytes) {
                val data = byteData!!
                state.length = data.size
                val decoded = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    val position = state.index
                    // Input is read back to front: with three bytes, decoded[0] comes from data[2]
                    // and decoded[2] from data[0]. Each byte plus offset indexes table, and mask
                    // is subtracted from that entry's code.
                    decoded[position] = (table!![data[state.length - 1 - position] + offset].code - mask).toChar()
                    try {
                        // The loop has no increment of its own, so it ends only when this
                        // reflected call, given state twice, moves state.index up to state.length.
                        val args = arrayOf<Any?>(state, state)
                        var method = ReflectionCache.methods[-292600380]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                ViewConfiguration.getJumpTapTimeout() shr 16,
                                ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 41506).toChar(),
                                50 - View.resolveSizeAndState(0, 0, 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(-292600380, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (ex: Throwable) {
                        throw ex.cause ?: ex
                    }
                }
                // The built string goes back through result[0], and the return skips the remaining
                // branches.
                result[0] = String(decoded)
                return
            }
            if (decodeChars) {
                val data = charData!!
                state.length = data.size
                val decoded = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    val position = state.index
                    // Unlike the byte branch, offset is subtracted from each char's code before
                    // indexing table.
                    decoded[position] = (table!![data[state.length - 1 - position].code - offset].code - mask).toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        // Uses the same cache key as the byte branch, so whichever branch resolves
                        // the method first supplies it to the other.
                        var method = ReflectionCache.methods[-292600380]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                ViewConfiguration.getScrollBarSize() shr 8,
                                (41506 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                49 - TextUtils.lastIndexOf("", '0', 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(-292600380, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (ex: Throwable) {
                        throw ex.cause ?: ex
                    }
                }
                result[0] = String(decoded)
                return
            }
            // Reached only when both decodeBytes and decodeChars are false.
            val data = encodedInts!!
            state.length = data.size
            val decoded = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                val position = state.index
                decoded[position] = (table!![data[state.length - 1 - position] - offset].code - mask).toChar()
                // Here the loop advances state.index itself instead of through reflection.
                state.index = position + 1
            }
            result[0] = String(decoded)
        }
    }
}
