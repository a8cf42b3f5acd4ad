package com.pelvinex.mobileEnablement.tlcmFeature.model

/**
 * A VTLError is an error with a code, a description, a type and a correlation ID.
 */
data class VTLError(
    val code: String,
    val description: String = "",
    val type: VTLErrorType,
    val correlationId: String
)
