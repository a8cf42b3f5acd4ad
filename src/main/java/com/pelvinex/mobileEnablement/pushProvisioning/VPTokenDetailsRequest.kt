package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * Used for internal purpose only. Request for Get token status
 * The wallet code of the wallet associated with this token
 * @property walletCode [VPSupportedWalletCode]
 * @see VPSupportedWalletCode
 */
data class VPTokenDetailsRequest(
    val walletCode: VPSupportedWalletCode
)
