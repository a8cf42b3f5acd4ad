/*
 * Starts the in-app core for a TokenLifecycleManager by building a core interface wired to a
 * CoreInitListener and calling initialize, so results come back through that listener.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenupdate

import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.tlcmFeature.VTLInitialisationListener
import kotlinx.coroutines.CoroutineScope

class CoreInitCoroutine(private val listener: VTLInitialisationListener,
                        private val owner: TokenLifecycleManager) {
    suspend fun invokeBlocking(scope: CoroutineScope) {
        // The listener is attached at creation, before initialize runs.
        val viaci = VisaInAppCoreInterfaceFactory.createCoreInterface(CoreInitListener(listener, owner))
        viaci.initialize()
    }
}
