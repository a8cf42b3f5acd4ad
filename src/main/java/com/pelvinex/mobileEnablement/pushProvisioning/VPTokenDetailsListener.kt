/*
 * Declares the host's callbacks for a token-details request: one for the response and one for the
 * error.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

/** Answers to a token-details request. */
interface VPTokenDetailsListener {
    fun getTokenDetailsSuccess(pushProvisioningInterface: VisaPushProvisioningInterface, response: VPTokenDetailsResponse)
    fun getTokenDetailsFailure(pushProvisioningInterface: VisaPushProvisioningInterface, error: VPError)
}
