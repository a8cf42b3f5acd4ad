package com.pelvinex.mobileEnablement.tlcmFeature.model

/**
 * VTLListTokenDetailsRequest is a request object for listing token details.
 * @property tokenMetaData an optional `VTLTokenMetaData` object.
 */
data class VTLListTokenDetailsRequest(
    val encPayload: String,
    val tokenMetaData: VTLTokenMetaData? = null
)
