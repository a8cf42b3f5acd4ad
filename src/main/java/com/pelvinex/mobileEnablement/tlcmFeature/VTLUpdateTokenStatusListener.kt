/*
 * Declares the callbacks of updateTokenStatus. Success carries no response object, while failure
 * adds a VTLError.
 */
package com.pelvinex.mobileEnablement.tlcmFeature

import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError

/** Answers to a token-status update. */
interface VTLUpdateTokenStatusListener {
    fun updateTokenStatusSuccess(tlcmInterface: VisaTLCMInterface)
    fun updateTokenStatusFailure(tlcmInterface: VisaTLCMInterface, error: VTLError)
}
