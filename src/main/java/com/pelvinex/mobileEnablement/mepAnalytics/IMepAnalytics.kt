package com.pelvinex.mobileEnablement.mepAnalytics

/** An analytics client: it sends events with its user properties and keeps those properties. */
interface IMepAnalytics {
    fun pushEvent(event: AnalyticsEvent)

    fun setUserProperty(parameter: String, value: Any)
}
