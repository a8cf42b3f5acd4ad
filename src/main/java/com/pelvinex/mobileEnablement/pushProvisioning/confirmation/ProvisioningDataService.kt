package com.pelvinex.mobileEnablement.pushProvisioning.confirmation

import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

/**
 * Service layer bound to the push provisioning environment.
 *
 * @param configuration EnvironmentConfiguration object for the service infrastructure.
 * @param httpConfiguration HTTP configuration used by the data provider.
 */
internal class ProvisioningDataService(
    configuration: EnvironmentConfiguration,
    httpConfiguration: HttpConfiguration
) : BaseService(configuration, httpConfiguration)
