package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * Represents details of a token.
 * token status as a String
 * @property tokenStatus String
 */
data class VPTokenDetailsResponse(
    val tokenStatus: String /*name of the token status*/
)
