/*
 * Runs each display-card call on a background coroutine and answers through the listener this
 * interface holds. The card and profile calls rely on ServiceFactory, whose configuration is set
 * only in the core's success callback, so initialization has to succeed first. Every card or
 * profile call creates a fresh service. Any result other than Success, including SuccessEmpty, is
 * mapped to a VDCError through an ErrorMapper built from the current in-app app id.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.displayCardFeature.impl

import com.pelvinex.mobileEnablement.displayCardFeature.VDCCardDetailsRequest
import com.pelvinex.mobileEnablement.displayCardFeature.VDCCardDetailsResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VDCInitResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VDCUserProfileResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardListener
import com.pelvinex.mobileEnablement.displayCardService.cardDetails.CardDetailsService
import com.pelvinex.mobileEnablement.displayCardService.cardDetails.ServiceFactory
import com.pelvinex.mobileEnablement.displayCardService.cardDetails.ServiceType
import com.pelvinex.mobileEnablement.displayCardService.cardDetails.UserProfileService
import com.pelvinex.mobileEnablement.displayCardService.errors.ErrorMapper
import com.pelvinex.mobileEnablement.displayCardService.model.VDCError
import com.pelvinex.mobileEnablement.displayCardService.model.VDCErrorType
import com.pelvinex.mobileEnablement.displayCardService.model.VDCUserProfileRequest
import com.pelvinex.mobileEnablement.inAppCore.VICError
import com.pelvinex.mobileEnablement.inAppCore.VICInitResponse
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
import com.pelvinex.mobileEnablement.module.inAppCore.getInAppConfig
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The display-card interface that VisaDisplayCardInterfaceFactory hands out. [initialize] starts the SDK
 * core and, once it is ready, points the card services at the display-card environment; the card-details
 * and user-profile calls post to those services. Each answer goes to the listener with this interface.
 */
internal class DisplayCardInterfaceImpl(private val listener: VisaDisplayCardListener) : VisaDisplayCardInterface {

    /**
     * No code here cancels this scope, so card and profile results reach the listener on an IO
     * thread after the caller has returned.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * The mapper is rebuilt on each read so it picks up the app id of the current in-app config,
     * and it gets an empty id when there is no config.
     */
    private val errors: ErrorMapper
        get() = ErrorMapper(getInAppConfig()?.appId.orEmpty())

    override fun getListener(): VisaDisplayCardListener = listener

    override fun initialize() {
        scope.launch {
            VisaInAppCoreInterfaceFactory.createCoreInterface(object : VisaInAppCoreListener {
                override fun initializationSuccess(coreInterface: VisaInAppCoreInterface, response: VICInitResponse) {
                    val config = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface
                    // The services are configured before the listener hears of success, so a card
                    // request made from inside that callback already finds them set up.
                    ServiceFactory.setConfigurations(config.getEnvironmentConfiguration(true), config.httpConfiguration)
                    // Only the core's signed nonce is passed on to the display-card listener.
                    listener.initializationSuccess(this@DisplayCardInterfaceImpl, VDCInitResponse(response.signedNonce))
                }

                override fun initializationFailure(coreInterface: VisaInAppCoreInterface, error: VICError) {
                    listener.initializationFailure(this@DisplayCardInterfaceImpl, errors.mapError(error))
                }
            }).initialize()
        }
    }

    override fun getCardDetails(cardDetailsRequest: VDCCardDetailsRequest) {
        // An empty payload fails at once on the caller's thread, with no coroutine started. The
        // error has code "EmptyEncryptedPayloadForCardDetails", description "Empty encrypted
        // payload for card details" and an empty correlation id.
        if (cardDetailsRequest.encPayload.isEmpty()) {
            listener.cardDetailsFailure(this, VDCError(VDCErrorType.EmptyEncryptedPayloadForCardDetails, appId = ""))
            return
        }
        scope.launch {
            // If the factory's mapping ever returned a different type, this cast would throw
            // ClassCastException inside the coroutine.
            val service = ServiceFactory.createService(ServiceType.GET_CARD_DETAILS) as CardDetailsService
            when (val result = service.fetchCardDetails(cardDetailsRequest)) {
                is NetworkResult.Success -> listener.cardDetailsSuccess(this@DisplayCardInterfaceImpl, VDCCardDetailsResponse(result.result))
                else -> listener.cardDetailsFailure(this@DisplayCardInterfaceImpl, failure(result))
            }
        }
    }

    /**
     * Unlike getCardDetails, nothing is checked before the coroutine is launched.
     */
    override fun getUserProfile(userProfileRequest: VDCUserProfileRequest) {
        scope.launch {
            val service = ServiceFactory.createService(ServiceType.GET_USER_PROFILE) as UserProfileService
            when (val result = service.fetchUserProfile(userProfileRequest)) {
                is NetworkResult.Success -> listener.userProfileSuccess(this@DisplayCardInterfaceImpl, VDCUserProfileResponse(result.result))
                else -> listener.userProfileFailure(this@DisplayCardInterfaceImpl, failure(result))
            }
        }
    }

    /**
     * For SuccessEmpty the safe cast yields null, so mapNetworkError receives only ApiError and no
     * network error.
     */
    private fun failure(result: NetworkResult<*>): VDCError =
        errors.mapNetworkError(VDCErrorType.ApiError, (result as? NetworkResult.Failure)?.error)
}
