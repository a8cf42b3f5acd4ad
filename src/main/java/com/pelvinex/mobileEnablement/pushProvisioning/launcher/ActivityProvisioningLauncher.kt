/*
 * Binds one Activity to a PushProvisioner so callers can start each provisioning flow without
 * holding the Activity. Every method makes exactly one PushProvisioner call, and three of them
 * supply a fixed request code that differs per flow.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.launcher

import android.app.Activity

import com.pelvinex.mobileEnablement.pushProvisioning.callback.PushProvisioner
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel

/**
 * Forwards provisioning requests to [PushProvisioner] on behalf of an [Activity],
 * using fixed request codes where the flow needs one.
 */
class ActivityProvisioningLauncher constructor(
    private val activity: Activity,
    private val flow: PushProvisioner
) : ProvisioningRegistry {

    fun requestAccess() {
        // Uses request code 1001, which sets it apart from the 1000 and 1003 of the other flows.
        flow.startProvisioning(activity, 1001)
    }

    fun startProvisioning(
        requestId: ByteArray,
        address: ProvisionModel.BillingAddress?,
        email: String,
        brand: ProvisionModel.CardBrand
    ) {
        flow.startProvisioningWithPayload(activity, 1000, requestId, address, email, brand)
    }

    fun startVerification(
        cardToken: String,
        brand: ProvisionModel.CardBrand,
        identifier: String
    ) {
        flow.startProvisioningForCard(activity, 1003, cardToken, brand, identifier)
    }

    fun startStep(cardId: String, brand: ProvisionModel.CardBrand, step: Int) {
        // Unlike the other methods, no request code is passed, and step is forwarded unchanged.
        flow.startSetupFlow(activity, cardId, brand, step)
    }
}
