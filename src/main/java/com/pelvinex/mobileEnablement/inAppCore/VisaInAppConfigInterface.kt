/*
 * Declares the configuration a session runs on: device ID, HTTP settings, environment name,
 * application context and correlation ID, plus calls that clear the session data or the whole
 * configuration.
 */
package com.pelvinex.mobileEnablement.inAppCore

import android.content.Context
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

public interface VisaInAppConfigInterface {

    public val deviceId: String
    public val httpConfiguration: HttpConfiguration
    public val environment: String
    public val applicationContext: Context
    public fun clearSessionData()
    /**
     * Callers that omit the flag get false; implementations inherit this default and cannot
     * redeclare it.
     */
    public fun getEnvironmentConfiguration(needVdcaEnvConfig: Boolean = false): EnvironmentConfiguration
    public val correlationId: String
    public fun clearAppConfig()
}
