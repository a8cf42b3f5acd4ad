package com.pelvinex.mobileEnablement.tlcmFeature.model

/**
 * VTLTokenDetails a data object describing a token.
 * @property tokenRequestorId represents the ID of the token requestor.
 * @property tokenRequestorName represents the name of the token requestor.
 * @property tokenReferenceId represents a reference to the token.
 */
data class VTLTokenDetails(
    val tokenRequestorId: String,
    val tokenRequestorName: String,
    val tokenReferenceId: String,
    val tokenType: String,
    val tokenStatus: String
)
