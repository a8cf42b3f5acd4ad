/*
 * Fetches the status of one VCEH provisioning request with a GET to a path built from the
 * environment configuration and the provision id. It returns the parsed ProvisionResponse wrapped
 * in a NetworkResult.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.confirmation

import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.security.defaultWithAuthHeaders
import com.pelvinex.mobileEnablement.pushProvisioningService.model.provision.ProvisionResponse
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

/** Reads the status of a VCEH provisioning request by its provision id. */
class ProvisionStatusService(
    configuration: EnvironmentConfiguration,
    httpConfiguration: HttpConfiguration
) : BaseService(configuration, httpConfiguration) {

    suspend fun getStatus(provisionId: String): NetworkResult<ProvisionResponse> {
        // The same uri string is appended to baseUrl for the endpoint and also given to the header
        // builder, so both refer to the same path.
        val uri = "${environmentConfig.apiProductPath}/apps/${environmentConfig.externalAppId}/vcehProvision/$provisionId"
        // The anonymous TypeToken subclass keeps the generic type, so the provider can parse into
        // ProvisionResponse.
        return dataProvider.get(
            Endpoint(environmentConfig.baseUrl + uri),
            defaultWithAuthHeaders("GET", uri),
            object : TypeToken<ProvisionResponse>() {}.type
        )
    }
}
