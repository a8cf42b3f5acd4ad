/*
 * Calls a payload-validation service and turns its NetworkResult into a ValidatePayloadState. On
 * success with a non-null locale string, it picks a final locale from the response's supported
 * locales. It then writes that locale and the supported list into the shared mepLocaleManager, so
 * validation also changes locale state as a side effect. Failures and empty responses leave locale
 * state untouched.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.orchestrator

import com.pelvinex.meplocale.impl.mepLocaleManager
import com.pelvinex.meplocale.util.LocaleUtils
import com.pelvinex.mobileEnablement.displayCard.validatePayload.ValidatePayloadService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.validatePayloadService.data.ValidatePayloadState
import com.pelvinex.mobileEnablement.validatePayloadService.model.ValidatePayloadRequest
import com.pelvinex.mobileEnablement.validatePayloadService.model.ValidatePayloadResponse
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.util.Locale

class ValidatePayloadOrchestratorImpl(
    environmentConfiguration: EnvironmentConfiguration,
    httpConfiguration: HttpConfiguration
) : ValidatePayloadOrchestrator {

    /**
     * The service is built once per orchestrator from the constructor's configurations and reused
     * for every call.
     */
    private val validatePayloadService: ValidatePayloadService = ValidatePayloadService(environmentConfiguration, httpConfiguration)

    override suspend fun validatePayload(
        request: ValidatePayloadRequest, locale: String?
    ): ValidatePayloadState<ValidatePayloadResponse> {
        return when (val result = validatePayloadService.validatePayload(request)) {
            is NetworkResult.Success -> {
                Logger.log("VALIDATE PAYLOAD API SUCCESS : ${result.result}")
                // A null locale skips all locale updates, but the success state is still returned.
                locale?.let {
                    val finalLocale: Locale = LocaleUtils.getFinalLocale(result.result.supportedLocales, it)
                    mepLocaleManager.locale = finalLocale
                    mepLocaleManager.setLocaleForSdk(request.sdkType, finalLocale)
                    mepLocaleManager.supportedLocales = result.result.supportedLocales
                }
                ValidatePayloadState.success(result.result)
            }

            is NetworkResult.Failure -> {
                Logger.log("VALIDATE PAYLOAD API FAILURE : ${result.error}")
                ValidatePayloadState.failed(result.error)
            }

            is NetworkResult.SuccessEmpty -> {
                // An empty result maps to an empty state and logs nothing.
                ValidatePayloadState.empty()
            }
        }
    }
}
