/*
 * An immutable value carrying one signed nonce string, with data-class equality.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

data class VPInitResponse(val signedNonce: String)
