/*
 * Drives one card's push-provisioning flow inside a view model, and start() picks the direct path
 * or the pending-token path from activatePendingToken. The direct path checks for an issuer token
 * id. With none, it requests access; otherwise it sends the encrypted card payload and token ids
 * to the provisioning service and passes the Base64-decoded token to the navigator. Activity
 * results come back through handleResult by request code, may start a follow-up step with code
 * 1002, and are always forwarded to the registered observer. The token field is written by
 * fetchToken and read when result 1003 arrives.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.flow

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.callback.PushProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.codec.DecodeCursor
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ProvisioningService
import com.pelvinex.mobileEnablement.pushProvisioning.launcher.ActivityProvisioningLauncher
import com.pelvinex.mobileEnablement.pushProvisioning.samsungPay.SamsungPayGateway
import com.pelvinex.mobileEnablement.pushProvisioning.state.ObserverHolder
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Holds one card's details and collaborators. eventType goes unchanged into the provision request,
 * and activatePendingToken selects the flow in start() and is passed as the pending flag with each
 * result.
 */
internal class CardProvisioner(
    application: Application,
    private val cardInformation: ProvisionModel.CardDetails,
    private val googlePayPushProvider: PushProvisioner,
    private val googleEncryptPayloadService: ProvisioningService,
    private val defaultDispatcher: CoroutineDispatcher,
    private val pushProvisioningRepository: SamsungPayGateway,
    private val navigator: ActivityProvisioningLauncher?,
    private val eventType: String = "",
    private val activatePendingToken: Boolean = false
): ProvisionViewModel(application) {

    override fun start() {
        Logger.log(decode("", 14144 - ViewConfiguration.getGlobalActionKeyTimeout().sign).intern())
        // false runs the direct provisioning path. true resolves a token and starts verification
        // instead.
        when (activatePendingToken) {
            false -> startProvisioning()
            else -> fetchToken()
        }
    }

    /**
     * Stays empty until fetchToken stores a value. For request code 1003, handleResult treats an
     * empty token as absent and starts no follow-up step.
     */
    private var token: String = ""

    override fun handleResult(requestCode: Int, resultCode: Int, data: Intent?, pending: Boolean) {
        // The base handler always gets pending as false. Each branch below passes
        // activatePendingToken itself.
        super.handleResult(requestCode, resultCode, data, false)
        when(requestCode) {
            1000 -> {
                handleActivityResult(resultCode, data, pending = activatePendingToken)
                // A null intent or a missing extra yields null, and then no follow-up step starts
                // after request 1000.
                val resultExtra: String? = data?.getStringExtra(decode("", KeyEvent.getDeadChar(0, 0) + 7253).intern())
                if (resultExtra != null) {
                    navigator?.startStep(resultExtra, cardInformation.cardBrand, 1002)
                }
            }
            1003 -> {
                handleActivityResult(resultCode, data, pending = activatePendingToken)
                // Only RESULT_OK together with a stored token continues to step 1002.
                if (resultCode == Activity.RESULT_OK && token != "") {
                    navigator?.startStep(token, cardInformation.cardBrand, 1002)
                }
            }
            1002 -> {
                // Passing success as true makes handleActivityResult clear resultChannel even on
                // RESULT_OK, so step 1002 always ends the channel's use.
                handleActivityResult(resultCode, data, true, activatePendingToken)
            }
            // Request 1001 resumes the API call on success or reports a wallet failure.
            1001 -> handleWalletResult(resultCode)
        }
    }

    private fun startProvisioning() {
        // The loading flag goes true here. The result and failure handlers set it back to false.
        liveData.value = true
        CoroutineScope(Dispatchers.IO).launch {
            // A null or empty issuer id means access must be requested first. The flow then waits
            // in handleResult instead of calling the API.
            val currentToken = googlePayPushProvider.awaitIssuerTokenId()
            if (currentToken.isNullOrEmpty()){
                navigator?.requestAccess()
            }else{
                // The API call runs in a new scope on defaultDispatcher. callAPI switches to
                // Dispatchers.Main itself before touching liveData or observers.
                CoroutineScope(defaultDispatcher).launch {
                    callAPI()
                }
            }
        }
    }

    private suspend fun callAPI() {
         val encryptedCardData =  cardInformation.encPayload
         val defaultToken = googlePayPushProvider.awaitDefaultTokenId()
         // The issuer id is read again here because handleWalletResult also enters this method
         // without the earlier check. !! throws if the id is null.
         val issuer =  googlePayPushProvider.awaitIssuerTokenId()!!
         val request = ProvisionModel.ProvisionRequest(
             encryptedCardData = encryptedCardData,
             tokenId = defaultToken,
             issuerTokenId = issuer,
             eventType = eventType
         )
         // Success, Failure and any other result type are handled separately, and only Success
         // reaches the navigator.
         when(val result = googleEncryptPayloadService.provision(request)) {
             is NetworkResult.Success -> {
                 Logger.log("${result.result}")
                 AnalyticsReporter.trackEvent(
                     decode("", 55639 - (KeyEvent.getMaxKeyCode() shr 16)).intern(),
                     decode("", 45307 - (ViewConfiguration.getScrollBarSize() shr 8)).intern()
                 )
                 // The cast expects a ProvisionResponse payload. Any other type throws
                 // ClassCastException.
                 val source = (result.result as ProvisionModel.ProvisionResponse)
                 val tokenValue =
                     try {
                         // Android's Base64.decode throws IllegalArgumentException on malformed
                         // input, which the catch below turns into a failure callback.
                         Base64.decode(source.token, Base64.DEFAULT)
                     } catch (
                         ex: IllegalArgumentException
                     ) {
                         Logger.log("${ex.message}")
                         // The observer callback and the channel clear run on the main thread. The
                         // return then ends callAPI before the navigator is called.
                         withContext(Dispatchers.Main ) {
                             ObserverHolder.getRef().get()?.onSpinnerScreenFailure(VPErrorType.UnknownErrorOccured, null)
                             resultChannel.clear()
                         }
                         return
                     }
                 // navigator is nullable. Without one, the decoded token is dropped and nothing
                 // further starts.
                 navigator?.startProvisioning(tokenValue, source.billingAddress, cardInformation.last4digits, cardInformation.cardBrand)
             }
             is NetworkResult.Failure -> {
                 Logger.log("${result.error}")
                 withContext(Dispatchers.Main){
                     // On the main thread, the spinner stops and the observer receives the network
                     // error before the channel is cleared.
                     liveData.value = false
                     ObserverHolder.getRef().get()?.onSpinnerScreenFailure(VPErrorType.ApiError, result.error)
                     resultChannel.clear()
                 }
             }
             else -> {
                 // For a result that is neither Success nor Failure, only a log line is written.
                 // liveData stays true and resultChannel is not cleared.
                 Logger.log(decode("", (ViewConfiguration.getEdgeSlop() shr 16) + 39971).intern())
             }
         }
     }

    /**
     * Reports each result to the observer, then clears resultChannel unless the result is
     * RESULT_OK with success false, which keeps the flow open for a follow-up step. Example:
     * request 1000 with RESULT_OK returns early, while RESULT_CANCELED clears.
     */
    private fun handleActivityResult(
        resultCode: Int,
        data: Intent?,
        success: Boolean = false,
        pending: Boolean = false
    ) {
        liveData.value = false
        ObserverHolder.getRef().get()?.onActivityResult(resultCode, data, success, pending)
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (!success) {
                    return
                }
            }
        }
        resultChannel.clear()
    }


    private fun handleWalletResult(resultCode: Int) {
        // Only RESULT_OK resumes the API call.
        if (resultCode == Activity.RESULT_OK){
            CoroutineScope(defaultDispatcher).launch {
                callAPI()
            }
        }else{
            liveData.value = false
            // Any other code, including a cancel, ends the flow with a wallet-creation failure.
            ObserverHolder.getRef().get()?.onSpinnerScreenFailure(VPErrorType.GoogleWalletCreationFailed, null)
            resultChannel.clear()
        }
    }


    private fun fetchToken() {
        CoroutineScope(Dispatchers.IO).launch {
            // The token is stored before startVerification is called, so a later 1003 result can
            // read it in handleResult.
            token = googlePayPushProvider.resolveTokenId()
            navigator?.startVerification(cardInformation.last4digits, cardInformation.cardBrand, token)
        }
    }

    companion object {
        /**
         * XORed with a second constant at each use, so the same mask applies to every decoded
         * value.
         */
        private const val DECODE_KEY = -1737876185983114821L

        // Decodes an obfuscated string literal; the per-character steps are resolved reflectively and cached.
        private fun decode(encoded: String, key: Int): String {
            // Works in two passes. The first turns each char into a long through a reflected call,
            // and the second narrows those longs into chars.
            val chars = encoded.toCharArray()
            val cursor = DecodeCursor()
            cursor.key = key
            val length = chars.size
            val values = LongArray(length)
            cursor.index = 0
            // This loop never increments the index itself. The second reflected call advances the
            // cursor, so the loop ends only through that call.
            while (cursor.index < chars.size) {
                val position = cursor.index
                val value = try {
                    // The Method is cached in ReflectionCache under a fixed key, so the class load
                    // and getMethod run once per key.
                    var method = ReflectionCache.methodCache[2118262480]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            TextUtils.getTrimmedLength(""),
                            (Color.green(0) + 41506).toChar(),
                            50 - (KeyEvent.getMaxKeyCode() shr 16)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[2118262480] = method
                    }
                    (method as Method).invoke(null, chars[position].code, cursor, cursor) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps thrown errors in InvocationTargetException. Rethrowing
                    // the cause surfaces the underlying error.
                    throw e.cause ?: e
                }
                // Each value is masked with the same XOR of two constants.
                values[position] = value xor (DECODE_KEY xor 0x5f0fa6fe9cebb634L)
                try {
                    var method = ReflectionCache.methodCache[-1497967375]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            (Process.getThreadPriority(0) + 20) shr 6,
                            (41506 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 50
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-1497967375] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val decoded = CharArray(length)
            // The index is reset so the second pass walks the same positions. It uses the same
            // cached advance method.
            cursor.index = 0
            while (cursor.index < chars.size) {
                val position = cursor.index
                // toInt().toChar() keeps only the low 16 bits of each masked value.
                decoded[position] = values[position].toInt().toChar()
                try {
                    var method = ReflectionCache.methodCache[-1497967375]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0),
                            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 41506).toChar(),
                            50 - Color.argb(0, 0, 0, 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-1497967375] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(decoded)
        }
    }
}
