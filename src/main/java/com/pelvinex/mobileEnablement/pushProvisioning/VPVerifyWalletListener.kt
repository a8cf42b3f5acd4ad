package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * Used for internal purpose only
 */
interface VPVerifyWalletListener {

    /**
     * Called when the verifyWallet flow succeeds.
     */
    fun verifyWalletSuccess(
        pushProvisioningInterface: VisaPushProvisioningInterface,
        response: VPVerifyWalletResponse
    )

    /**
     * if verifyWallet flow fails
     */
    fun verifyWalletFailure(pushProvisioningInterface: VisaPushProvisioningInterface, error: VPError)
}
