/*
 * Tells the listener that a token status update succeeded, reporting only the owner, with no
 * response data and no failure path.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenupdate

import com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
import kotlinx.coroutines.CoroutineScope

class UpdateTokenStatusCoroutine(private val listener: VTLUpdateTokenStatusListener,
                                 private val owner: TokenLifecycleManager) {
    fun execute(scope: CoroutineScope){
        listener.updateTokenStatusSuccess(owner)
    }
}
