/*
 * Reports a token-details listing failure that has no server error attached, as a generic ApiError
 * built by ErrorMapper.toVtlError for the given owner.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenupdate

import com.pelvinex.mobileEnablement.pushProvisioning.actions.ErrorMapper
import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType
import kotlinx.coroutines.CoroutineScope

class ListTokenErrorCoroutine(private val listener: VTLTokenDetailsListener,
                              private val owner: TokenLifecycleManager) {
    fun execute(scope: CoroutineScope) {
        // Unlike ListTokenFailureCoroutine, there is no NetworkResult here.
        listener.listTokenDetailsFailure(owner, ErrorMapper.toVtlError(VTLErrorType.ApiError))
    }
}
