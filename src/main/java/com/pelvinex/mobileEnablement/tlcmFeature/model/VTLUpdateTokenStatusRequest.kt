package com.pelvinex.mobileEnablement.tlcmFeature.model

/**
 * Request object for the update token status operations.
 */
data class VTLUpdateTokenStatusRequest(
    /** Token Requester ID. */
    val tokenRequestorId: String,

    /** Token reference ID. */
    val tokenReferenceId: String,

    /** The type of operation requested. */
    val operationType: Int,

    /** The reason for the token operation. */
    val operationReason: Int,

    /** Encrypted payload with the requested operation parameters. */
    val encPayload: String
)
