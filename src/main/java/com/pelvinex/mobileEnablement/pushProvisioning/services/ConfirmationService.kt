/*
 * Posts a ProvisionModel.Request as JSON to the app's androidWallets path and returns the parsed
 * WalletListResponse in a NetworkResult.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.services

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

/** Lists the wallets a session's card can be pushed to (the service's androidWallets call). */
internal class ConfirmationService(
    configuration: EnvironmentConfiguration,
    httpConfiguration: HttpConfiguration
) : BaseService(configuration, httpConfiguration) {

    suspend fun fetchWalletList(request: ProvisionModel.Request): NetworkResult<ProvisionModel.WalletListResponse> {
        val uri = "${environmentConfig.apiProductPath}/apps/${environmentConfig.externalAppId}/androidWallets"
        // HTML escaping is turned off so characters such as <, >, &, = and ' are sent unchanged.
        // The same body string feeds both the header builder and the request content, so the two
        // stay identical.
        val body = GsonBuilder().disableHtmlEscaping().create().toJson(request)
        // The anonymous TypeToken subclass keeps the generic type, so the provider can parse into
        // WalletListResponse.
        return dataProvider.post(
            Endpoint(environmentConfig.baseUrl + uri),
            defaultWithAuthHeaders("POST", uri, body),
            Content(body),
            object : TypeToken<ProvisionModel.WalletListResponse>() {}.type
        )
    }
}
