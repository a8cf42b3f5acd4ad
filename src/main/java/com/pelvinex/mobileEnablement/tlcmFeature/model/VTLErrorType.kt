/*
 * Pairs each token-lifecycle error kind with its readable text. The reported code is derived from
 * the constant's name, so renaming a constant changes the code callers receive.
 */
package com.pelvinex.mobileEnablement.tlcmFeature.model

/**
 * Kinds of token-lifecycle error.
 *
 * @property description Readable text for the error.
 */
enum class VTLErrorType(val description: String) {
    /**
     * For example, EmptyAppId has the code "EmptyAppId" and the description "Empty app id".
     */
    EmptyAppId("Empty app id"),
    DeviceAuthenticationFailed("Device authentication failed"),
    DeviceRootDetection("Device root detection"),
    HookDetection("Hook detection"),
    PlayIntegrityCheckFailed("Play integrity check failed"),
    EmptyEncryptedPayload("Empty encrypted payload"),
    InvalidOperationInput("Invalid operation input"),
    FeatureNotSupported("Feature not supported"),
    NetworkFailure("Network failure"),
    SessionExpired("Session expired"),
    ApiError("Api error"),
    InvalidNonce("Invalid nonce"),
    SDKLockout("Sdk lockout"),
    TokenNotFound("Token not found"),
    InvalidRequest("Invalid request"),
    TokenStatusExists("Token status exists"),
    InvalidCardId("Invalid card id"),
    /**
     * The constants match ErrorCode's one for one, by name and by order.
     */
    PayloadDecryptionFailed("Payload decryption failed");

    /** The code reported with the error: its name. */
    val code: String get() = name
}
