package com.pelvinex.mobileEnablement.pushProvisioning.status

import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus

/** Reads the provisioning status that the wallet-list service gives for a wallet. */
object WalletStatus {
    /**
     * The status that leaves the answer to the wallet app on the device is one of the hidden
     * strings; it is not in this tree, so it stays empty here and no listed status matches it.
     */
    private val decoded = ""

    fun equalsDecoded(status: String): Boolean = status == decoded

    /** The status of that name, ignoring case; NotAvailable for one the SDK does not know. */
    fun resolveStatus(status: String): VPProvisionStatus =
        VPProvisionStatus.values().firstOrNull { it.name.equals(status, ignoreCase = true) }
            ?: VPProvisionStatus.NotAvailable
}
