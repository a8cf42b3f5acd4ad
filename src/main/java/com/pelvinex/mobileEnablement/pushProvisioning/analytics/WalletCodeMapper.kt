package com.pelvinex.mobileEnablement.pushProvisioning.analytics

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode

/** The wallet name analytics events carry for a wallet code. */
object WalletCodeMapper {
    fun toWalletName(walletCode: VPSupportedWalletCode?): String = walletCode?.name ?: ""
}
