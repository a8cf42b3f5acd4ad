/*
 * Builds the display card interface for a caller's listener and picks which listener object the
 * implementation will actually call. A sandbox environment with a non-null test scenario routes
 * callbacks through DelegatingDisplayCardListener. Otherwise, when ServiceWarmup.enabled is true,
 * the listener is replaced by a proxy around a CallbackWrapper carrying a correlation id, and when
 * it is false it is used as given. The private decode produces the log text at run time through
 * two reflectively found, cached methods and a per-character xor derived from cipherSeed.
 */
package com.pelvinex.mobileEnablement.displayCardFeature

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.codec.runtime.DecodeContext
import com.pelvinex.mobileEnablement.displayCardService.ServiceWarmup
import com.pelvinex.mobileEnablement.featureModuleCore.displayCardFeature.impl.DisplayCardInterfaceImpl
import com.pelvinex.mobileEnablement.featureModuleCore.displayCardFeature.util.CorrelationIdUtil
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppEnvironment
import com.pelvinex.mobileEnablement.module.inAppCore.exceptionhandle.helper.CallbackWrapper
import com.pelvinex.mobileEnablement.module.inAppCore.exceptionhandle.helper.createProxyInstance
import com.pelvinex.mobileEnablement.testScenarios.DelegatingDisplayCardListener
import com.pelvinex.mobileEnablement.testScenarios.util.VDCTestScenario
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import unnamed.MethodLookup

public object VisaDisplayCardInterfaceFactory {
    /**
     * Mutable and read by decode for every character, so changing it changes every decoded string
     * produced afterwards.
     */
    private var cipherSeed: Long = 3573741697371347341L

    /**
     * Creates a new instance of [VisaDisplayCardInterface], responsible for providing access to the capabilities of the Visa Display Card SDK.
     *
     * @param listener The listener that should be informed when an operation has completed successfully or unsuccessfully.
     * @return A [VisaDisplayCardInterface] instance.
     */
    public fun createDisplayCardInterface(
            listener: VisaDisplayCardListener,
            testScenario: VDCTestScenario? = null
    ): VisaDisplayCardInterface {
        // Logs on every call; a null testScenario is appended as the text null.
        Logger.log(decode("", (ViewConfiguration.getTapTimeout() shr 16) + 35279).intern() + testScenario)
        // Enhanced testing takes precedence: when it applies, crash handling is never consulted,
        // so its null check is skipped as well.
        val ctrListener: VisaDisplayCardListener = if(isEnhancedTesting(testScenario)){
            DelegatingDisplayCardListener.create(testScenario, listener)
        } else {
            // A null ServiceWarmup.enabled makes the !! throw NullPointerException here, so
            // creation fails instead of choosing a branch.
            if (isCrashHandlingEnable()!!) {
                // The proxy is cast back to the listener interface, so DisplayCardInterfaceImpl
                // treats it like any other listener.
                listener.createProxyInstance(
                    CallbackWrapper(listener, CorrelationIdUtil.getCorrelationId2())) as VisaDisplayCardListener
            } else {
                listener
            }
        }

        // A new implementation is returned on each call; nothing here keeps or reuses earlier
        // instances.
        return DisplayCardInterfaceImpl(ctrListener)
    }

    private fun isEnhancedTesting(testScenario: VDCTestScenario?):Boolean{
        // The environment is compared as a string against the Sandbox enum name; in any other
        // environment a given scenario is logged and otherwise ignored.
        return ((testScenario != null  &&  VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.environment == VisaInAppEnvironment.Sandbox.name))
    }

    private fun isCrashHandlingEnable(): Boolean? {
      return ServiceWarmup.enabled
    }

    // Decodes an obfuscated string literal through reflectively resolved helpers.
    private fun decode(encoded: String, key: Int): String {
        val chars = encoded.toCharArray()
        val context = DecodeContext()
        // Set before the loop so the reflective helpers, which receive the context, can read it.
        context.key = key
        val length = chars.size
        val values = LongArray(length)
        context.index = 0
        // As in the second loop, the index moves only through the call on context at the end of
        // each pass.
        while (context.index < chars.size) {
            val position = context.index
            val ch = chars[position]
            val cache = MethodLookup.cache
            val transformed: Long = try {
                var method = cache.get(1497573581)
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    method = (MethodLookup.resolveClass(
                        KeyEvent.normalizeMetaState(0) + 7,
                        ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar(),
                        ViewConfiguration.getScrollBarFadeDuration() shr 16
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache.put(1497573581, method)
                }
                (method as Method).invoke(null, ch.code, context, context) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The xor covers all 64 bits, but only the low 16 reach the output char, so only those
            // bits of cipherSeed xor the constant affect the result.
            values[position] = transformed xor (cipherSeed xor 0x45ca071ea07cd951L)
            try {
                var method = cache.get(-1702778346)
                if (method == null) {
                    val decDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    method = (MethodLookup.resolveClass(
                        6 - TextUtils.lastIndexOf("", '0'),
                        (if (decDegrees > 0.0) 1 else if (decDegrees == 0.0) 0 else -1).toChar(),
                        ViewConfiguration.getScrollBarFadeDuration() shr 16
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache.put(-1702778346, method)
                }
                (method as Method).invoke(null, context, context)
            } catch (e: Throwable) {
                // Rethrows the target's own exception rather than the reflection wrapper, as in
                // the other reflective calls.
                throw e.cause ?: e
            }
        }
        val decoded = CharArray(length)
        context.index = 0
        while (context.index < chars.size) {
            val position = context.index
            // Keeps only the low 16 bits of each long as the output char.
            decoded[position] = values[position].toInt().toChar()
            try {
                val cache = MethodLookup.cache
                // Uses the same cache key as the first loop's stepping method, so this branch
                // resolves only when the first loop never ran.
                var method = cache.get(-1702778346)
                if (method == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val threadTimeMillis = SystemClock.currentThreadTimeMillis()
                    method = (MethodLookup.resolveClass(
                        8 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                        Color.blue(0).toChar(),
                        (if (threadTimeMillis < -1L) -1 else if (threadTimeMillis == -1L) 0 else 1) - 1
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache.put(-1702778346, method)
                }
                (method as Method).invoke(null, context, context)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(decoded)
    }

}
