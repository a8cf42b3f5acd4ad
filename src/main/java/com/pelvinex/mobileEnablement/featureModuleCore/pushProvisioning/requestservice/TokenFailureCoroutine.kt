/*
 * Passes an already built error to the request service's callback.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.pushProvisioning.VPError

/** Delivers an error to the callback. */
internal class TokenFailureCoroutine(
    private val outer: TokenDetailsRequestService,
    private val error: VPError,
) {
    fun run() {
        // A null callback throws UninitializedPropertyAccessException with an empty message
        // instead of silently dropping the error.
        val listener = outer.callback ?: throw UninitializedPropertyAccessException("")
        listener.getTokenDetailsFailure(error)
    }
}
