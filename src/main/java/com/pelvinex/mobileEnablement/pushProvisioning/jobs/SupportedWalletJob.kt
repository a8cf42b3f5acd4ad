/*
 * Pairs a VPSupportedWalletRequest with a SupportedWalletListener. As a Request, its payload
 * getter returns that listener on every read, and the request stays readable as a public property.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.jobs

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.SupportedWalletListener
import com.pelvinex.mobileEnablement.pushProvisioning.request.Request

class SupportedWalletJob(
    val request: VPSupportedWalletRequest,
    private val supportedWalletOperation: SupportedWalletListener
) : Request<SupportedWalletListener> {
    override val payload: SupportedWalletListener
        get() = supportedWalletOperation
}
