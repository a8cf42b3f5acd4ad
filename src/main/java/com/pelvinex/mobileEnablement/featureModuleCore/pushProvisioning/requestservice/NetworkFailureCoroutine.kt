/*
 * Reports a network failure for a token details job by passing the mapped error to the job
 * payload's failure callback.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.TokenDetailsJob

internal class NetworkFailureCoroutine(private val controller: TokenDetailsJob) {
    fun startCoroutine() {
        controller.payload.getTokenDetailsFailure(ErrorMapper.mapNetworkError(VPErrorType.NetworkFailure))
    }
}
