/*
 * Keeps one process-wide environment and HTTP configuration: configure stores both under the
 * object's lock, and the two getters hand them back to later readers.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.session

import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

internal object SessionDataHolder {
    @Synchronized
    fun configure (environment: EnvironmentConfiguration,
                   httpConfiguration: HttpConfiguration) {
        SessionDataHolder.environment = environment
        SessionDataHolder.httpConfiguration = httpConfiguration
    }

    fun getEnvironment(): EnvironmentConfiguration {
        return  SessionDataHolder.environment
    }

    fun getHttpConfiguration(): HttpConfiguration {
        return SessionDataHolder.httpConfiguration
    }
    /**
     * Both lateinit fields stay unset until configure runs, so either getter throws before that
     * call.
     */
    private lateinit var environment: EnvironmentConfiguration
    private lateinit var httpConfiguration: HttpConfiguration

}
