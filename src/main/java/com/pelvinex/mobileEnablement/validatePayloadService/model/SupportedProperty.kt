/*
 * A name/value property pair; both fields are nullable but default to empty strings.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.model

data class SupportedProperty(
    val propertyTypeName: String? = "",
    val propertyTypeValue: String? = "",
)
