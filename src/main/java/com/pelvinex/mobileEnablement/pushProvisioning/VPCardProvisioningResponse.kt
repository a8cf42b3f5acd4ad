package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * Card provisioning response object.
 * @param walletStatus: Wallet provision status
 * @param vpSupportedDevice: Supported device details
 */
data class VPCardProvisioningResponse(
    val walletStatus: VPProvisionStatus,
    val vpSupportedDevice: VPSupportedDevice? = null
)
