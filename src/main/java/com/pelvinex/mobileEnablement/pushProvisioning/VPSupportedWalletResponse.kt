package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * Internal describing response payload.
 */
data class VPSupportedWalletResponse(
    val wallets: List<VPSupportedWallet> /*List of supportedWallets*/
)
