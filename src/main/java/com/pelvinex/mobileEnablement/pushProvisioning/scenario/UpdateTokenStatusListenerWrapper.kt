/*
 * Forwards update-token-status callbacks to a wrapped listener, and its factory chooses a scenario
 * listener for the three update scenarios. Any other scenario, including the token-details ones,
 * or a null scenario, gets a plain pass-through wrapper, so real results reach the caller
 * unchanged.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.scenario

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.log.StringDecoder

/**
 * delegate is public, so code outside the class can reach the wrapped listener.
 */
open class UpdateTokenStatusListenerWrapper(val delegate: VPUpdateTokenStatusListener): VPUpdateTokenStatusListener {

    override fun updateTokenStatusSuccess(visaInterface: VisaPushProvisioningInterface) {
        delegate.updateTokenStatusSuccess(visaInterface)
    }

    override fun updateTokenStatusFailure(visaInterface: VisaPushProvisioningInterface, error: VPError) {
        delegate.updateTokenStatusFailure(visaInterface, error)
    }

    companion object Factory {
        /**
         * walletCode may be null and is only passed to scenario listeners; every call with a
         * non-null scenario is logged as initialized, even when it falls back to the pass-through
         * wrapper.
         */
        fun create(scenario: VPTestScenario?, listener: VPUpdateTokenStatusListener, walletCode: VPSupportedWalletCode?): VPUpdateTokenStatusListener {
            return if (scenario!=null) {
                StringDecoder.printLine("[TestScenario: ${scenario}] is initialized")
                when (scenario) {
                    VPTestScenario.UpdateTokenStatusSuccessful -> UpdateTokenStatusSuccessListener(listener, walletCode)
                    VPTestScenario.UpdateTokenStatusFailedWithInvalidOperationReason -> UpdateTokenStatusTestListener(listener, walletCode)
                    VPTestScenario.UpdateTokenStatusFailedWithTokenAlreadyExists -> TokenAlreadyExistsListener(listener, walletCode)
                    else -> UpdateTokenStatusListenerWrapper(listener)
                }
            } else UpdateTokenStatusListenerWrapper(listener)
        }
    }
}
