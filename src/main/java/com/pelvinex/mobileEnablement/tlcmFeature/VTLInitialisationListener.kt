/*
 * Declares the two callbacks that report how initialisation ended, each handing back the
 * VisaTLCMInterface that ran it.
 */
package com.pelvinex.mobileEnablement.tlcmFeature

import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLInitResponse

/** Answers of the token-lifecycle initialisation. */
interface VTLInitialisationListener {
    fun initialisationSuccess(tlcmInterface: VisaTLCMInterface, response: VTLInitResponse)
    fun initialisationFailure(tlcmInterface: VisaTLCMInterface, error: VTLError)
}
