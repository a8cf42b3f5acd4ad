package com.pelvinex.mobileEnablement.inAppCore

/**
 * Configuration data used for setup.
 */
public data class VisaInAppConfig constructor(
    val environment: VisaInAppEnvironment,

    /**
     * The ID registered for this client.
     */
    val appId: String,

    /**
     * Additional options.
     */
    val otherInfo: Map<String, Any>? =null
)
