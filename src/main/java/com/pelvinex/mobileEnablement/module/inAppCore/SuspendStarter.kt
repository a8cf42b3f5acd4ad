/*
 * Implements SuspendTask with two steps: a readiness check on the initializer's handler, and
 * clearing the merchant name.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import com.pelvinex.mobileEnablement.module.inAppCore.InAppInitializer
import com.pelvinex.mobileEnablement.module.inAppCore.VisaInAppManager

internal class SuspendStarter(): SuspendTask {

    override suspend fun runPendingSetup() {
        // Returns early only when the initializer is both inactive and outside its timeout.
        if (InAppInitializer.isActive.not() && InAppInitializer.isWithinTimeout().not()) {
            return
        }
        val handler = InAppInitializer.handler
        handler.isReady()
    }

    override suspend fun logEmpty() {
        VisaInAppManager.setMerchantName("")
    }

}
