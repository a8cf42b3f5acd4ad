/*
 * Reports a failed token listing to the listener by passing the error carried in a
 * NetworkResult.Failure to ErrorMapper as an ApiError.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenupdate

import com.pelvinex.mobileEnablement.pushProvisioning.actions.ErrorMapper
import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListTokenResponse
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import kotlinx.coroutines.CoroutineScope

class ListTokenFailureCoroutine(private val listener: VTLTokenDetailsListener,
                                private val owner: TokenLifecycleManager,
                                private val result: NetworkResult<ListTokenResponse>) {

    fun execute(scope: CoroutineScope){
        // The result must be a NetworkResult.Failure, because any other subtype makes this cast
        // throw ClassCastException before the listener is called.
        listener.listTokenDetailsFailure(owner, ErrorMapper.toVtlError(VTLErrorType.ApiError,
            (result as NetworkResult.Failure).error))
    }
}
