package com.pelvinex.mobileEnablement.displayCard.api

/** Sends the integrity token with its nonce and package to be verified. */
data class VerifyTokenRequest(
    val playIntegrityToken: String,
    val nonce: String,
    val packageName: String,
)
