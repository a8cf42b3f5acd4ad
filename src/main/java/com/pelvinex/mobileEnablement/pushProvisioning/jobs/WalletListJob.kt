/*
 * Wraps only an InitializationListener and carries no request data. As a Request, its payload is
 * that listener.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.jobs

import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.InitializationListener
import com.pelvinex.mobileEnablement.pushProvisioning.request.Request

class WalletListJob(
    private val walletListOperation: InitializationListener
) : Request<InitializationListener> {
    override val payload: InitializationListener
        get() = walletListOperation
}
