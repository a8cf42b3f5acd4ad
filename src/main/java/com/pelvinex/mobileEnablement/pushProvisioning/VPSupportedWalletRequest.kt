package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * Internal describing request payload.
 */

data class VPSupportedWalletRequest(
        val encPayload: String,
        val otherInfo: Map<String, Any>? = null
)
