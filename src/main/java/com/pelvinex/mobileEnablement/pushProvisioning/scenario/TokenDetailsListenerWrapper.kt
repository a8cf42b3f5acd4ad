/*
 * Forwards token-details callbacks unchanged to a wrapped listener, and its companion factory
 * chooses which scenario listener wraps a caller's listener. Subclasses override the two callbacks
 * and reach the real listener through super. A null scenario, or one the factory does not list,
 * gets a plain pass-through wrapper, so the caller's listener behaves as it would unwrapped. One
 * scenario needs a string that the private decode routine rebuilds at run time from DecodeState3
 * and two helper methods looked up by reflection and kept in ReflectionCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.scenario

import android.graphics.Color
import android.graphics.PointF
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.codec.DecodeState3
import com.pelvinex.mobileEnablement.pushProvisioning.log.StringDecoder
import java.lang.reflect.Method

/**
 * delegate is public, so code outside this class can also reach the wrapped listener.
 */
open class TokenDetailsListenerWrapper(val delegate: VPTokenDetailsListener) : VPTokenDetailsListener {

    override fun getTokenDetailsSuccess(visaInterface: VisaPushProvisioningInterface, response: VPTokenDetailsResponse) {
        delegate.getTokenDetailsSuccess(visaInterface, response)
    }

    override fun getTokenDetailsFailure(visaInterface: VisaPushProvisioningInterface, error: VPError) {
        delegate.getTokenDetailsFailure(visaInterface, error)
    }

    companion object Factory {
        private const val DECODE_KEY = 6907031168408416112L

        /**
         * Four scenarios, three of them update-token-status ones, share TokenDetailsTestListener
         * with two arguments, so a token-details call made under any of them is wrapped the same
         * way; walletCode is passed only to scenario listeners.
         */
        fun create(scenario: VPTestScenario?, listener: VPTokenDetailsListener, walletCode: VPSupportedWalletCode): VPTokenDetailsListener {
            return if (scenario!=null) {
                StringDecoder.printLine("[TestScenario: ${scenario}] is initialized")
                when (scenario) {
                    VPTestScenario.GetTokenDetailsSuccessful,
                    VPTestScenario.UpdateTokenStatusSuccessful,
                    VPTestScenario.UpdateTokenStatusFailedWithInvalidOperationReason,
                    VPTestScenario.UpdateTokenStatusFailedWithTokenAlreadyExists -> TokenDetailsTestListener(listener, walletCode)
                    // decode fills the one-slot array; if it left the slot null, the String cast
                    // below would throw instead of building the listener.
                    VPTestScenario.GetTokenDetailsSuccessfulWithSuspendStatus -> {
                        val decoded = arrayOfNulls<Any>(1)
                        // Color.green(0) is 0, so the seed here is zero.
                        decode("", Color.green(0), decoded)
                        TokenDetailsTestListener(
                            listener,
                            walletCode,
                            (decoded[0] as String).intern()
                        )
                    }
                    VPTestScenario.GetTokenDetailsFailedWithTLCMDetailsNotFoundInPaySdk -> DetailsNotFoundListener(listener, walletCode)
                    VPTestScenario.GetTokenDetailsFailedWithTLCMTokenNotFound -> TokenNotFoundListener(listener, walletCode)
                    VPTestScenario.GetTokenDetailsFailedWithUnsupportedWallet -> UnsupportedWalletListener(listener, walletCode)
                    VPTestScenario.GetTokenDetailsFailedWithFeatureNotFound -> FeatureNotFoundListener(listener, walletCode)
                    else -> TokenDetailsListenerWrapper(listener)
                }
            } else TokenDetailsListenerWrapper(listener)
        }

        /**
         * Returns 1, 0 or -1; NaN fails both comparisons and gives -1, and signOf(0.0f) gives 0.
         */
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        // Decodes an obfuscated string; each character is transformed by reflectively resolved helpers.
        private fun decode(encoded: String?, seed: Int, out: Array<Any?>) {
            // A null input gives a null array, which is handed to DecodeState3.decode unchanged.
            val chars = encoded?.toCharArray()
            val state = DecodeState3()
            val decoded = DecodeState3.decode(DECODE_KEY xor -0x5348a430352b7f8aL, chars, seed)
            // The first four decoded chars act as a repeating key: the char at index 6 is mixed
            // with decoded[2], and these four are left out of the result.
            state.position = 4
            while (state.position < decoded.size) {
                val index = state.position
                // offset counts from the end of the key prefix, so index 4 gives offset 0.
                state.offset = index - 4
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val offset = state.offset.toLong()
                val cache = ReflectionCache.methodCache
                val transformed = try {
                    // The helper method is looked up once under this cache key and reused after
                    // that; its class comes from ReflectionCache.resolveClass with arguments taken
                    // from platform calls on fixed inputs.
                    var transform = cache[990525636]
                    if (transform == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val length1 = PointF.length(0.0f, 0.0f)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val helperClass = ReflectionCache.resolveClass(
                            signOf(length),
                            Char(signOf(length1) + 41506),
                            signOf(fraction) + 50
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        transform = helperClass.getMethod("", longType, longType, longType)
                        cache[990525636] = transform
                    }
                    (transform as Method).invoke(null, mixed, offset, DECODE_KEY) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflective wrapper so callers see the helper's own exception; a
                    // throwable without a cause is rethrown as it is.
                    throw e.cause ?: e
                }
                // The char is replaced in place, so the output string is read from this same
                // array.
                decoded[index] = transformed
                // The loop never advances state.position itself, so it can only end if this step
                // call moves the position forward.
                try {
                    var step = cache[-1439467299]
                    if (step == null) {
                        val keyShift = KeyEvent.getMaxKeyCode() shr 16
                        val marker = Char(41506 - ExpandableListView.getPackedPositionGroup(0L))
                        val friction = ViewConfiguration.getScrollFriction()
                        step = (ReflectionCache.resolveClass(keyShift, marker, signOf(friction) + 49) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        cache[-1439467299] = step
                    }
                    (step as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four-char prefix; a decoded array shorter than four chars gives a negative
            // length here and the String constructor throws.
            out[0] = String(decoded, 4, decoded.size - 4)
        }
    }

}
