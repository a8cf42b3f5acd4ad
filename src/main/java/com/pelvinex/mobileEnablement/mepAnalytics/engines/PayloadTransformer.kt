package com.pelvinex.mobileEnablement.mepAnalytics.engines

/** Turns a logged event into the map that its storage keeps. */
interface PayloadTransformer {
    fun transform(payload: Map<String, Any>): Map<String, Any>
}
