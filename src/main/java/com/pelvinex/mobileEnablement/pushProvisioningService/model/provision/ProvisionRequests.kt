package com.pelvinex.mobileEnablement.pushProvisioningService.model.provision

/** Starts VCEH provisioning of the card to the named wallet. */
data class StartProvisionRequest(val encPayload: String, val walletName: String)

/** Asks for the VCEH wallet's provisioning page for a pending token. */
data class ProvisionUrlRequest(
    val encPayload: String,
    val walletName: String,
    val eventType: String,
    val channel: String
)

/** How a VCEH wallet takes the card: by its page at once (sync) or by a started request (async). */
enum class WalletFlowType { WALLET_CATEGORY_SYNC_FLOW, WALLET_CATEGORY_ASYNC_FLOW, WALLET_CATEGORY_UNKNOWN }

/** What a wallet's SDK knows of the card's token: a Google Pay account id, or Samsung Pay's last four digits and status. */
data class TokenDetailsResult(
    val clientWalletAccountId: String? = null,
    val tokenLast4: String? = null,
    val status: Int? = null
)
