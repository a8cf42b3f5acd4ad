/*
 * Wraps a PaymentController and reports each outcome to a CardListener. Each suspend call runs the
 * controller step first, then fires one success callback; on any exception it logs the message and
 * fires a failure callback carrying a StringDecoder built by toResult. submitCard chains into
 * checkState, so a successful card submission makes a second controller call.
 */
package com.pelvinex.mobileEnablement.displayCard.controller

import com.pelvinex.mobileEnablement.displayCard.cache.CardListener
import com.pelvinex.mobileEnablement.displayCard.cache.PaymentController
import com.pelvinex.mobileEnablement.displayCard.cache.PaymentService
import com.pelvinex.mobileEnablement.displayCard.cache.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.crypto2.Lease as CardEventListener
import com.pelvinex.mobileEnablement.service.utils.NetworkException
import com.pelvinex.mobileFoundation.dataProvider.Logger

class CardDisplayPresenter(
    private val service: PaymentController,
    private val listenerRef: CardListener
) : PaymentService {

    val callback : CardListener
        get() {
            return listenerRef
        }

    /**
     * Always passes false to setActive, so readiness is reported through onStart or
     * onStopWithResult.
     */
    override suspend fun isReady(): Boolean {
        return checkState(state = false)
    }

    // Passes the state to the service and reports the outcome to the callback; true on success.
    private suspend fun checkState(state: Boolean): Boolean {
        return try {
            service.setActive(state)
            callback.onStart(this)
            true
        } catch (e: Exception) {
            Logger.log(e.message ?: "")
            callback.onStopWithResult(this, e.toResult())
            false
        }
    }

    override suspend fun submitPin(pin: String, token: String?) {
        try {
            service.submitPin(pin, token)
            callback.onStop(this)
        }catch (e: Exception) {
            Logger.log(e.message ?: "")
            // A failed PIN submission is reported through onReleaseWithResult, not
            // onStopWithResult.
            callback.onReleaseWithResult(this, e.toResult())
        }
    }

    override suspend fun submitCard(cardNumber: String,expiry: String,cvv: String,pin: String,token: String?,isPrepare: Boolean) {
        try {
            service.submitCard(cardNumber, expiry, cvv, pin, token)
            // Inverts the flag: isPrepare=false calls setActive(true). The Boolean result is
            // dropped, and checkState catches its own errors, so this catch never reports them a
            // second time.
            checkState(isPrepare.not())
        }catch (e: Exception) {
            Logger.log(e.message ?: "")
            callback.onStopWithResult(this, e.toResult())
        }
    }

    override fun setListener(listener: CardEventListener?) {
        service.setListener(listener)
    }

    override suspend fun reset() {
        try {
            service.reset()
            callback.onRelease(this)
            return
        } catch (e: Exception) {
            Logger.log(e.message ?: "")
            // A failed reset is reported through onPrepare.
            callback.onPrepare(this, e.toResult())
            return
        }

    }

    /**
     * NetworkException codes go through ErrorMapper. Any other exception keeps its message, or an
     * empty string when the message is null.
     */
    private fun Exception.toResult(): StringDecoder = if (this is NetworkException) {
        StringDecoder.ErrorMapper.map(this.getError())
    } else StringDecoder.MessageError(this.message?:"")

}
