/*
 * Adapts the in-app core's initialization callbacks to a VTLInitialisationListener. Each outcome
 * is logged, then forwarded with the TokenLifecycleManager given at construction as the reporting
 * owner.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenupdate

import com.pelvinex.mobileEnablement.inAppCore.VICError
import com.pelvinex.mobileEnablement.inAppCore.VICInitResponse
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
import com.pelvinex.mobileEnablement.pushProvisioning.actions.ErrorMapper
import com.pelvinex.mobileEnablement.tlcmFeature.VTLInitialisationListener
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLInitResponse
import com.pelvinex.mobileFoundation.dataProvider.Logger

class CoreInitListener(private val listener: VTLInitialisationListener,
                       private val owner: TokenLifecycleManager): VisaInAppCoreListener {

    override fun initializationSuccess(viaci: VisaInAppCoreInterface, response: VICInitResponse) {
        Logger.log("Initialization Success $response")
        // Only signedNonce is copied from the core response into VTLInitResponse; the full
        // response appears only in the log line.
        listener.initialisationSuccess(owner, VTLInitResponse(response.signedNonce))
    }

    override fun initializationFailure(viaci: VisaInAppCoreInterface, e: VICError) {
        Logger.log("Initialization Failure $e")
        // ErrorMapper.fromVicError turns the core error into the form initialisationFailure
        // accepts, so listeners never handle VICError directly.
        listener.initialisationFailure(owner, ErrorMapper.fromVicError(e))
    }
}
