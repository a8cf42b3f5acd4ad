package com.pelvinex.mobileEnablement.pushProvisioning.callbacks

import com.pelvinex.mobileEnablement.pushProvisioning.identity.Named
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.TokenDetailsRequest
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.UpdateTokenStatusRequest

/**
 * Callback interface through which the application wallet confirms the push provisioning of a
 * token and reports the result.
 */
interface ProvisioningCallback : Named {

    /**
     * Confirms the provisioning of a token.
     *
     * @param request     Token details of the provisioned token.
     * @param callback    Callback that receives the confirmation.
     */
    fun confirmProvisioning(
        request: TokenDetailsRequest,
        callback: ConfirmCallback
    )

    /**
     * Reports the result of the provisioning of a token.
     *
     * @param request     Token status update for the provisioned token.
     * @param callback    Callback that receives the result.
     */
    fun confirmProvisioningResult(
        request: UpdateTokenStatusRequest,
        callback: ConfirmListener
    )
}
