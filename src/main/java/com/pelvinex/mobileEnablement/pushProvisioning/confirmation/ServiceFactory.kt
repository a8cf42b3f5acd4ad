/*
 * Holds one shared environment and HTTP configuration and builds a new service for a requested
 * ServiceType from them. init must run before createService, since both lateinit fields are read
 * there and an unset one throws UninitializedPropertyAccessException. Each call returns a fresh
 * instance; nothing is cached.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.confirmation

import com.pelvinex.mobileEnablement.pushProvisioning.services.ConfirmationService
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

object ServiceFactory {
    private lateinit var environmentConfig: EnvironmentConfiguration
    private lateinit var httpConfig: HttpConfiguration

    fun createService(serviceType: ServiceType): BaseService {
        // With no else branch the when must cover every ServiceType, so a new type fails to
        // compile until it is mapped here.
        return when (serviceType) {

            ServiceType.ANDROID_CONFIRM_PROVISIONING -> ConfirmProvisioningService(environmentConfig, httpConfig)
            ServiceType.CHECK_ELIGIBILITY -> ProvisioningDataService(environmentConfig, httpConfig)
            ServiceType.GOOGLE_ENCRYPT_PAYLOAD -> ProvisioningService(environmentConfig, httpConfig)
            ServiceType.SAMSUNG_ENCRYPT_PAYLOAD -> SessionRequestService(environmentConfig, httpConfig)
            ServiceType.ANDROID_WALLETS -> ConfirmationService(environmentConfig, httpConfig)
            ServiceType.SEND_PROVISION_REQUEST -> SendProvisionRequest(environmentConfig, httpConfig)
            ServiceType.GET_PROVISION_STATUS -> ProvisionStatusService(environmentConfig, httpConfig)
            ServiceType.VCEH_ENCRYPT_PAYLOAD -> PayloadEncryptService(environmentConfig, httpConfig)
        }
    }

    /**
     * Calling init again affects only services created afterwards; those already built keep the
     * configuration they were given.
     */
    fun init(environmentConfig: EnvironmentConfiguration, httpConfig: HttpConfiguration) {
        this.environmentConfig = environmentConfig
        this.httpConfig = httpConfig
    }
}
