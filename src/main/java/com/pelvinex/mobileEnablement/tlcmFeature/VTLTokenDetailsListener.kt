/*
 * Declares the success and failure callbacks of listTokenDetails. Both receive the calling
 * interface, and only the failure carries a VTLError.
 */
package com.pelvinex.mobileEnablement.tlcmFeature

import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetailsResponse

/** Answers to a token-details listing. */
interface VTLTokenDetailsListener {
    fun listTokenDetailsSuccess(tlcmInterface: VisaTLCMInterface, response: VTLTokenDetailsResponse)
    fun listTokenDetailsFailure(tlcmInterface: VisaTLCMInterface, error: VTLError)
}
