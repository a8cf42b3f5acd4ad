/*
 * Pairs a VPSupportedWalletCode with an SdkListener. As a Request, its payload returns that
 * listener, and the code stays readable through the public code property.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.jobs

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.SdkListener
import com.pelvinex.mobileEnablement.pushProvisioning.request.Request

class SupportedWalletCodeJob(
    val code: VPSupportedWalletCode,
    private val supportedWalletCodeOperation: SdkListener
) : Request<SdkListener> {
    override val payload: SdkListener
        get() = supportedWalletCodeOperation
}
