package com.pelvinex.mobileEnablement.pushProvisioning.samsungPay

import android.content.Context
import com.samsung.android.sdk.samsungpay.v2.SamsungPay
import com.samsung.android.sdk.samsungpay.v2.card.CardManager
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel.ProvisionCard

/** Creates the [SamsungPayGateway] that ProvisioningState holds. */
object SamsungPayFactory {
    fun create(): SamsungPayGateway = SdkGateway()

    /** Holds the current card's Samsung Pay settings and the session, and opens the SDK's managers. */
    private class SdkGateway : SamsungPayGateway {
        private var currentCard = ProvisionCard()
        private var sessionId = ""

        override fun getCurrentCard(): ProvisionCard = currentCard

        /** The session's id stands for this device towards the Samsung Pay service. */
        override fun getDeviceId(): String = sessionId

        /** The current card's setting of that name, or "" when it has none. */
        override fun getValueFor(key: String): String = when (key) {
            "samsungPayServiceId" -> currentCard.samsungPayServiceId
            "samsungPayTspIssuerName" -> currentCard.samsungPayTspIssuerName
            else -> null
        }.orEmpty()

        override fun getCardManager(value: Context): CardManager = CardManager(value)

        /** All but the last four characters replaced, for logs. */
        override fun mask(value: String): String = "*".repeat(maxOf(0, value.length - 4)) + value.takeLast(4)

        override fun getSamsungPay(context: Context): SamsungPay = SamsungPay(context)

        override fun setCurrentCard(value: ProvisionCard) {
            currentCard = value
        }

        override fun setSessionId(value: String) {
            sessionId = value
        }
    }
}
