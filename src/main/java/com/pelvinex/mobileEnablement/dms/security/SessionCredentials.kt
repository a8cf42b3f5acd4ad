/*
 * Exposes a CardDetails config and two strings through the Settings interface and returns each
 * constructor value unchanged: getBaseUrl yields clientId and getApiKey yields clientSecret.
 */
package com.pelvinex.mobileEnablement.dms.security

import com.pelvinex.mobileEnablement.displayCard.settings.CardDetails
import com.pelvinex.mobileEnablement.displayCard.settings.Settings

class SessionCredentials(private val config: CardDetails, private val clientId: String, private val clientSecret: String) :
    Settings {
    override fun getEndpoint(): CardDetails {
        return config
    }

    override fun getApiKey(): String {
        return clientSecret
    }

    override fun getBaseUrl(): String {
        return clientId
    }
}
