package com.pelvinex.mobileEnablement.displayCard.api

/** Asks the nonce API for a nonce for this app, package and device. */
data class GetNonceRequest(
    val proxyID: String,
    val packageName: String,
    val deviceId: String,
)
