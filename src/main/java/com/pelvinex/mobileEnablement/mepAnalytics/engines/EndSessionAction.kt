/*
 * Wraps the session cancel as a no-argument function object: invoking it calls
 * DeviceSessionManager.cancel().
 */
package com.pelvinex.mobileEnablement.mepAnalytics.engines

import com.pelvinex.mobileEnablement.mepAnalytics.session.DeviceSessionManager

internal object EndSessionAction : () -> Unit {
    override fun invoke() {
        DeviceSessionManager.cancel()
    }
}
