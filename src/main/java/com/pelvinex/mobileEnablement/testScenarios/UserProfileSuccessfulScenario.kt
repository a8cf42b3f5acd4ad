/*
 * Wraps a display-card listener for a test scenario so that a failed user-profile request reaches
 * the delegate as a success.
 */
package com.pelvinex.mobileEnablement.testScenarios

import com.pelvinex.mobileEnablement.displayCardFeature.VDCUserProfileResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardListener
import com.pelvinex.mobileEnablement.displayCardService.model.VDCError
import com.pelvinex.mobileEnablement.displayCardService.model.VDCUserProfile

/** Test scenario GetUserProfileSuccessful: a user-profile request reaches the host as a success. */
open class UserProfileSuccessfulScenario(val listener: VisaDisplayCardListener) : DelegatingDisplayCardListener(listener) {
    /**
     * The error is dropped, and the host gets a response holding a default-built VDCUserProfile.
     * The class is open, so subclasses can override further callbacks.
     */
    override fun userProfileFailure(visaInterface: VisaDisplayCardInterface, error: VDCError) {
        delegate.userProfileSuccess(visaInterface, VDCUserProfileResponse(VDCUserProfile()))
    }
}
