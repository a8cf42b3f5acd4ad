package com.pelvinex.mobileEnablement.inAppCore

/**
 * Response returned by initialization, carrying the signed nonce.
 */
public data class VICInitResponse (
    val signedNonce: String
) {

}
