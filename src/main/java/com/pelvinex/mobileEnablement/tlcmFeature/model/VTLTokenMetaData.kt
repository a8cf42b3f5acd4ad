package com.pelvinex.mobileEnablement.tlcmFeature.model

/**
 * Metadata information related to a specific token.
 */
data class VTLTokenMetaData(
    /** Identifier of the wallet account the token is associated with. */
    val clientWalletAccountId: String? = null,

    /** Last 4 digits of the token. */
    val tokenLast4: String? = null,
)
