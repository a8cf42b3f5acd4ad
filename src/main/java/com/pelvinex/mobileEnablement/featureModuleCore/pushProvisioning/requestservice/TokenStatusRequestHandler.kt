/*
 * Handles a token-status job by finding the provider registered under TLCM_FEATURE and the wallet
 * token kept in ProvisioningState, and fails on the main dispatcher if either is missing.
 * Otherwise it sends the provider an UpdateTokenStatusRequest built from the token's ids, the
 * job's operation type and reason, and the stored encrypted payload. It passes the provider's
 * answer through a ConfirmListener to the job's listener, also on the main dispatcher.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.ProvisioningState
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks.ConfirmListener
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks.ProvisioningCallback
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.TokenStatusJob
import com.pelvinex.mobileEnablement.pushProvisioning.registry.ProvisioningRegistry
import com.pelvinex.mobileEnablement.pushProvisioning.request.AsyncLauncher
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.PlugError
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.UpdateTokenStatusRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Answers updateTokenStatus for the token that getTokenDetails stored last, through the token
 * lifecycle feature that initialize registered.
 */
internal class TokenStatusRequestHandler {

    suspend fun handleRequest(job: TokenStatusJob) {
        val listener = job.payload
        // Null when nothing is registered under this id, and that case is reported as
        // TLCMFeatureNotSupported.
        val provider = ProvisioningRegistry.find<ProvisioningCallback>(TLCM_FEATURE)
        val token = ProvisioningState.walletInfo
        // If both are missing, the provider check decides, so the error is
        // TLCMFeatureNotSupported, not TLCMTokenNotFound.
        if (provider == null || token == null) {
            withContext(Dispatchers.Main) {
                listener.updateTokenStatusFailure(
                    ErrorMapper.mapNetworkError(
                        if (provider == null) VPErrorType.TLCMFeatureNotSupported else VPErrorType.TLCMTokenNotFound
                    )
                )
            }
            return
        }
        // A missing wallet request or payload is sent as an empty string rather than null.
        provider.confirmProvisioningResult(
            UpdateTokenStatusRequest(
                token.tokenRequestorId,
                token.tokenReferenceId,
                job.request.operationType,
                job.request.operationReason,
                ProvisioningState.walletRequest?.encPayload.orEmpty()
            ),
            object : ConfirmListener {
                override fun updateTokenStatusSuccess() = AsyncLauncher.launch(listener) {
                    withContext(Dispatchers.Main) { listener.updateTokenStatusSuccess() }
                }

                // The provider's PlugError is mapped with mapPayloadError, while the early
                // failures above use mapNetworkError.
                override fun updateTokenStatusFailure(error: PlugError) = AsyncLauncher.launch(listener) {
                    withContext(Dispatchers.Main) { listener.updateTokenStatusFailure(ErrorMapper.mapPayloadError(error)) }
                }
            }
        )
    }

    private companion object {
        /** The identifier TlcmProvisioningFeature registers under. */
        const val TLCM_FEATURE = "TLCMPlugFeatureMepProvisioning"
    }
}
