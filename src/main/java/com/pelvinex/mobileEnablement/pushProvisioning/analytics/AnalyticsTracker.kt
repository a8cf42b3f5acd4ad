/*
 * Reports wallet-operation outcomes through AnalyticsReporter. Success sends the event with the
 * wallet name as its category, while warnings and errors both make the same trackFailure call with
 * the same arguments.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.analytics

/** The outcome of a wallet operation, reported through [AnalyticsReporter]. */
object AnalyticsTracker {
    fun logSuccess(event: String, walletName: String) = AnalyticsReporter.trackLog(event, walletName)

    fun logWarning(event: String, code: String, description: String, walletName: String) =
        AnalyticsReporter.trackFailure(event, code, description, walletName)

    fun logError(event: String, code: String, description: String, walletName: String) =
        AnalyticsReporter.trackFailure(event, code, description, walletName)
}
