/*
 * Receives the results of the display card operations as success and failure pairs for user
 * profile, initialization and card details. Every callback gets the interface instance that
 * produced it, and every failure carries a VDCError in place of a response.
 */
package com.pelvinex.mobileEnablement.displayCardFeature

import com.pelvinex.mobileEnablement.displayCardService.model.VDCError

public interface VisaDisplayCardListener {

    public fun userProfileSuccess(
        displayCardInterface: VisaDisplayCardInterface,
        response: VDCUserProfileResponse
    )

    public fun userProfileFailure(
        displayCardInterface: VisaDisplayCardInterface,
        error: VDCError
    )

    public fun initializationSuccess(
        displayCardInterface: VisaDisplayCardInterface,
        response: VDCInitResponse
    )

    public fun initializationFailure(
        displayCardInterface: VisaDisplayCardInterface,
        error: VDCError
    )

    public fun cardDetailsSuccess(
        displayCardInterface: VisaDisplayCardInterface,
        response: VDCCardDetailsResponse
    )

    public fun cardDetailsFailure(
        displayCardInterface: VisaDisplayCardInterface,
        error: VDCError
    )
}
