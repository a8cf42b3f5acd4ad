package com.pelvinex.mobileEnablement.mepAnalytics.session

/** Told when the analytics session has started. */
fun interface SessionCallback {
    fun onComplete()
}
