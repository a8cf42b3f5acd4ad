/*
 * Checks the display card scenario layer. A delegating listener rewrites a profile answer into the
 * one its scenario names, or forwards it when there is none. A card details request with an empty
 * payload fails at once, and creating the interface without a scenario throws. The card interface
 * is a proxy whose methods all return null, used only as the argument passed on.
 */
package com.pelvinex.mobileEnablement.testScenarios

import com.pelvinex.mobileEnablement.displayCardFeature.VDCCardDetailsResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VDCInitResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VDCUserProfileResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VDCCardDetailsRequest
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterfaceFactory
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardListener
import com.pelvinex.mobileEnablement.displayCardService.model.VDCError
import com.pelvinex.mobileEnablement.displayCardService.model.VDCErrorType
import com.pelvinex.mobileEnablement.displayCardService.model.VDCUserProfile
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppConfig
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCore
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppEnvironment
import com.pelvinex.mobileEnablement.testScenarios.util.VDCTestScenario
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScenarioListenerTest {
    /**
     * Every method of this proxy returns null; it serves only as the first callback argument.
     */
    private val card = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VisaDisplayCardInterface::class.java)) { _, _, _ -> null } as VisaDisplayCardInterface
    private val heard = mutableListOf<String>()
    /**
     * Records one tag per callback, failures with their error type.
     */
    private val host = object : VisaDisplayCardListener {
        override fun userProfileSuccess(visaDisplayCard: VisaDisplayCardInterface, response: VDCUserProfileResponse) { heard += "profile" }
        override fun userProfileFailure(visaDisplayCard: VisaDisplayCardInterface, error: VDCError) { heard += "profile failed: ${error.type}" }
        override fun initializationSuccess(visaDisplayCard: VisaDisplayCardInterface, response: VDCInitResponse) { heard += "init" }
        override fun initializationFailure(visaDisplayCard: VisaDisplayCardInterface, error: VDCError) { heard += "init failed: ${error.type}" }
        override fun cardDetailsSuccess(visaDisplayCard: VisaDisplayCardInterface, response: VDCCardDetailsResponse) { heard += "card" }
        override fun cardDetailsFailure(visaDisplayCard: VisaDisplayCardInterface, error: VDCError) { heard += "card failed: ${error.type}" }
    }
    private val profile = VDCUserProfileResponse(VDCUserProfile())
    /**
     * A failure handed to a success scenario to show that the scenario overrides it.
     */
    private val failure = VDCError(VDCErrorType.ProfileInformationNotSupported, null, "app")

    @Test
    fun scenariosTurnTheServiceAnswerIntoTheOneTheyTest() {
        // ProfileInfoNotSupported turns a successful profile answer into a
        // ProfileInformationNotSupported failure.
        DelegatingDisplayCardListener.create(VDCTestScenario.ProfileInfoNotSupported, host).userProfileSuccess(card, profile)
        // GetUserProfileSuccessful turns the failure into a success, giving the plain profile tag.
        DelegatingDisplayCardListener.create(VDCTestScenario.GetUserProfileSuccessful, host).userProfileFailure(card, failure)
        // A null scenario passes the success through unchanged.
        DelegatingDisplayCardListener.create(null, host).userProfileSuccess(card, profile)
        assertEquals(listOf("profile failed: ProfileInformationNotSupported", "profile", "profile"), heard)
    }

    @Test
    fun aCardDetailsRequestWithoutPayloadFailsBeforeAnyCall() {
        // The core is configured before the factory is called.
        VisaInAppCore.configure(RuntimeEnvironment.getApplication(), VisaInAppConfig(VisaInAppEnvironment.Sandbox, ""))
        // Created with a scenario, and this creation completes; the same call without a scenario
        // throws below.
        val card = VisaDisplayCardInterfaceFactory.createDisplayCardInterface(host, VDCTestScenario.GetUserProfileSuccessful)
        // An empty payload is rejected synchronously: the failure is already in heard when the
        // next line runs.
        card.getCardDetails(VDCCardDetailsRequest(""))
        assertEquals(listOf("card failed: EmptyEncryptedPayloadForCardDetails"), heard)
        // Without a scenario, creation throws ExceptionInInitializerError, meaning a static
        // initializer on that path fails.
        assertThrows(ExceptionInInitializerError::class.java) { VisaDisplayCardInterfaceFactory.createDisplayCardInterface(host) }
    }
}
