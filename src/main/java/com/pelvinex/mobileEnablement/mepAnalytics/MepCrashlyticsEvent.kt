package com.pelvinex.mobileEnablement.mepAnalytics

/**
 * A crash report, stored and posted as a crash event: the crash is the event's name, its category and
 * status message are the category and label, and the error code, when there is one, joins the custom properties.
 */
class MepCrashlyticsEvent(
    val eventCategory: String,
    val errorCode: String? = null,
    val crashReason: String,
    val statusMessage: String,
    val customProperties: Map<String, Any> = LinkedHashMap()
) : AnalyticsEvent {
    override val name: String
        get() = crashReason
    override val category: String
        get() = eventCategory
    override val label: String
        get() = statusMessage
    override val parameters: Map<String, Any>
        get() = if (errorCode == null) customProperties else customProperties + (ERROR_CODE to errorCode)

    override fun build(): Map<String, Any> = MepAnalyticsEvent(name, category, label, parameters).build()

    private companion object {
        const val ERROR_CODE = "errorCode"
    }
}
