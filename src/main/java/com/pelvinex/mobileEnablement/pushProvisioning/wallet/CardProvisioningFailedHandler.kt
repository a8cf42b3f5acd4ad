/*
 * Wraps a push-provisioning listener for a test scenario so that a successful card provisioning
 * reaches the delegate as a failure.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener

/** Test scenario "card provisioning failed": a provisioned card is reported as a wallet provisioning error. */
class CardProvisioningFailedHandler(
    delegate: VisaPushProvisioningListener,
    walletCode: VPSupportedWalletCode = VPSupportedWalletCode.GooglePayPushProvision
) : ScenarioListener(delegate, walletCode) {
    /**
     * The success response is dropped. This override never calls the delegate's
     * cardProvisioningSuccess, so the host sees only the failure.
     */
    override fun cardProvisioningSuccess(provisioning: VisaPushProvisioningInterface, response: VPCardProvisioningResponse) {
        val type = VPErrorType.WalletProvisioningError
        // The code and description come from WalletProvisioningError itself, so any change to that
        // type's entries changes what the host receives here.
        delegate.cardProvisioningFailure(provisioning, VPError(type, type.code, type.description, ""))
    }
}
