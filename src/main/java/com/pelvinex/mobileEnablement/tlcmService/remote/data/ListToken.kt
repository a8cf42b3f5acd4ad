package com.pelvinex.mobileEnablement.tlcmService.remote.data

/**
 * Summary of information related to a token.
 */
data class ListToken(
    /** Token Requester ID. */
    val tokenRequestorId: String,

    /** Token Requester name. */
    val tokenRequestorName: String,

    /** Token reference ID. */
    val tokenReferenceId: String,

    /** Type of the token. */
    val tokenType: String,

    /** The status of the token. */
    val tokenStatus: String
)
