package com.pelvinex.mobileEnablement.displayCard.network

import okhttp3.Call

/**
 * Handles the cancellation of a network call.
 *
 * @property call The network call associated with this handler.
 */
internal class CallCancelHandler(private val call: Call) : (Throwable?) -> Unit {

    /**
     * Cancels the network call.
     *
     * @param cause The [Throwable] that caused the cancellation, if any.
     */
    override fun invoke(cause: Throwable?) {
        // cancel() is wrapped so that a failure while cancelling never escapes this cancellation
        // handler.
        try {
            call.cancel()
        } catch (_: Throwable) {
        }
    }
}
