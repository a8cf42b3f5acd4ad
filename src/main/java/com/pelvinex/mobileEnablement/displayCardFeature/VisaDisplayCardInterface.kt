/*
 * Declares the display card operations; initialize, getCardDetails and getUserProfile return Unit,
 * so outcomes come back through the listener that getListener returns.
 */
package com.pelvinex.mobileEnablement.displayCardFeature

import com.pelvinex.mobileEnablement.displayCardService.model.VDCUserProfileRequest

public interface VisaDisplayCardInterface{

    public fun initialize()

    public fun getCardDetails(cardDetailsRequest: VDCCardDetailsRequest)

    public fun getUserProfile(userProfileRequest: VDCUserProfileRequest)

    public  fun getListener(): VisaDisplayCardListener
}
