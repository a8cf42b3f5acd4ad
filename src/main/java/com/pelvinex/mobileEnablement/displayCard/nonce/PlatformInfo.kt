package com.pelvinex.mobileEnablement.displayCard.nonce

/** The device's region, platform and package, sent encrypted to ask for a nonce. */
data class PlatformInfo(
    val region: String,
    val platform: String,
    val packageName: String,
)
