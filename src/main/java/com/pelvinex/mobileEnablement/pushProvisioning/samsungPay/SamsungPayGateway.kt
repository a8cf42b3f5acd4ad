package com.pelvinex.mobileEnablement.pushProvisioning.samsungPay

import android.content.Context
import com.samsung.android.sdk.samsungpay.v2.SamsungPay
import com.samsung.android.sdk.samsungpay.v2.card.CardManager
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel.ProvisionCard

/**
 * Gateway holding information needed for SamsungPay
 * Also an abstraction layer on top of the Samsung Pay SDK
 */

interface SamsungPayGateway {
    /**
     * Non-null return type, so implementations must return a card even before setCurrentCard runs.
     */
    fun getCurrentCard() : ProvisionCard
    fun getDeviceId(): String
    fun getValueFor(key: String) : String
    /**
     * Both SDK accessors take a Context on each call rather than holding one.
     */
    fun getCardManager(value: Context) : CardManager
    fun mask(value: String): String
    fun getSamsungPay(context: Context) : SamsungPay
    fun setCurrentCard(value: ProvisionCard)
    fun setSessionId(value: String)
}
