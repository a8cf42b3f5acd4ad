package com.pelvinex.mobileEnablement.pushProvisioning.confirmation

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.security.defaultWithAuthHeaders
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

/**
 * Service layer bound to the push provisioning environment.
 *
 * @param configuration EnvironmentConfiguration object for the service infrastructure.
 * @param httpConfiguration HTTP configuration used by the data provider.
 */
internal class ProvisioningDataService(
    configuration: EnvironmentConfiguration,
    httpConfiguration: HttpConfiguration
) : BaseService(configuration, httpConfiguration) {

    /** The service's checkEligibility call: opens the session for the card. */
    suspend fun checkEligibility(request: ProvisionModel.EligibilityRequest): NetworkResult<ProvisionModel.EligibilityResponse> {
        val uri = "${environmentConfig.apiProductPath}/apps/${environmentConfig.externalAppId}/checkEligibility"
        val body = GsonBuilder().disableHtmlEscaping().create().toJson(request)
        return dataProvider.post(
            Endpoint(environmentConfig.baseUrl + uri),
            defaultWithAuthHeaders("POST", uri, body),
            Content(body),
            object : TypeToken<ProvisionModel.EligibilityResponse>() {}.type
        )
    }
}
