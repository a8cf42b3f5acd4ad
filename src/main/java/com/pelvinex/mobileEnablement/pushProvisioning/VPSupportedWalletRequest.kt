package com.pelvinex.mobileEnablement.pushProvisioning

/**
 * Internal describing request payload.
 */

internal data class VPSupportedWalletRequest(
        val encPayload: String,
        val otherInfo: Map<String, Any>? = null
)
