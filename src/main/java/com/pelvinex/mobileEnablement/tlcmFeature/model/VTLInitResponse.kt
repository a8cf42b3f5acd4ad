/*
 * Wraps a single signed-nonce string, with data-class equality and copy.
 */
package com.pelvinex.mobileEnablement.tlcmFeature.model

data class VTLInitResponse(
    val signedNonce: String
)
