/*
 * Lists the display-card error kinds, each pairing a readable description with a code taken from
 * the constant's own name. VDCError's short constructor copies both when no message is given.
 */
package com.pelvinex.mobileEnablement.displayCardService.model

/**
 * Kinds of display-card error.
 *
 * @property description Readable text for the error.
 */
enum class VDCErrorType(val description: String) {
    /**
     * The code is the constant's name, so renaming a constant changes what callers receive:
     * InvalidNonce reports the code "InvalidNonce". Reordering the constants leaves the codes
     * unchanged.
     */
    ApiError("Api error"),
    ProfileInformationNotSupported("Profile information not supported"),
    InvalidCardRequest("Invalid card request"),
    EmptyAppId("Empty app id"),
    DeviceAuthenticationFailed("Device authentication failed"),
    InvalidFeatureCode("Invalid feature code"),
    InvalidInfo("Invalid info"),
    EmptyEncryptedPayloadForUserProfile("Empty encrypted payload for user profile"),
    EmptyEncryptedPayloadForCardDetails("Empty encrypted payload for card details"),
    NetworkFailure("Network failure"),
    SessionExpired("Session expired"),
    SDKLockout("Sdk lockout"),
    SDKInternalError("Sdk internal error"),
    PlayIntegrityCheckFailed("Play integrity check failed"),
    PayloadDecryptionFailed("Payload decryption failed"),
    InvalidNonce("Invalid nonce"),
    InvalidCardId("Invalid card id"),
    HookDetection("Hook detection"),
    DeviceRootDetection("Device root detection");

    /** The code reported with the error: its name. */
    val code: String get() = name
}
