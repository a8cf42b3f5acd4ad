package com.pelvinex.mobileEnablement.tlcmService.remote.data

/**
 * Request object for the list tokens operation.
 */
data class ListTokensRequest(
    /** Encrypted payload with the requested parameters. */
    val encPayload: String,

    /** [Optional] Metadata information related to a specific token. */
    val tokenMetaData: TokenMetaData? = null
)
