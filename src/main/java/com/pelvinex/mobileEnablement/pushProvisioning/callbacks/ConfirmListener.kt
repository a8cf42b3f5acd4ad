package com.pelvinex.mobileEnablement.pushProvisioning.callbacks

import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.PlugError

/** Receives the result of reporting a provisioned token's status. */
interface ConfirmListener {
    fun updateTokenStatusSuccess()

    fun updateTokenStatusFailure(error: PlugError)
}
