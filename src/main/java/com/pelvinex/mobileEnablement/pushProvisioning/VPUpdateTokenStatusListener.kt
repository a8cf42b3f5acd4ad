/*
 * Declares the host's callbacks for a token-status update: success carries no data, and failure
 * carries the error.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

/** Answers to a token-status update. */
interface VPUpdateTokenStatusListener {
    fun updateTokenStatusSuccess(pushProvisioningInterface: VisaPushProvisioningInterface)
    fun updateTokenStatusFailure(pushProvisioningInterface: VisaPushProvisioningInterface, error: VPError)
}
