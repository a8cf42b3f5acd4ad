/*
 * Declares the token-lifecycle operations. Each one returns nothing and answers through the
 * listener passed to it, so its result arrives as a callback on that listener's success or failure
 * method.
 */
package com.pelvinex.mobileEnablement.tlcmFeature

import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLListTokenDetailsRequest
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLUpdateTokenStatusRequest

/** Token lifecycle: initialise, list token details and update a token's status. */
interface VisaTLCMInterface {
    fun initialize(initListener: VTLInitialisationListener)
    fun listTokenDetails(requestObj: VTLListTokenDetailsRequest, listTokenListener: VTLTokenDetailsListener)
    fun updateTokenStatus(updateTokenRequest: VTLUpdateTokenStatusRequest, updateTokenStatusListener: VTLUpdateTokenStatusListener)
}
