/*
 * Wraps a push-provisioning listener for a test scenario and rewrites the supported-wallet answer
 * before the delegate sees it. Every other callback is left to ScenarioListener.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener

/** Test scenario "card already provisioned": the scenario's wallet is reported as already holding the card. */
class AlreadyProvisionedHandler(
    delegate: VisaPushProvisioningListener,
    walletCode: VPSupportedWalletCode = VPSupportedWalletCode.GooglePayPushProvision
) : ScenarioListener(delegate, walletCode) {
    override fun supportedWalletSuccess(provisioning: VisaPushProvisioningInterface, response: VPSupportedWalletResponse) {
        // Only wallets whose code equals walletCode change status, and all others pass through
        // untouched. If no wallet matches, the list reaches the host as it came.
        val wallets = response.wallets.map {
            if (it.code == walletCode) it.copy(status = VPProvisionStatus.AlreadyProvisioned) else it
        }
        // A new response is built from the rewritten list, so the incoming response object is not
        // modified.
        delegate.supportedWalletSuccess(provisioning, VPSupportedWalletResponse(wallets))
    }
}
