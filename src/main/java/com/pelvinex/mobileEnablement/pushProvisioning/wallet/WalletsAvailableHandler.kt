/*
 * Passes the supported-wallet answer to the delegate after rewriting it. Unlike
 * AlreadyProvisionedHandler, it gives ScenarioListener no wallet code, so no single wallet is
 * singled out.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener

/** Test scenario "wallets available": every supported wallet is reported with the scenario's status. */
class WalletsAvailableHandler(
    delegate: VisaPushProvisioningListener,
    private val status: VPProvisionStatus = VPProvisionStatus.ReadyToProvision
) : ScenarioListener(delegate) {
    override fun supportedWalletSuccess(provisioning: VisaPushProvisioningInterface, response: VPSupportedWalletResponse) {
        // Each wallet is copied with the same status, ReadyToProvision unless another is passed
        // in. An empty wallet list stays empty.
        delegate.supportedWalletSuccess(provisioning, VPSupportedWalletResponse(response.wallets.map { it.copy(status = status) }))
    }
}
