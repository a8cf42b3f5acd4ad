/*
 * Handles the initialize job on the main dispatcher by creating the in-app core interface with a
 * listener and starting its initialization. On success, the listener configures ProvisioningState
 * from the factory's config interface, starts analytics and registers the token lifecycle feature.
 * Only after those steps does it pass the core's signed nonce to the job's listener. On failure,
 * it maps the core error and passes that on.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.ProvisioningState
import com.pelvinex.mobileEnablement.inAppCore.VICError
import com.pelvinex.mobileEnablement.inAppCore.VICInitResponse
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.WalletListJob
import com.pelvinex.mobileEnablement.pushProvisioning.registry.ProvisioningRegistry
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TlcmProvisioningFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Answers initialize: initializes the in-app core, which sets up the environments; once it is
 * ready, sets up the push-provisioning state, analytics and the token lifecycle feature, then
 * passes on the core's signed nonce, or its error.
 */
internal class WalletListRequestHandler {

    suspend fun handleRequest(job: WalletListJob) = withContext(Dispatchers.Main) {
        VisaInAppCoreInterfaceFactory.createCoreInterface(object : VisaInAppCoreListener {
            override fun initializationSuccess(coreInterface: VisaInAppCoreInterface, response: VICInitResponse) {
                ProvisioningState.configure(VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface)
                // Until this runs, AnalyticsReporter drops every event.
                AnalyticsReporter.initialize()
                ProvisioningRegistry.register(TlcmProvisioningFeature())
                // The host hears of success only after the three set-up steps above have run.
                job.payload.initializationSuccess(VPInitResponse(response.signedNonce))
            }

            // Nothing is set up on this path, so analytics stays off and no token lifecycle
            // feature is registered.
            override fun initializationFailure(coreInterface: VisaInAppCoreInterface, error: VICError) =
                job.payload.initializationFailure(ErrorMapper.mapVICError(error))
        }).initialize()
    }
}
