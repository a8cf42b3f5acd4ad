package com.pelvinex.mobileEnablement.module.inAppCore

/** The token work that the refresh and expiry timers hand back to the in-app module. */
interface SuspendTask {
    /** Refreshes the session token. */
    suspend fun runPendingSetup()

    /** Ends the expired session. */
    suspend fun logEmpty()
}
