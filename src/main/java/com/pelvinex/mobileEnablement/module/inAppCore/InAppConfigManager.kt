package com.pelvinex.mobileEnablement.module.inAppCore

import com.pelvinex.mobileEnablement.displayCard.environment.ConfigDecoder
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppEnvironment
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.environments
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import java.util.UUID

/**
 * What the SDK's config interface (InAppConfigImpl) hands to the features: the environments of the
 * configured app with the session id, the HTTP configuration, the correlation and device ids, and the
 * session data (merchant name, region) that VisaInAppManager records.
 */
object InAppConfigManager {
    var appIdentifier: String = UUID.randomUUID().toString()
    lateinit var appConfig: InAppConfig
    lateinit var baseEnvironment: EnvironmentConfiguration
    lateinit var secondaryEnvironment: EnvironmentConfiguration
    var httpConfig: HttpConfiguration = HttpConfiguration()
    var version: String = ""
    var merchantName: String? = null
    var region: String = ""

    /** The app's environments (card services and the VDCA services) with [sessionId] as their session. */
    fun setEnvironment(sessionId: String) {
        val sandbox = appConfig.environment == VisaInAppEnvironment.Sandbox.name
        check(sandbox) { "no configuration for the ${appConfig.environment} environment in this code base" }
        baseEnvironment = ConfigDecoder.withSession(environments.getAcsSbxEnvConfig(), sessionId)
        secondaryEnvironment = ConfigDecoder.withSession(environments.getVdcaSandboxEnvConfig(), sessionId)
    }

    fun clearMerchantName() {
        merchantName = null
    }

    fun resetAppConfig() {
        appConfig = InAppConfig(appConfig.environment, "")
    }

    fun clearRegion() {
        region = ""
    }
}
