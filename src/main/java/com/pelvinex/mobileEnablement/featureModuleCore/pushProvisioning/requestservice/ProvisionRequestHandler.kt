/*
 * Handles wallet identity-verification jobs: only the Google Pay push-provision wallet code goes
 * on to check the cached card model and the session's token status, and every other code fails at
 * once. When a cached model exists and the token reports that it needs identity verification, the
 * handler launches the spinner activity with auto-start turned on. Every other outcome maps
 * VerificationNotAllowed to an error and hands it to the job's listener on the main dispatcher.
 * The cached-model check and the token-status check also report analytics first, with labels built
 * by the companion's decode routine.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.ProvisioningState
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.SpinnerActivity
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.VPDeviceTokenStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.WalletProvisionHelper
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.ActivateTokenListener
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.DecodeState3
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.VerifyWalletJob
import com.pelvinex.mobileEnablement.pushProvisioning.request.RequestBinding
import com.pelvinex.mobileFoundation.dataProvider.Logger

import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel.CardDetails

import java.lang.reflect.Method

import kotlin.math.sign

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProvisionRequestHandler : RequestBinding<ActivateTokenListener, VerifyWalletJob> {
    /**
     * The job's payload is the listener that receives failures, and the request's wallet code
     * alone picks the branch.
     */
    suspend fun handleRequest(job: VerifyWalletJob) {
        Logger.log("${job.request.walletCode}")
        when (job.request.walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> {
                verifyWalletCode(job.request.walletCode, job.payload)
            }

            else -> {
                // The failure callback is switched to Dispatchers.Main, so listeners always run on
                // the main thread whatever dispatcher the caller used.
                withContext(Dispatchers.Main) {
                    val error = ErrorMapper.mapNetworkError(
                        VPErrorType.VerificationNotAllowed
                    )
                    job.payload.activateTokenFailure(error)
                }
            }
        }
    }

    private suspend fun verifyWalletCode(
        walletCode: VPSupportedWalletCode,
        listener: ActivateTokenListener,
    ) {
        // The cached model is the CardDetails that is later passed to the spinner, so verification
        // cannot start without it.
        val cachedModel = ProvisioningState.cachedWalletModel
        if (cachedModel != null) {
            val sdk = WalletProvisionHelper.createSession()
            // If createSession returns null, tokenStatus is null and cannot equal the
            // needs-verification state, so a missing session takes the failure branch below.
            val tokenStatus = sdk?.getTokenStatus()
            if (tokenStatus == VPDeviceTokenStatus.TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION) {
                // The wallet code's enum name becomes the spinner's wallet type, and isVerified =
                // true becomes the launcher's autoStart flag.
                showSpinner(cachedModel, walletCode.name, isVerified = true)
            } else {
                val error = ErrorMapper.mapNetworkError(
                    VPErrorType.VerificationNotAllowed
                )
                // The analytics event pairs three decoded labels with the mapped error's
                // description and code. The decode keys come from platform calls.
                AnalyticsReporter.trackFull(
                    decode("", ExpandableListView.getPackedPositionGroup(0L)).intern(),
                    decode("", ViewConfiguration.getTouchSlop() shr 8).intern(),
                    error.type.description,
                    decode("", TextUtils.indexOf("", "", 0, 0)).intern(),
                    error.type.code
                )
                withContext(Dispatchers.Main) {
                    listener.activateTokenFailure(
                       error
                    )
                }
            }
        } else {
            // Without a cached model the same error and analytics reporting apply, though with
            // differently derived decode keys.
            val error = ErrorMapper.mapNetworkError(
                VPErrorType.VerificationNotAllowed
            )
            AnalyticsReporter.trackFull(
                decode("", ViewConfiguration.getMinimumFlingVelocity() shr 16).intern(),
                decode("", ViewConfiguration.getWindowTouchSlop() shr 8).intern(),
                error.type.description,
                decode("", View.getDefaultSize(0, 0)).intern(),
                error.type.code
            )
            withContext(Dispatchers.Main) {
                listener.activateTokenFailure(
                   error,
                )
            }
        }
    }

    /**
     * Maps its parameters onto the launcher's names: paymentType becomes pushToken, requesterId
     * becomes secondaryToken and customTitle becomes extraValue. The activity is started from the
     * SDK config's application context.
     */
    fun showSpinner(
        cardDetails: CardDetails,
        walletType: String? = null,
        paymentType: String? = null,
        requesterId: String? = null,
        customTitle: String = "",
        isVerified: Boolean = false
    ) {
        SpinnerActivity.Launcher.launch(
            context = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.applicationContext,
            cardDetails = cardDetails,
            walletCode = walletType,
            pushToken = paymentType,
            secondaryToken = requesterId,
            extraValue = customTitle,
            autoStart = isVerified,
        )
    }

    companion object {
        /**
         * The seed is used twice: XORed with a second constant to prepare the buffer, and passed
         * unchanged to every per-character step.
         */
        private const val CIPHER_SEED = -1743936020733928394L

        // Decodes an encoded string; every character passes through reflectively resolved cipher steps.
        private fun decode(encoded: String?, key: Int): String {
            val chars = encoded?.toCharArray()
            val state = DecodeState3()
            // The first four buffer characters act as key material. Each later character at index
            // i is XORed with buffer[i % 4]. For example, index 6 mixes with buffer[2] and gets
            // offset 2.
            val buffer = DecodeState3.prepare(CIPHER_SEED xor -0x5348a430352b7f8aL, chars, key)
            state.position = 4
            while (state.position < buffer.size) {
                val index = state.position
                // The offset is the character's position in the returned string, because decoding
                // starts at buffer index 4.
                state.offset = index - 4
                val offset = state.offset
                val mixed = (buffer[index].code xor buffer[index % 4].code).toLong()
                val cache = ReflectionCache.methodCache
                val decoded = try {
                    // The step method is resolved only once and stored in the shared cache under a
                    // fixed key. Later characters and calls reuse it.
                    var step = cache[990525636]
                    if (step == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val owner = ReflectionCache.resolveClass(
                            1 - uptimeMillis.sign,
                            (41506 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 50
                        ) as Class<*>
                        step = owner.getMethod(
                            "",
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE
                        )
                        cache[990525636] = step
                    }
                    (step as Method).invoke(null, mixed, offset.toLong(), CIPHER_SEED) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the callee's exceptions, so the cause is rethrown when
                    // present.
                    throw e.cause ?: e
                }
                // Writing in place leaves indices 0 to 3 untouched, because the index never drops
                // below 4, so later characters still mix with the same key characters.
                buffer[index] = decoded
                try {
                    // The loop body never increments position itself, so the loop ends only
                    // because this reflective call advances the shared state.
                    var advance = cache[-1439467299]
                    if (advance == null) {
                        advance = (ReflectionCache.resolveClass(
                            ViewConfiguration.getKeyRepeatTimeout() shr 16,
                            (41506 - View.combineMeasuredStates(0, 0)).toChar(),
                            ExpandableListView.getPackedPositionForChild(0, 0).sign + 51
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1439467299] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the characters after the four key slots are returned, so the result is
            // buffer.size minus 4 characters long.
            return String(buffer, 4, buffer.size - 4)
        }
    }
}
