package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * Contains parameters for requesting to update the token status.
 * @property walletCode Represents the Wallet code of the wallet in which the token exists.
 * @property operationType The operationType that you are trying to perform (on your PAN).
 * @property operationReason The reason for the required update.
 */
data class VPUpdateTokenStatusRequest(
    val walletCode: VPSupportedWalletCode,
    val operationType: Int,
    val operationReason: Int
)
