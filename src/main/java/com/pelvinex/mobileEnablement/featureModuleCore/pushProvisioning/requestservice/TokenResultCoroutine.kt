package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.TokenDetailsList

/** Delivers the token details to the callback; run on the main thread. */
internal class TokenResultCoroutine(
    private val outer: TokenDetailsRequestService,
    private val request: TokenDetailsList,
) {
    fun run() {
        // With no callback set, this throws UninitializedPropertyAccessException rather than
        // dropping the result.
        val listener = outer.callback ?: throw UninitializedPropertyAccessException("")
        outer.deliverTokenDetails(listener, request)
    }
}
