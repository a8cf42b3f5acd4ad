package com.pelvinex.mobileEnablement.displayCard.api

/** The nonce API's answer. */
class GetNonceResponse(private val nonce: String) {
    fun getNonce(): String = nonce
}
