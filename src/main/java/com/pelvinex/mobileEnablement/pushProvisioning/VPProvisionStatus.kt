package com.pelvinex.mobileEnablement.pushProvisioning

/** Where a wallet stands for provisioning a card. */
enum class VPProvisionStatus {
    ReadyToProvision, AlreadyProvisioned, AlreadyProvisionedAndSetAsDefault, NotAvailable, NotInstalled, WalletSetupNotCompleted, WalletAppUpdateAvailable
}
