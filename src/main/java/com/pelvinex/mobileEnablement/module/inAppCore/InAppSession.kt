package com.pelvinex.mobileEnablement.module.inAppCore

/** The delayed token work that InAppInitializer schedules: one job at a time, cancelled when replaced. */
interface InAppSession {
    fun startSession(timeout: Long, task: SuspendTask)

    fun cancelJob()

    fun isJobActive(): Boolean
}
