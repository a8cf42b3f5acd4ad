package com.pelvinex.mobileEnablement.pushProvisioningService.model

import android.os.Parcelable
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedDevice
import kotlinx.android.parcel.Parcelize

/** The push-provisioning service's card, wallet and provisioning models. */
object ProvisionModel {

    /** The card being provisioned: its encrypted payload, last four digits and brand. */
    @Parcelize
    data class CardDetails(
        val encPayload: String,
        val last4digits: String,
        val cardBrand: CardBrand
    ) : Parcelable

    enum class CardBrand { VISA, MASTER_CARD }

    /** The wallet channels the service lists. */
    enum class Channel { GOOGLE, SAMSUNG, VCEH }

    /** Provisioning events confirmed to the service. */
    enum class ActionType { SDK_PUSH_SAMSUNG_COMPLETE, SDK_PUSH_SAMSUNG_FAIL }

    data class TokenRef(val tokenReferenceId: String)

    /** Asks the service to encrypt the card for a wallet that already holds [tokenId]. */
    data class ProvisionRequest(
        val encryptedCardData: String,
        val tokenId: String?,
        val issuerTokenId: String,
        val eventType: String
    )

    /** A wallet's answer for the card: the opaque token and billing address to push, or its status. */
    data class ProvisionResponse(
        val token: String? = null,
        val billingAddress: BillingAddress? = null,
        val status: VPProvisionStatus? = null,
        val reason: String? = null,
        val device: VPSupportedDevice? = null
    )

    class BillingAddress

    /** Where Samsung Pay stands for the card, with the SDK's reason when it is not available. */
    data class SamsungPayWalletInfo(val provisionStatus: VPProvisionStatus, val errorMessage: String? = null)

    /** The Samsung Pay service settings of the current card. */
    data class ProvisionCard(
        val samsungPayServiceId: String? = null,
        val samsungPayTspIssuerName: String? = null
    )

    /** Asks whether the card in [encPayload] can be pushed at all. */
    data class EligibilityRequest(val encPayload: String)

    /** The session the card is pushed in, the card's last digits and brand, and its Samsung Pay settings. */
    data class EligibilityResponse(
        val sessionId: String,
        val last4digits: String,
        val cardBrand: CardBrand,
        val card: ProvisionCard? = null
    )

    /** Asks which wallets the session's card can be pushed to. */
    data class Request(val sessionId: String, val wallets: List<WalletRequestItem>)

    data class WalletRequestItem(val channel: String)

    data class WalletListResponse(val wallets: List<WalletEntry>)

    /** One wallet the service lists, with its channel and provisioning status. */
    data class WalletEntry(
        val channel: String,
        val status: String,
        val tokenRequestor: String,
        val category: String,
        val tokenRequestorLogo: String? = null
    )

    /** The service's id for a started VCEH provisioning request. */
    data class ProvisionResponse2(val provisionId: String)
}
