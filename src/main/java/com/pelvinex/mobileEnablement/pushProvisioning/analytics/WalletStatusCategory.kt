package com.pelvinex.mobileEnablement.pushProvisioning.analytics

import com.pelvinex.mobileEnablement.pushProvisioningService.model.provision.WalletFlowType

/** The provisioning flow a VCEH wallet's category asks for. */
object WalletStatusCategory {
    fun resolve(category: String?): WalletFlowType =
        WalletFlowType.values().firstOrNull { it.name.equals(category, ignoreCase = true) }
            ?: WalletFlowType.WALLET_CATEGORY_UNKNOWN
}
