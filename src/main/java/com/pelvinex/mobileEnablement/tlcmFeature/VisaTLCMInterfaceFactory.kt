/*
 * Each call constructs a new TokenLifecycleManager, returned as a VisaTLCMInterface.
 */
package com.pelvinex.mobileEnablement.tlcmFeature

import com.pelvinex.mobileEnablement.pushProvisioning.tokenupdate.TokenLifecycleManager

object VisaTLCMInterfaceFactory {
    fun createTLCMInterface(): VisaTLCMInterface = TokenLifecycleManager()
}
