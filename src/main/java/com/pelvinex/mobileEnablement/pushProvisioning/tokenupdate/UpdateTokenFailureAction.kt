/*
 * Reports a token update failure to a listener as an API error with no further detail. It runs as
 * a suspend function of a CoroutineScope, which it never uses.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenupdate

import com.pelvinex.mobileEnablement.pushProvisioning.actions.ErrorMapper
import com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType

import kotlinx.coroutines.CoroutineScope

internal class UpdateTokenFailureAction(
    private val vPstListener: VTLUpdateTokenStatusListener,
    private val vtlUpdateTokenRequest: TokenLifecycleManager
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(networkExecutorService: CoroutineScope) {
        // The listener receives the TokenLifecycleManager given at construction.
        vPstListener.updateTokenStatusFailure(
            vtlUpdateTokenRequest, ErrorMapper.toVtlError(
                VTLErrorType.ApiError
            )
        )
    }
}
