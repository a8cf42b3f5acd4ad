/*
 * Lists the plug-side error kinds of the token lifecycle as a plain enum with no fields or
 * behaviour.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokens2

/** Plug-side error kinds, one per token-lifecycle error type. */
enum class ErrorCode {
    /**
     * These eighteen constants have the same names, in the same order, as VTLErrorType's, so
     * valueOf(name) crosses between the two.
     */
    EmptyAppId, DeviceAuthenticationFailed, DeviceRootDetection, HookDetection, PlayIntegrityCheckFailed, EmptyEncryptedPayload, InvalidOperationInput, FeatureNotSupported, NetworkFailure, SessionExpired, ApiError, InvalidNonce, SDKLockout, TokenNotFound, InvalidRequest, TokenStatusExists, InvalidCardId, PayloadDecryptionFailed
}
