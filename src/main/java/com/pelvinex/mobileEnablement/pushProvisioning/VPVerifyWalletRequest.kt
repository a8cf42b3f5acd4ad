package com.pelvinex.mobileEnablement.pushProvisioning

import android.content.Context

/**
 * Used for internal purpose only
 */
data class VPVerifyWalletRequest(
    val context: Context,
    val walletCode: VPSupportedWalletCode
)
