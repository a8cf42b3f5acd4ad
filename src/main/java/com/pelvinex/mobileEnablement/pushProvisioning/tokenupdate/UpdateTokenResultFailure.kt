/*
 * Reports a failed network result of a token update to a listener, mapping it to an API error that
 * carries the failure's error. It runs as a suspend function of a CoroutineScope, which it does
 * not use.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenupdate

import com.pelvinex.mobileEnablement.pushProvisioning.actions.ErrorMapper
import com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

import kotlinx.coroutines.CoroutineScope

import okhttp3.Response

internal class UpdateTokenResultFailure(
    private val vPstListener: VTLUpdateTokenStatusListener,
    private val vtlUpdateTokenRequest: TokenLifecycleManager,
    private val networkResult: NetworkResult<Response>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(networkExecutorService: CoroutineScope) {
        // networkResult must be a NetworkResult.Failure, because any other result makes the cast
        // throw ClassCastException.
        vPstListener.updateTokenStatusFailure(
            vtlUpdateTokenRequest, ErrorMapper.toVtlError(
                VTLErrorType.ApiError,
                (networkResult as NetworkResult.Failure).error
            )
        )
    }
}
