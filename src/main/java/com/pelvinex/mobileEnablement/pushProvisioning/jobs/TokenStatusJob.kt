/*
 * Pairs a VPUpdateTokenStatusRequest with an UpdateTokenStatusListener. As a Request, its payload
 * getter returns that listener, while the request is exposed unchanged through the public request
 * property.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.jobs

import com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusRequest
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.UpdateTokenStatusListener
import com.pelvinex.mobileEnablement.pushProvisioning.request.Request

class TokenStatusJob(
    val request: VPUpdateTokenStatusRequest,
    private val tokenStatusOperation: UpdateTokenStatusListener
) : Request<UpdateTokenStatusListener> {
    override val payload: UpdateTokenStatusListener
        get() = tokenStatusOperation

}
