/*
 * Runs a device integrity check as a chain: it fetches a nonce from the backend, asks Play
 * Integrity for a token bound to that nonce, and sends the token back to the backend to be
 * verified. onResult starts the chain, the Play task callbacks carry it on, and verifyToken ends
 * it. Both backend calls run on Dispatchers.IO. Each run reports at most one outcome to the
 * listener, and reports none when a backend answer is neither Success nor Failure.
 */
package com.pelvinex.mobileEnablement.displayCard.integrity

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.google.android.play.core.integrity.IntegrityTokenResponse
import com.pelvinex.mobileEnablement.displayCard.integrity2.IntegrityCallback
import com.pelvinex.mobileEnablement.displayCard.integrity2.ResultHandler
import com.pelvinex.mobileEnablement.displayCard.api.GetNonceRequest
import com.pelvinex.mobileEnablement.displayCard.api.PlayIntegrityRequestConfig
import com.pelvinex.mobileEnablement.displayCard.api.VerifyTokenRequest
import com.pelvinex.mobileEnablement.displayCard.decode.DataPostService
import com.pelvinex.mobileEnablement.displayCard.decode.ProfilingService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.getStatusCode
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PlayIntegrityChecker(
    private val context: Context,
    private val environmentConfiguration: EnvironmentConfiguration,
    private val httpConfiguration: HttpConfiguration,
    val listener: IntegrityCallback,
    private val dispatcher: CoroutineDispatcher
) : ResultHandler {

    private val TAG = PlayIntegrityChecker::class.java.name

    /**
     * Built once and reused by every onResult call, so repeated checks share the same environment
     * and HTTP settings.
     */
    private val nonceService: ProfilingService = ProfilingService(
        environmentConfiguration,
        httpConfiguration
    )

    private val verifyService: DataPostService = DataPostService(
        environmentConfiguration,
        httpConfiguration
    )


    override fun onResult(config: PlayIntegrityRequestConfig) {
        // A fresh scope is made on each call, so overlapping calls run as independent chains that
        // share no state apart from the two services.
        CoroutineScope(dispatcher).launch {

            // appId is sent as proxyID, and packageName is kept so the later verification payload
            // names the same package.
            val payload = GetNonceRequest(
                proxyID = config.appId,
                packageName = config.packageName,
                deviceId = config.deviceId
            )
            when (val result = withContext(Dispatchers.IO) {
                nonceService.postProfile(payload)
            }) {
                is NetworkResult.Success -> {
                    // The nonce goes into the token request and is later sent back with the token,
                    // so the backend can match the token to the nonce it issued.
                    val nonce = result.result.getNonce()
                    Logger.log("GET NONCE API SUCCESS NONCE: $nonce")
                    requestIntegrityToken(nonce, payload.packageName)
                }

                is NetworkResult.Failure -> {
                    Logger.log("GET NONCE API FAILED WITH ${result.error.getStatusCode()}")
                    // Every failure of the nonce API, a 404 too, counts as a failed check
                    listener.onCheckFailed(result.error)
                }
                // An empty answer carries no nonce: nothing to check
                else -> {}
            }
        }


    }

    // Initialize the `IntegrityManager` instance.
    fun requestIntegrityToken(nonce: String, packageName: String) {
        // Create an instance of a manager.
        Logger.log("$TAG NONCE $nonce")
        // A new manager is created for every token request rather than kept in a field.
        val integrityManager = IntegrityManagerFactory.create(context)
        val integrityTokenResponse: Task<IntegrityTokenResponse> = integrityManager.requestIntegrityToken(
            IntegrityTokenRequest.builder()

                // The Cloud project number.
                .setCloudProjectNumber(588155881361L)

                // Nonce issued by the backend nonce API.
                .setNonce(nonce)
                .build()
        )

        // Add `OnSuccessListener` and `OnFailureListener` callbacks.
        integrityTokenResponse.addOnSuccessListener { response ->
            onIntegritySuccess(nonce, packageName, response)
        }

        // Add `OnSuccessListener` and `OnFailureListener` callbacks.
        integrityTokenResponse.addOnFailureListener { e: Exception ->
            onIntegrityFailure(e)
        }
    }

    private fun onIntegritySuccess(
        nonce: String,
        packageName: String,
        response: IntegrityTokenResponse
    ) {
        Logger.log(
            " $TAG PlayIntegrity Response is Successful, TOKEN :  " + response + ".token()",
        )
        //verify token with backend
        CoroutineScope(dispatcher).launch {
            verifyToken(
                token = response.token(),
                nonce = nonce,
                packageName = packageName
            )
        }

    }

    private fun onIntegrityFailure(e: Exception) {
        val error = e.message
        if (error != null) {
            Logger.log(
                "$TAG PlayIntegrity Response Failed:  $error ",
            )
        }
        // The exception is not passed on: only its message, when there is one, is logged, and
        // listeners get null here but a network error from the two backend failures.
        listener.onCheckFailed(null)
    }

    /**
     * Sends the token, nonce and package name in one payload and maps the backend answer to a
     * listener call: Success passes the check and Failure fails it with the network error.
     */
    suspend fun verifyToken(token: String, nonce: String, packageName: String) {
        val payload = VerifyTokenRequest(
            playIntegrityToken = token,
            nonce = nonce,
            packageName = packageName
        )
        // The post is moved to Dispatchers.IO whatever dispatcher the caller runs on.
        when (val result = withContext(Dispatchers.IO) {
            verifyService.postRequest(payload)
        }) {
            is NetworkResult.Success -> {
                Logger.log("VERIFY TOKEN SUCCESS")
                listener.onCheckPassed()
            }

            is NetworkResult.Failure -> {
                Logger.log("VERIFY TOKEN FAILURE")
                listener.onCheckFailed(result.error)
            }

            // An empty answer is neither passed nor failed
            else -> {}
        }
    }

}
