package com.pelvinex.mobileEnablement.displayCardFeature

import com.pelvinex.mobileEnablement.displayCardService.model.VDCError
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppConfig
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCore
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppEnvironment
import com.pelvinex.mobileEnablement.testScenarios.util.VDCTestScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DisplayCardInterfaceTest {
    private val heard = mutableListOf<String>()
    private val host = object : VisaDisplayCardListener {
        override fun userProfileSuccess(displayCardInterface: VisaDisplayCardInterface, response: VDCUserProfileResponse) { heard += "profile" }
        override fun userProfileFailure(displayCardInterface: VisaDisplayCardInterface, error: VDCError) { heard += "profile failed: ${error.type}" }
        override fun initializationSuccess(displayCardInterface: VisaDisplayCardInterface, response: VDCInitResponse) { heard += "init" }
        override fun initializationFailure(displayCardInterface: VisaDisplayCardInterface, error: VDCError) { heard += "init failed: ${error.type}" }
        override fun cardDetailsSuccess(displayCardInterface: VisaDisplayCardInterface, response: VDCCardDetailsResponse) { heard += "card" }
        override fun cardDetailsFailure(displayCardInterface: VisaDisplayCardInterface, error: VDCError) { heard += "card failed: ${error.type}" }
    }

    @Test
    fun aCardDetailsRequestWithoutPayloadFailsBeforeAnyCall() {
        VisaInAppCore.configure(RuntimeEnvironment.getApplication(), VisaInAppConfig(VisaInAppEnvironment.Sandbox, ""))
        val card = VisaDisplayCardInterfaceFactory.createDisplayCardInterface(host, VDCTestScenario.GetUserProfileSuccessful)
        card.getCardDetails(VDCCardDetailsRequest(""))
        assertEquals(listOf("card failed: EmptyEncryptedPayloadForCardDetails"), heard)
        assertThrows(ExceptionInInitializerError::class.java) { VisaDisplayCardInterfaceFactory.createDisplayCardInterface(host) }
    }
}
