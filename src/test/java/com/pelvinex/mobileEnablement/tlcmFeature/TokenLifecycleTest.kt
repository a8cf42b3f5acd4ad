/*
 * Pins how far the token lifecycle code runs under Robolectric: the TLCM interface factory, the
 * validate-payload orchestrator factory and confirmProvisioning each end in a LinkageError, while
 * the token-details listener still maps tokens to plug details. Each test configures VisaInAppCore
 * itself, so neither test depends on the other running first.
 */
package com.pelvinex.mobileEnablement.tlcmFeature

import com.pelvinex.mobileEnablement.inAppCore.VisaInAppConfig
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCore
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppEnvironment
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks.ConfirmCallback
import com.pelvinex.mobileEnablement.pushProvisioning.tlcm.TlcmProvisioningFeature
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.PlugError
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.TokenDetailsList
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.TokenDetailsRequest
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetails
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetailsResponse
import com.pelvinex.mobileEnablement.validatePayloadService.orchestrator.ValidatePayloadOrchestratorFactory
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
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
        // LinkageError is the parent of the errors raised while a class is loaded, linked or
        // initialised, so this assertion holds whichever of those the factory meets.
        assertThrows(LinkageError::class.java) { VisaTLCMInterfaceFactory.createTLCMInterface() }

        // Nineteen positional arguments: the lambda fills a function slot, the two nulls fill
        // nullable ones, and the base URL points at localhost.
        val environment = EnvironmentConfiguration(
            "http://localhost/", "1", "v", "ext", "pkg", "s", "{}", "{}", "sw", "1", "pc", "api", "auth", "corr", { "dfp" }, "crypto", null, null, "ch"
        )
        assertThrows(LinkageError::class.java) {
            ValidatePayloadOrchestratorFactory.createValidatePayloadOrchestrator(environment, HttpConfiguration())
        }
    }

    @Test
    fun thePlugInHandsEachTokenOnFieldForFieldAndStopsWhereTheTokenServiceDoes() {
        VisaInAppCore.configure(RuntimeEnvironment.getApplication(), VisaInAppConfig(VisaInAppEnvironment.Sandbox, ""))
        val got = TokenDetailsList()
        val callback = object : ConfirmCallback {
            override fun getTokenDetailsSuccess(tokenDetails: TokenDetailsList) { got += tokenDetails }
            override fun getTokenDetailsFailure(error: PlugError) {}
        }
        // A dynamic proxy implements VisaTLCMInterface with a handler that returns null for every
        // call, so the listener gets an interface object without the factory that fails in the
        // test above.
        val tlcm = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VisaTLCMInterface::class.java)) { _, _, _ -> null } as VisaTLCMInterface
        val tokens = VTLTokenDetailsResponse().apply { add(VTLTokenDetails("requestor", "name", "reference", "type", "status")) }
        TlcmProvisioningFeature.TokenDetailsListener(callback).listTokenDetailsSuccess(tlcm, tokens)
        // single() fails on zero or several items, so one token in must give exactly one detail
        // out. The expected text is the data-class toString, so each field must land in its
        // matching slot, from requestor as tokenRequestorId through status as tokenStatus.
        assertEquals(
            "TLCMPlugTokenDetails(tokenRequestorId=requestor, tokenRequestorName=name, tokenReferenceId=reference, tokenType=type, tokenStatus=status)",
            got.single().toString()
        )
        assertThrows(LinkageError::class.java) { TlcmProvisioningFeature().confirmProvisioning(TokenDetailsRequest("payload", null), callback) }
    }
}
