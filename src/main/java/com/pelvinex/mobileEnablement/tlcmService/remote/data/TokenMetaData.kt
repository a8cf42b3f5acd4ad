package com.pelvinex.mobileEnablement.tlcmService.remote.data

/**
 * Metadata information related to a specific token.
 */
data class TokenMetaData(
    /** Identifier of the wallet account the token is associated with. */
    val clientWalletAccountId: String? = null,

    /** Last 4 digits of the token. */
    val tokenLast4: String? = null
)
