package com.pelvinex.mobileEnablement.mepAnalytics

interface AnalyticsEvent {
    // Event name
    val name: String
    // Event category
    val category: String?
    // Event label
    val label: String?
    // Event parameters
    val parameters: Map<String, Any>?

    /**
     * Build an event map with all the parameters and values
     *
     * @return [Map] of event data with parameters and values
     */
    fun build(): Map<String, Any>
}
