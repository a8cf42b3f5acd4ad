/*
 * Reports an unsupported wallet for a token details job by passing the error from mapNetworkError
 * to the job payload's failure callback.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.TokenDetailsJob

internal class UnsupportedWalletCoroutine(private val controller: TokenDetailsJob) {
    fun startCoroutine() {
        controller.payload.getTokenDetailsFailure(ErrorMapper.mapNetworkError(VPErrorType.TLCMUnsupportedWallet))
    }
}
