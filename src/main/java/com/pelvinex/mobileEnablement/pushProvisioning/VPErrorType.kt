/*
 * Lists the push-provisioning error kinds, each with readable text, and reports each kind's code
 * as its enum name.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * Kinds of push-provisioning error.
 *
 * @property description Readable text for the error.
 */
enum class VPErrorType(val description: String) {
    SessionExpired("Session expired"),
    /**
     * The constant's spelling is also the reported code, because code returns the name, so
     * renaming a constant changes what hosts receive.
     */
    UnknownErrorOccured("Unknown error occured"),
    NoWallets("No wallets"),
    ApiError("Api error"),
    EmptyAppId("Empty app id"),
    DeviceAuthenticationFailed("Device authentication failed"),
    TLCMDetailsNotFoundInPaySdk("Tlcm details not found in pay sdk"),
    TLCMUnsupportedWallet("Tlcm unsupported wallet"),
    /**
     * The token-status handler reports this when no wallet token is stored.
     */
    TLCMTokenNotFound("Tlcm token not found"),
    /**
     * The token-status handler reports this when no token lifecycle provider is registered, and it
     * takes precedence over TLCMTokenNotFound when both are missing.
     */
    TLCMFeatureNotSupported("Tlcm feature not supported"),
    NetworkFailure("Network failure"),
    WalletProvisioningError("Wallet provisioning error"),
    TLCMTokenStatusExists("Tlcm token status exists"),
    TLCMInvalidOperationInput("Tlcm invalid operation input"),
    ProvisioningNotAllowed("Provisioning not allowed"),
    WalletProvisioningInconclusive("Wallet provisioning inconclusive"),
    InvalidInfo("Invalid info"),
    VerificationNotAllowed("Verification not allowed"),
    SdkInternalError("Sdk internal error"),
    SDKLockout("Sdk lockout"),
    PlayIntegrityCheckFailed("Play integrity check failed"),
    PayloadDecryptionFailed("Payload decryption failed"),
    InvalidNonce("Invalid nonce"),
    InvalidCardId("Invalid card id"),
    HookDetection("Hook detection"),
    DeviceRootDetection("Device root detection"),
    TLCMInvalidRequest("Tlcm invalid request"),
    NoBrowserFound("No browser found"),
    GoogleWalletCreationFailed("Google wallet creation failed"),
    EmptyEncryptedPayload("Empty encrypted payload"),
    CancelledByUser("Cancelled by user");

    /** The code reported with the error: its name. */
    val code: String get() = name
}
