/*
 * Reports a feature-not-supported failure to the job's payload: runCoroutine maps
 * VPErrorType.TLCMFeatureNotSupported through ErrorMapper.mapNetworkError and passes the mapped
 * error to getTokenDetailsFailure on the payload taken from the callback.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.TokenDetailsJob
import kotlinx.coroutines.CoroutineScope

internal class FeatureNotSupportedCoroutine(private val callback: TokenDetailsJob) {
    suspend fun runCoroutine(scope: CoroutineScope) {
        var tokenDetailsOperation = callback.payload
        val error = ErrorMapper.mapNetworkError(VPErrorType.TLCMFeatureNotSupported)
        tokenDetailsOperation.getTokenDetailsFailure(error)
    }
}
