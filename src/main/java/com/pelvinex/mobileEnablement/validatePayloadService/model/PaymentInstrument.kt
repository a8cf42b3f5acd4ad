/*
 * Holds the card brand, last4 value and card art URL of a payment instrument.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.model

data class PaymentInstrument(
    val cardBrand: String,
    val last4: String,
    val cardArtUrl: String,
)
