package com.pelvinex.mobileEnablement.pushProvisioning.callbacks

import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.PlugError
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.TokenDetailsList

/** Receives the token details that a provisioning confirmation asked for, or why they could not be had. */
interface ConfirmCallback {
    fun getTokenDetailsSuccess(tokenDetails: TokenDetailsList)

    fun getTokenDetailsFailure(error: PlugError)
}
