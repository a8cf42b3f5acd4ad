package com.pelvinex.mobileEnablement.pushProvisioning.callback

import android.app.Activity
import android.content.Context
import com.google.android.gms.tapandpay.TapAndPay
import com.google.android.gms.tapandpay.issuer.TokenInfo
import com.pelvinex.mobileEnablement.pushProvisioning.VPDeviceTokenStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.samsungPay.SamsungPayGateway
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.ProvisioningMarker
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel
import com.pelvinex.mobileFoundation.dataProvider.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Provisions [cardDetails] to the Google wallet through the TapAndPay client and reads back the
 * wallet and the card's token there.
 */
class PushProvisioner(
    context: Context,
    private val cardDetails: ProvisionModel.CardDetails,
    private val gateway: SamsungPayGateway
) : ProvisioningMarker {

    private val client = TapAndPay.getClient(context)

    /** The active wallet's id, null when the device has no wallet yet. */
    suspend fun awaitIssuerTokenId(): String? = when (val wallet = withContext(Dispatchers.IO) { activeWallet() }) {
        is WalletResult.WalletExists -> wallet.walletId
        WalletResult.WalletAbsent -> null
        is WalletResult.ErrorRetrievingWallet -> {
            Logger.log("Google wallet: ${wallet.reason}")
            null
        }
    }

    /** The device's stable id, sent with the card so the service can tie the token to this device. */
    suspend fun awaitDefaultTokenId(): String? = withContext(Dispatchers.IO) { client.stableHardwareId }

    /** The wallet account that token details are asked for. */
    suspend fun fetchClientWalletAccountId(): String? = awaitIssuerTokenId()

    /** The issuer token id of this card in the wallet, "" when the card has no token there. */
    suspend fun resolveTokenId(): String = cardToken()?.issuerTokenId.orEmpty()

    suspend fun getTokenStatus(): VPDeviceTokenStatus? = cardToken()?.let { TokenStatusMapper.fromCode(it.tokenState) }

    suspend fun resolveProvisionStatus(): ProvisionModel.ProvisionResponse {
        val token = cardToken()
        val status = when {
            token == null -> VPProvisionStatus.ReadyToProvision
            token.isDefaultToken -> VPProvisionStatus.AlreadyProvisionedAndSetAsDefault
            else -> VPProvisionStatus.AlreadyProvisioned
        }
        return ProvisionModel.ProvisionResponse(status = status)
    }

    fun startProvisioning(activity: Activity, requestCode: Int) = client.createWallet(activity, requestCode)

    fun startProvisioningWithPayload(
        activity: Activity,
        requestCode: Int,
        opaquePaymentCard: ByteArray,
        address: ProvisionModel.BillingAddress?,
        lastDigits: String,
        brand: ProvisionModel.CardBrand
    ) = client.pushTokenize(activity, opaquePaymentCard, network(brand), lastDigits, requestCode)

    fun startProvisioningForCard(
        activity: Activity,
        requestCode: Int,
        displayName: String,
        brand: ProvisionModel.CardBrand,
        issuerTokenId: String
    ) = client.tokenize(activity, issuerTokenId, network(brand), displayName, requestCode)

    fun startSetupFlow(activity: Activity, issuerTokenId: String, brand: ProvisionModel.CardBrand, requestCode: Int) =
        client.requestSelectToken(activity, issuerTokenId, network(brand), requestCode)

    private fun activeWallet(): WalletResult = try {
        client.activeWalletId?.let { WalletResult.WalletExists(it) } ?: WalletResult.WalletAbsent
    } catch (e: RuntimeException) {
        WalletResult.ErrorRetrievingWallet(e.message.orEmpty())
    }

    /** The wallet's token whose card ends in the same four digits. */
    private suspend fun cardToken(): TokenInfo? = withContext(Dispatchers.IO) {
        client.listTokens().firstOrNull { it.fpanLastFour == cardDetails.last4digits }
    }?.also { Logger.log("Google wallet token ${gateway.mask(it.issuerTokenId)}") }

    private fun network(brand: ProvisionModel.CardBrand) = when (brand) {
        ProvisionModel.CardBrand.MASTER_CARD -> TapAndPay.CARD_NETWORK_MASTERCARD
        ProvisionModel.CardBrand.VISA -> TapAndPay.CARD_NETWORK_VISA
    }
}
