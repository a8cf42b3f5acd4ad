/*
 * On session completion, calls onHide on the engine's lifecycle listener, and does nothing when no
 * listener is set.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.engines

import com.pelvinex.mobileEnablement.mepAnalytics.session.SessionCallback

class SessionEndListener : SessionCallback {
    override fun onComplete() {
        MepAnalyticsEngine.getLifecycleListener()?.onHide()
    }
}
