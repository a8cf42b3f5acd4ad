/*
 * Forwards each listener callback unchanged to a wrapped listener. A companion factory chooses a
 * subclass for each test scenario. Each scenario class overrides only the callbacks it changes and
 * inherits the pass-through behaviour for the rest. Callers get their listener from create,
 * passing the active scenario and the real listener.
 */
package com.pelvinex.mobileEnablement.testScenarios

import com.pelvinex.mobileEnablement.displayCardFeature.VDCCardDetailsResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VDCInitResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VDCUserProfileResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardListener
import com.pelvinex.mobileEnablement.displayCardService.model.VDCError
import com.pelvinex.mobileEnablement.testScenarios.util.VDCTestScenario

/**
 * The class is open so scenario classes can extend it, and delegate is public so their overrides
 * can still reach the wrapped listener.
 */
open class DelegatingDisplayCardListener(val delegate: VisaDisplayCardListener) :
    VisaDisplayCardListener {
    override fun initializationSuccess(
        visaInterface: VisaDisplayCardInterface,
        response: VDCInitResponse
    ) {
        delegate.initializationSuccess(visaInterface, response)
    }

    override fun initializationFailure(visaInterface: VisaDisplayCardInterface, error: VDCError) {
        delegate.initializationFailure(visaInterface, error)
    }

    override fun userProfileSuccess(
        visaInterface: VisaDisplayCardInterface,
        response: VDCUserProfileResponse
    ) {
        delegate.userProfileSuccess(visaInterface, response)
    }

    override fun userProfileFailure(visaInterface: VisaDisplayCardInterface, error: VDCError) {
        delegate.userProfileFailure(visaInterface, error)
    }

    override fun cardDetailsSuccess(
        visaInterface: VisaDisplayCardInterface,
        response: VDCCardDetailsResponse
    ) {
        delegate.cardDetailsSuccess(visaInterface, response)
    }
    override fun cardDetailsFailure(visaInterface: VisaDisplayCardInterface, error: VDCError) {
        delegate.cardDetailsFailure(visaInterface, error)
    }

    companion object ScenarioListenerFactory {
        fun create(powerScenario: VDCTestScenario?, listener: VisaDisplayCardListener): VisaDisplayCardListener {
            // The when is matched against a nullable scenario, so a null value or any scenario not
            // listed falls to the else branch and gets the plain pass-through wrapper. For
            // example, passing IncorrectAppId returns an IncorrectAppIdListener that wraps the
            // given listener, while passing null returns a DelegatingDisplayCardListener that only
            // forwards.
            return when (powerScenario) {
                VDCTestScenario.GetCardDetailsSuccessful -> CardDetailsRelay(listener)
                VDCTestScenario.ProfileInfoNotSupported -> UserProfileScenario(listener)
                VDCTestScenario.GetUserProfileSuccessful -> UserProfileSuccessfulScenario(listener)
                VDCTestScenario.EmptyAppId -> DisplayCardInitScenario(listener)
                VDCTestScenario.IncorrectAppId -> IncorrectAppIdListener(listener)
                VDCTestScenario.InvalidFeatureCode -> CardDetailsTestListener(listener)
                VDCTestScenario.EmptyEncryptedPayloadForUserProfile -> UserProfileTestListener(listener)
                VDCTestScenario.EmptyEncryptedPayloadForCardDetails -> CardDetailsTestScenario(listener)
                else -> DelegatingDisplayCardListener(listener)
            }
        }

    }
}
