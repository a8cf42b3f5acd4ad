/*
 * Pairs a VPVerifyWalletRequest with an ActivateTokenListener. As a Request, its payload is that
 * listener, and the request stays readable through the public request property.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.jobs

import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.ActivateTokenListener
import com.pelvinex.mobileEnablement.pushProvisioning.request.Request

class VerifyWalletJob(
    val request: VPVerifyWalletRequest,
    private val verifyWalletOperation: ActivateTokenListener
) : Request<ActivateTokenListener> {
    override val payload: ActivateTokenListener
        get() = verifyWalletOperation
}
