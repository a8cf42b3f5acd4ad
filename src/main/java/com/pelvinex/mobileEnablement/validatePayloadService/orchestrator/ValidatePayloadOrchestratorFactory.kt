/*
 * Builds a validate-payload orchestrator from the environment and HTTP configuration, returning it
 * typed as the ValidatePayloadOrchestrator interface.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.orchestrator

import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

// Factory function to create ValidatePayload Orchestrator instance
object ValidatePayloadOrchestratorFactory {
    fun createValidatePayloadOrchestrator(environmentConfiguration: EnvironmentConfiguration,
                                     httpConfiguration: HttpConfiguration):ValidatePayloadOrchestrator{
        // Each call constructs a new ValidatePayloadOrchestratorImpl, so no instance is cached or
        // shared between callers.
        return ValidatePayloadOrchestratorImpl(environmentConfiguration, httpConfiguration)
    }
}
