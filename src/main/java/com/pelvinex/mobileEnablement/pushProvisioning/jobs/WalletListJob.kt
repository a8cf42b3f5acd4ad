package com.pelvinex.mobileEnablement.pushProvisioning.jobs

import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.InitializationListener
import com.pelvinex.mobileEnablement.pushProvisioning.request.Request2

/**
 * Carries no request at all, only the listener exposed as payload.
 */
class WalletListJob(
    private val walletListOperation: InitializationListener
) : Request2<InitializationListener> {
    override val payload: InitializationListener
        get() = walletListOperation
}
