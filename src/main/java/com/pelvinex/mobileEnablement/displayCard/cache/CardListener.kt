/*
 * Lifecycle callbacks for a PaymentService; onPrepare and onStop default to no-ops, the other four
 * must be implemented.
 */
package com.pelvinex.mobileEnablement.displayCard.cache

interface CardListener {
    fun onPrepare(service: PaymentService, result: StringDecoder) {}
    fun onStart(service: PaymentService)
    fun onStop(service: PaymentService) {}
    fun onStopWithResult(service: PaymentService, result: StringDecoder)
    fun onRelease(service: PaymentService)
    fun onReleaseWithResult(service: PaymentService, result: StringDecoder)

}
