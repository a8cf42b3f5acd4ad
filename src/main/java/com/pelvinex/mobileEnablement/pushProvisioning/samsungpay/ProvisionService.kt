/*
 * Turns the Samsung Pay SDK's callback calls into suspend functions. Each suspend call opens a new
 * SamsungPay or CardManager from the gateway, passes a one-off listener, and suspends until that
 * listener resumes it with a SamsungPaySdkCallbackInfo. Status calls fill status and walletData,
 * and card calls fill the card list and the first card. Every failure carries the error code and
 * reason. start and stop are plain calls that do not wait for an answer.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay

import android.content.Context
import android.os.Bundle
import com.pelvinex.mobileEnablement.pushProvisioning.samsungPay.SamsungPayGateway
import com.samsung.android.sdk.samsungpay.v2.StatusListener
import com.samsung.android.sdk.samsungpay.v2.card.Card
import com.samsung.android.sdk.samsungpay.v2.card.CardListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Asks the Samsung Pay app, through the SDK objects that [gateway] opens, and waits for each answer.
 * A failure comes back with the SDK's error code as status and its reason as data.
 */
class ProvisionService(private val gateway: SamsungPayGateway) {

    internal suspend fun checkStatus(context: Context) = suspendCoroutine { answer ->
        gateway.getSamsungPay(context).getSamsungPayStatus(statusListener(answer))
    }

    /** The wallet's ids for this device, in walletData. */
    internal suspend fun loadWalletInfo(context: Context) = suspendCoroutine { answer ->
        gateway.getSamsungPay(context).getWalletInfo(statusListener(answer))
    }

    internal suspend fun loadWallet(context: Context) = suspendCoroutine { answer ->
        gateway.getCardManager(context).getAllCards(cardListener(answer))
    }

    internal suspend fun provision(payload: String, cardType: String, cardBrand: String, context: Context) =
        suspendCoroutine { answer ->
            gateway.getCardManager(context).addCard(payload, cardType, cardBrand, cardListener(answer))
        }

    fun start(context: Context) = gateway.getSamsungPay(context).goToUpdatePage()

    fun stop(context: Context) = gateway.getSamsungPay(context).activateSamsungPay()

    /**
     * A new listener is built for each call because a continuation can be resumed only once.
     */
    private fun statusListener(answer: Continuation<SamsungPaySdkCallbackInfo>) = object : StatusListener {
        override fun onSuccess(status: Int, data: Bundle) = answer.resume(SamsungPaySdkCallbackInfo(status, walletData = data))

        override fun onFail(errorCode: Int, reason: String?) = answer.resume(SamsungPaySdkCallbackInfo(errorCode, reason))
    }

    private fun cardListener(answer: Continuation<SamsungPaySdkCallbackInfo>) = object : CardListener {
        // An empty list gives a null card; otherwise card is the first card in the list.
        override fun onCards(cards: List<Card>) =
            answer.resume(SamsungPaySdkCallbackInfo(listOfCards = cards, card = cards.firstOrNull()))

        // On failure listOfCards is null, whereas success always sets a list, which may be empty.
        override fun onFail(errorCode: Int, reason: String?) =
            answer.resume(SamsungPaySdkCallbackInfo(errorCode, reason, listOfCards = null))
    }
}
