package com.pelvinex.mobileEnablement.tlcmFeature

import com.pelvinex.mobileEnablement.inAppCore.VisaInAppConfig
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCore
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppEnvironment
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.validatePayloadService.orchestrator.ValidatePayloadOrchestratorFactory
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TokenLifecycleTest {
    @Test
    fun theTokenAndPayloadServicesStopWhereTheServiceBaseLoadsItsHiddenStrings() {
        VisaInAppCore.configure(RuntimeEnvironment.getApplication(), VisaInAppConfig(VisaInAppEnvironment.Sandbox, ""))
        assertThrows(LinkageError::class.java) { VisaTLCMInterfaceFactory.createTLCMInterface() }

        val environment = EnvironmentConfiguration(
            "http://localhost/", "1", "v", "ext", "pkg", "s", "{}", "{}", "sw", "1", "pc", "api", "auth", "corr", { "dfp" }, "crypto", null, null, "ch"
        )
        assertThrows(LinkageError::class.java) {
            ValidatePayloadOrchestratorFactory.createValidatePayloadOrchestrator(environment, HttpConfiguration())
        }
    }
}
