package com.pelvinex.mobileEnablement.mepAnalytics.session

import com.pelvinex.mobileEnablement.module.inAppCore.SuspendTask

/** The analytics session's token work: a refresh renews the device authentication, an expiry drops the session's lease. */
internal class DefaultSessionToken : SuspendTask {
    override suspend fun runPendingSetup() {
        DeviceSessionManager.session.isReady()
    }

    override suspend fun logEmpty() {
        DeviceSessionManager.session.setListener(null)
    }
}
