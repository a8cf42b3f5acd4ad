/*
 * Makes initialization fail for the incorrect-app-id scenario. Whether the SDK reports success or
 * failure, the listener prints a console line and sends a DeviceAuthenticationFailed error to the
 * wrapped listener. The text pieces of that line come from decode, which rebuilds each string from
 * a character buffer using a key set when the companion loads and two methods found by reflection
 * and cached. logPrefix is built once in the companion init, before any callback can run. The
 * other callbacks pass through through the base class.
 */
package com.pelvinex.mobileEnablement.testScenarios

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import com.obfuscation.runtime.StringDecodeState
import com.pelvinex.mobileEnablement.displayCardFeature.VDCInitResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardListener
import com.pelvinex.mobileEnablement.displayCardService.model.VDCError
import com.pelvinex.mobileEnablement.displayCardService.model.VDCErrorType
import com.pelvinex.mobileEnablement.testScenarios.util.ConsolePrinter
import com.pelvinex.mobileEnablement.testScenarios.util.VDCTestScenario

import unnamed.MethodLookup

import java.lang.reflect.Method

class IncorrectAppIdListener(delegate: VisaDisplayCardListener) :
    DelegatingDisplayCardListener(delegate) {

    /**
     * The success response is not forwarded. The method logs the substituted error type's code and
     * description, then reports a failure to the delegate.
     */
    override fun initializationSuccess(
        visaInterface: VisaDisplayCardInterface,
        response: VDCInitResponse
    ) {
        val separatorOut = arrayOfNulls<Any>(1)
        decode("", TextUtils.indexOf("", "", 0) + 1, separatorOut)
        // decode returns its result in slot zero of a one-element array, so the value is cast to
        // String here and interned.
        val separator = (separatorOut[0] as String).intern()
        ConsolePrinter.printLine(
            "$logPrefix$separator${VDCErrorType.DeviceAuthenticationFailed.code} ${VDCErrorType.DeviceAuthenticationFailed.description}"
        )
        reportInitFailure(visaInterface)

    }

    /**
     * The incoming error's code and description appear only in the log line. The delegate still
     * receives DeviceAuthenticationFailed, not the original error.
     */
    override fun initializationFailure(visaInterface: VisaDisplayCardInterface, error: VDCError) {
        val separatorOut = arrayOfNulls<Any>(1)
        decode("", 1 - (ViewConfiguration.getDoubleTapTimeout() shr 16), separatorOut)
        val separator = (separatorOut[0] as String).intern()
        val labelOut = arrayOfNulls<Any>(1)
        decode("", 1 - View.combineMeasuredStates(0, 0), labelOut)
        val label = (labelOut[0] as String).intern()
        ConsolePrinter.printLine(
            "$logPrefix$separator${error.code}${error.description}$label${VDCErrorType.DeviceAuthenticationFailed.code} ${VDCErrorType.DeviceAuthenticationFailed.description}"
        )
        reportInitFailure(visaInterface)
    }

    /**
     * Both initialization callbacks end here, so the delegate always gets the same error type,
     * built from that type's own code and description with an empty last argument.
     */
    private fun reportInitFailure(visaInterface: VisaDisplayCardInterface) {
        val type = VDCErrorType.DeviceAuthenticationFailed
        delegate.initializationFailure(
            visaInterface,
            VDCError(type, type.code, type.description, "")
        )
    }

    companion object {
        /**
         * decode reads this key, so it has to be set before any decode call.
         */
        private var cipherKey: Long = 0L
        private val logPrefix: String

        init {
            // initKey must run first because the decode calls below depend on cipherKey.
            initKey()
            val timeMillis = SystemClock.currentThreadTimeMillis()
            val prefixOut = arrayOfNulls<Any>(1)
            decode("", if (timeMillis < -1L) -1 else if (timeMillis == -1L) 0 else 1, prefixOut)
            val prefix = (prefixOut[0] as String).intern()
            val scenarioName = VDCTestScenario.IncorrectAppId.name
            val suffixOut = arrayOfNulls<Any>(1)
            decode("", -TextUtils.lastIndexOf("", '0'), suffixOut)
            // The prefix is made of a decoded leading string, the enum name of the scenario and a
            // decoded trailing string.
            logPrefix = prefix + scenarioName + (suffixOut[0] as String).intern()
        }

        private fun initKey() {
            cipherKey = -4989964937076160984L
        }

        // Decodes an obfuscated string constant and stores the result in out[0].
        private fun decode(encoded: String?, length: Int, out: Array<Any?>) {
            val encodedChars = encoded?.toCharArray()
            val state = StringDecodeState()
            // The first four characters that decrypt returns act as a header. The loop starts at
            // index 4 and the final string leaves them out.
            val chars = StringDecodeState.decrypt(cipherKey xor -0x7cc7f061bfdb3af3L, encodedChars, length)
            // The loop body never increments state.index itself. Only the second reflected call
            // receives state, so that call is what moves the loop forward.
            state.index = 4
            while (state.index < chars.size) {
                val position = state.index
                state.offset = position - 4
                // Each character is XORed with the header character at position % 4. For example,
                // position 6 is mixed with chars[2], and offset becomes 6 − 4 = 2.
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                val offset = state.offset.toLong()
                val key = cipherKey
                val methodCache = MethodLookup.cache
                // The first time, the three-long method is looked up by reflection and stored in
                // MethodLookup.cache under a fixed integer key. Later characters and later decode
                // calls reuse the cached method.
                val charValue = try {
                    var charMethod = methodCache[1712325043]
                    if (charMethod == null) {
                        charMethod = (MethodLookup.loadClass(
                            TextUtils.indexOf("", '0', 0) + 8,
                            Color.alpha(0).toChar(),
                            TextUtils.indexOf("", '0') + 1
                        ) as Class<*>).getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        methodCache[1712325043] = charMethod
                    }
                    (charMethod as Method).invoke(null, mixed, offset, key) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions from the target in InvocationTargetException.
                    // Rethrowing the cause passes the underlying exception to the caller.
                    throw e.cause ?: e
                }
                // The buffer is updated in place, so later positions see the characters that have
                // already been rebuilt.
                chars[position] = charValue
                try {
                    // The second method is cached in the same way under its own key and is invoked
                    // with state as both arguments.
                    var advanceMethod = methodCache[-2126425068]
                    if (advanceMethod == null) {
                        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        advanceMethod = (MethodLookup.loadClass(
                            8 - (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1),
                            KeyEvent.keyCodeFromString("").toChar(),
                            (Process.getThreadPriority(0) + 20) shr 6
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache[-2126425068] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The header is skipped when the string is built, so a buffer of exactly four
            // characters gives an empty string.
            out[0] = String(chars, 4, chars.size - 4)
        }
    }
}
