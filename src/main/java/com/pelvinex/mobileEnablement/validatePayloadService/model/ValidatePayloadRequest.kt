/*
 * Pairs the sdkType string with the encPayload string that is to be validated.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.model

data class ValidatePayloadRequest(
    val sdkType: String,
    val encPayload: String,
)
