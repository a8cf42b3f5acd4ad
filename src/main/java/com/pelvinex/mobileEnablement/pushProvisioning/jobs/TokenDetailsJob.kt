/*
 * Pairs a VPTokenDetailsRequest with a TokenDetailsListener. As a Request, its payload is that
 * listener, and the request stays readable through the public request property.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.jobs

import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsRequest
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.TokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.request.Request

class TokenDetailsJob(
    val request: VPTokenDetailsRequest,
    private val tokenDetailsOperation: TokenDetailsListener
) : Request<TokenDetailsListener> {
    override val payload: TokenDetailsListener
        get() = tokenDetailsOperation

}
