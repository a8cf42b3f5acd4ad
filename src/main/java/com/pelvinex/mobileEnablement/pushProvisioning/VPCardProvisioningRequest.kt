package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * Wallet card provisioning request object.
 * @param walletCode: Payment wallet code
 * @param walletName: Payment wallet name
 * @param otherInfo: Additional data from the mobile wallet.
 */
data class VPCardProvisioningRequest(
    val walletCode: VPSupportedWalletCode,
    val walletName: String,
    val otherInfo: Map<String, String>? = null
) {}
