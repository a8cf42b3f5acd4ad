/*
 * Bundles a validation result: supported features and locales, optional properties that default to
 * null, the payment instrument, a confirmation string, and a card display lifetime in seconds.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.model

import com.pelvinex.meplocale.model.SupportedLocale

data class ValidatePayloadResponse(
    val supportedFeatures: List<SupportedFeature>,
    val supportedLocales: List<SupportedLocale>,
    val supportedProperties: List<SupportedProperty>? = null,
    val paymentInstrument: PaymentInstrument,
    val confirmation: String,
    val cardDisplayExpiresInSec: Int
)
