package com.pelvinex.mobileEnablement.tlcmService.remote.data

/**
 * Request object for the update token status operations.
 */
data class ApplyTokenLifeCycleRequest(
    /** Token Requester ID. */
    val tokenRequestorId: String,

    /** Token reference ID. */
    val tokenReferenceId: String,

    /** The type of operation requested. */
    val operationType: String,

    /** The reason for the token operation. */
    val operationReason: String,

    /** Encrypted payload with the requested operation parameters. */
    val encPayload: String
)
