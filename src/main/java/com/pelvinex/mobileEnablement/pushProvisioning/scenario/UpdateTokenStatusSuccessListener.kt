/*
 * Test-scenario wrapper around a VPUpdateTokenStatusListener. A failure is logged with the wallet
 * code, error code and description, then reported through the wrapper's success path instead.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.scenario

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.log.StringDecoder

/** Test scenario listener that replaces every update token status error with a success. */
class UpdateTokenStatusSuccessListener(
    delegate: VPUpdateTokenStatusListener,
    @JvmField var walletCode: VPSupportedWalletCode?
) : UpdateTokenStatusListenerWrapper(delegate) {

    override fun updateTokenStatusFailure(visaInterface: VisaPushProvisioningInterface, error: VPError) {
        StringDecoder.printLine("$TAG updateTokenStatus:  replaced error  ${StringDecoder.describeWalletCode(walletCode)} ${error.code} ${error.description}  with success  ${StringDecoder.describeWalletCode(walletCode)}")
        // Calls the wrapper's success method with the same visaInterface instead of passing the
        // failure on.
        super.updateTokenStatusSuccess(visaInterface)
    }

    companion object {
        /**
         * The tag carries the scenario enum's name, so its log lines can be matched to
         * UpdateTokenStatusSuccessful.
         */
        private val TAG = "TestScenario:  ${VPTestScenario.UpdateTokenStatusSuccessful.name}"
    }
}
