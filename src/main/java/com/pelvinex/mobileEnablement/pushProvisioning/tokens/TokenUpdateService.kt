/*
 * Sends a token lifecycle request to that token's own path with an encrypted body, and returns the
 * result parsed as BaseEncDataModel.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokens

import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.dms.security.defaultWithAuthHeaders
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ApplyTokenLifeCycleRequest
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

/** Applies a lifecycle operation (suspend, resume, delete) to one token, like TokenListService lists them. */
class TokenUpdateService(environmentConfig: EnvironmentConfiguration, httpConfig: HttpConfiguration) :
    BaseService(environmentConfig, httpConfig) {

    suspend fun updateTokenStatus(request: ApplyTokenLifeCycleRequest): NetworkResult<BaseEncDataModel> {
        // The path starts with a slash before apiProductPath and is used for both the endpoint and
        // the header builder. For example, product path p, app id a and token reference t give
        // /p/apps/a/tokens/t.
        val path = "/${environmentConfig.apiProductPath}/apps/${environmentConfig.externalAppId}/tokens/${request.tokenReferenceId}"
        // Headers are built from the method and path only, without the body. The body goes through
        // encryptBody, and the response type comes from BaseEncDataModelType.
        return dataProvider.post(
            Endpoint(environmentConfig.baseUrl + path), defaultWithAuthHeaders("POST", path), encryptBody(request), BaseEncDataModelType().type
        )
    }
}
