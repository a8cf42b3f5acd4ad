/*
 * Declares the host's callbacks for three operations: initialization, supported wallets and card
 * provisioning. Each has a success and failure pair, and every callback passes back the
 * push-provisioning interface along with its response or error.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

/** Answers of the push-provisioning interface to its host. */
interface VisaPushProvisioningListener {
    fun initializationSuccess(pushProvisioningInterface: VisaPushProvisioningInterface, response: VPInitResponse)
    fun initializationFailure(pushProvisioningInterface: VisaPushProvisioningInterface, error: VPError)
    fun supportedWalletSuccess(pushProvisioningInterface: VisaPushProvisioningInterface, response: VPSupportedWalletResponse)
    fun supportedWalletFailure(pushProvisioningInterface: VisaPushProvisioningInterface, error: VPError)
    fun cardProvisioningSuccess(pushProvisioningInterface: VisaPushProvisioningInterface, response: VPCardProvisioningResponse)
    fun cardProvisioningFailure(pushProvisioningInterface: VisaPushProvisioningInterface, error: VPError)
}
