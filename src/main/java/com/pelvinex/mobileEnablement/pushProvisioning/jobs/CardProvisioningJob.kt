/*
 * Pairs a VPCardProvisioningRequest with a CardProvisioningListener. As a Request, its payload is
 * that listener, and the request itself is read through the public request property.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.jobs

import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningRequest
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.CardProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.request.Request

class CardProvisioningJob(
    val request: VPCardProvisioningRequest,
    private val cardOperation: CardProvisioningListener
) : Request<CardProvisioningListener> {
    override val payload: CardProvisioningListener
        get() = cardOperation
}
