package com.pelvinex.mobileEnablement.mepAnalytics.session

import com.pelvinex.mobileEnablement.module.inAppCore.SuspendTask as SessionToken

/** The analytics session's token job that DeviceSessionManager runs: one at a time, cancelled when replaced. */
interface SessionLifecycle {
    fun startWithCallback(delayMs: Long, callback: SessionToken)

    fun cancel()

    fun isRunning(): Boolean
}
