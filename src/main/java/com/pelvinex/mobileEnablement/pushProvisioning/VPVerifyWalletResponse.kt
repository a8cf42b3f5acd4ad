package com.pelvinex.mobileEnablement.pushProvisioning

/**The [VPVerifyWalletResponse] object describes the verify wallet response.*/
data class VPVerifyWalletResponse(
    /** [VPProvisionStatus] is the status of the wallet verification request.*/
    val walletStatus: VPProvisionStatus,
    /** [VPSupportedDevice] is the meta data for the wallet user and device.*/
    val vpSupportedDevice: VPSupportedDevice? = null
)
