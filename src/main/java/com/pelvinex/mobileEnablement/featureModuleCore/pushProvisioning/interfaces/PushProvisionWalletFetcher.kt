/*
 * Fetches the wallet list for a session through the confirmation service and turns each returned
 * entry into a VPSupportedWallet. Google and Samsung entries whose status passes
 * WalletStatus.equalsDecoded query the matching provisioner, and addWallet lets that answer
 * override the server status. VCEH entries are built directly through parseProvisionStatus. The
 * caller gets the collected wallets paired with the network error, if there was one.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPReason
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ServiceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ServiceType
import com.pelvinex.mobileEnablement.pushProvisioning.services.ConfirmationService
import com.pelvinex.mobileEnablement.pushProvisioning.status.WalletStatus
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.callback.PushProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.wallet2.WalletFetcher
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

/**
 * Fetches the wallets available for push provisioning and resolves the provision status of each one.
 */
internal class PushProvisionWalletFetcher : WalletFetcher {

    /**
     * Wallets appear in the order the server returns them. An entry whose channel matches none of
     * the three enum names adds nothing.
     */
    override suspend fun fetchWallets(
        sessionId: String,
        pushProvisionRequestItems: List<ProvisionModel.WalletRequestItem>,
        googlePayProvision: PushProvisioner?,
        samsungPayProvision: SamsungPayProvisioner?,
        selectedCard: ProvisionModel.CardDetails
    ): Pair<List<VPSupportedWallet>, NetworkError?> {
        val request = ProvisionModel.Request(sessionId, pushProvisionRequestItems)
        val supportedWallets = mutableListOf<VPSupportedWallet>()

        // The non-null assertion throws if the factory returns null, and the cast throws if the
        // service is not a ConfirmationService.
        val service =
            ServiceFactory.createService(ServiceType.ANDROID_WALLETS)!! as ConfirmationService
        return when (val walletResponse = service.fetchWalletList(request)) {
            is NetworkResult.Success -> {
                walletResponse.result.wallets.forEach { wallet ->
                    when (wallet.channel) {
                        ProvisionModel.Channel.GOOGLE.name -> {
                            // When the provisioner is null, googleProvision is null, so this
                            // branch ends the same way as the else branch: the server status is
                            // used.
                            if (WalletStatus.equalsDecoded(wallet.status)) {
                                // ask the Google Pay provisioner for the card's current status
                                val googleProvision = googlePayProvision?.resolveProvisionStatus()
                                addWallet(
                                    wallet,
                                    VPSupportedWalletCode.GooglePayPushProvision,
                                    googleProvision,
                                    supportedWallets
                                )
                            } else {
                                // With no provisioner response, addWallet resolves the status from
                                // wallet.status and leaves the reason empty.
                                addWallet(
                                    wallet,
                                    VPSupportedWalletCode.GooglePayPushProvision,
                                    null,
                                    supportedWallets
                                )
                            }
                        }

                        ProvisionModel.Channel.SAMSUNG.name -> {
                            if (WalletStatus.equalsDecoded(wallet.status)) {
                                // ask the Samsung Pay provisioner for the card's current status
                                val samsungProvision =
                                    samsungPayProvision?.requestProvisionResult()?.let {
                                        // Wraps the Samsung result in a ProvisionResponse so that
                                        // addWallet can handle it the same way as the Google
                                        // response.
                                        ProvisionModel.ProvisionResponse(status = it.provisionStatus, reason = it.errorMessage)
                                    }
                                addWallet(
                                    wallet,
                                    VPSupportedWalletCode.SamsungPayPushProvision,
                                    samsungProvision,
                                    supportedWallets
                                )
                            } else {
                                addWallet(
                                    wallet,
                                    VPSupportedWalletCode.SamsungPayPushProvision,
                                    null,
                                    supportedWallets
                                )
                            }
                        }

                        // VCEH entries skip addWallet, so their isDefault and device info are left
                        // to the constructor's own handling.
                        ProvisionModel.Channel.VCEH.name -> {
                            // VCEH wallets always carry an empty reason message.
                            val defaultProvisionMessage = ""
                            supportedWallets.add(
                                VPSupportedWallet(
                                    VPSupportedWalletCode.VCEHPushProvision,
                                    parseProvisionStatus(wallet.status),
                                    wallet.tokenRequestor,
                                    VPReason(defaultProvisionMessage),
                                    wallet.category,
                                    wallet.tokenRequestorLogo
                                )
                            )
                        }
                    }
                }
                // The error slot is null here even if the server returned no wallets.
                Pair(supportedWallets, null)
            }

            is NetworkResult.Failure -> {
                // Only the success branch fills supportedWallets, so on failure the list is empty
                // and comes back with the error.
                Pair(supportedWallets, walletResponse.error)
            }

            else -> {
                // Any other result type yields an empty list with no error, which callers cannot
                // tell apart from a successful but empty response.
                Pair(supportedWallets, null)
            }
        }
    }

    /**
     * Used only for VCEH entries. A status that equalsDecoded accepts maps to NotAvailable, and
     * any other status goes to WalletStatus.resolveStatus.
     */
    private fun parseProvisionStatus(status: String): VPProvisionStatus {
        return if (WalletStatus.equalsDecoded(status)) VPProvisionStatus.NotAvailable
        else WalletStatus.resolveStatus(status)
    }

    /**
     * The provisioner's status takes precedence over the server status. For example, with a null
     * response and a server status that resolves to AlreadyProvisionedAndSetAsDefault, the wallet
     * is added with an empty reason, no device info and isDefault set to true.
     */
    private fun addWallet(
        wallet: ProvisionModel.WalletEntry,
        walletCode: VPSupportedWalletCode,
        provisionResponse: ProvisionModel.ProvisionResponse?,
        supportedWallets: MutableList<VPSupportedWallet>
    ) {
        val message = provisionResponse?.reason ?: ""
        val resolvedStatus = provisionResponse?.status ?: WalletStatus.resolveStatus(wallet.status)
        // This is null when there is no response or the response has no device. Otherwise it is a
        // one-element list.
        val deviceInfo = provisionResponse?.device?.let { listOf(it) }
        // a wallet is the default one when the card is already provisioned and set as default
        val isDefault =
            resolvedStatus == VPProvisionStatus.AlreadyProvisionedAndSetAsDefault
        supportedWallets.add(
            VPSupportedWallet(
                walletCode, resolvedStatus, wallet.tokenRequestor,
                VPReason(message), wallet.category, wallet.tokenRequestorLogo, isDefault,
                deviceInfo
            )
        )
    }

}
