/*
 * Receives the result of initialization: a VPInitResponse on success or a VPError on failure, and
 * inherits CrashAware.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.callbacks2

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse
import com.pelvinex.mobileEnablement.pushProvisioning.request.CrashAware

interface InitializationListener: CrashAware {
    fun initializationSuccess(vpInitResponse: VPInitResponse)
    fun initializationFailure(vpError: VPError)
}
