/*
 * Translates a tlcmFeature VTLError into the pushProvisioning PlugError, pairing each VTLErrorType
 * with the ErrorCode of the same name. map picks the code by type and hands off to buildResult,
 * which assembles the result. The object holds no state.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.mapping

import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.ErrorCode
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.PlugError
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType

object ErrorMapper {
    fun map(error: VTLError): PlugError {
        // The when has no else branch, so it must list every VTLErrorType case. A new case needs
        // its own branch here and a matching ErrorCode, or the file will not compile.
        return when(error.type) {
            VTLErrorType.EmptyAppId -> buildResult(error, ErrorCode.EmptyAppId)
            VTLErrorType.DeviceAuthenticationFailed -> buildResult(error, ErrorCode.DeviceAuthenticationFailed)
            VTLErrorType.DeviceRootDetection -> buildResult(error, ErrorCode.DeviceRootDetection)
            VTLErrorType.HookDetection -> buildResult(error, ErrorCode.HookDetection)
            VTLErrorType.PlayIntegrityCheckFailed -> buildResult(error, ErrorCode.PlayIntegrityCheckFailed)
            VTLErrorType.EmptyEncryptedPayload -> buildResult(error, ErrorCode.EmptyEncryptedPayload)
            VTLErrorType.InvalidOperationInput -> buildResult(error, ErrorCode.InvalidOperationInput)
            VTLErrorType.FeatureNotSupported -> buildResult(error, ErrorCode.FeatureNotSupported)
            VTLErrorType.NetworkFailure -> buildResult(error, ErrorCode.NetworkFailure)
            VTLErrorType.SessionExpired -> buildResult(error, ErrorCode.SessionExpired)
            VTLErrorType.ApiError -> buildResult(error, ErrorCode.ApiError)
            VTLErrorType.InvalidNonce -> buildResult(error, ErrorCode.InvalidNonce)
            VTLErrorType.SDKLockout -> buildResult(error, ErrorCode.SDKLockout)
            VTLErrorType.TokenNotFound -> buildResult(error, ErrorCode.TokenNotFound)
            VTLErrorType.InvalidRequest -> buildResult(error, ErrorCode.InvalidRequest)
            VTLErrorType.TokenStatusExists -> buildResult(error, ErrorCode.TokenStatusExists)
            VTLErrorType.InvalidCardId -> buildResult(error, ErrorCode.InvalidCardId)
            VTLErrorType.PayloadDecryptionFailed -> buildResult(error, ErrorCode.PayloadDecryptionFailed)
        }
    }

    /**
     * Only the category is replaced. The numeric code, description and correlationId are copied
     * from the source error, so a NetworkFailure error keeps its own code and correlation id and
     * gains ErrorCode.NetworkFailure.
     */
    private fun buildResult(error: VTLError, errorCode: ErrorCode): PlugError {
        return PlugError(error.code, error.description, errorCode, error.correlationId)
    }
}
