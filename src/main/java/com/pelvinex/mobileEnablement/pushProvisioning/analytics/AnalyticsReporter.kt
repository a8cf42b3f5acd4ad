/*
 * Sends push-provisioning outcomes as MEP analytics events through one shared instance that
 * initialize creates. Before that, or if creation returns null, every call does nothing. All the
 * track helpers go through report, while reportCrash sends a crash event.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.analytics

import com.pelvinex.mobileEnablement.mepAnalytics.IMepAnalytics
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsEvent
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsGateway
import com.pelvinex.mobileEnablement.mepAnalytics.MepCrashlyticsEvent

/**
 * Push-provisioning events and crashes for the MEP analytics. Events are dropped until [initialize]
 * has created the analytics instance.
 */
object AnalyticsReporter {
    private var analytics: IMepAnalytics? = null

    fun initialize() {
        analytics = MepAnalyticsGateway.createInstance()
    }

    /** An event: its name and category, then any details in order. */
    fun report(event: String, category: String, vararg details: String) {
        // For details a, b, c, the label is a and the parameters are detail1=b and detail2=c. With
        // no details, the label is null and the parameters are empty.
        analytics?.pushEvent(
            MepAnalyticsEvent(event, category, details.firstOrNull(), details.drop(1).withIndex().associate { "detail${it.index + 1}" to it.value })
        )
    }

    fun trackEvent(event: String, category: String) = report(event, category)

    fun trackLog(event: String, walletName: String) = report(event, walletName)

    fun trackFull(event: String, category: String, description: String, code: String, errorCode: String) =
        report(event, category, description, code, errorCode)

    /**
     * The wallet name becomes the category, the description becomes the label, and errorCode
     * becomes detail1.
     */
    fun trackFailure(operation: String, errorCode: String, description: String, walletName: String) =
        report(operation, walletName, description, errorCode)

    fun reportCrash(crash: String, stackTrace: String) {
        analytics?.pushEvent(MepCrashlyticsEvent(eventCategory = "crash", crashReason = crash, statusMessage = stackTrace))
    }
}
