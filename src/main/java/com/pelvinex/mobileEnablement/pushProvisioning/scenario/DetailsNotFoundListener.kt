/*
 * Makes every token-details result end as the same failure for one test scenario. Both callbacks
 * log what they are replacing and then go through one private helper, which builds the substitute
 * error with ErrorMapper and sends it down the base wrapper's failure path to the wrapped
 * listener. The real response or error is only written to the log and never passed on, so the
 * caller's listener sees this error whatever the backend returned.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.scenario

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.log.StringDecoder

/**
 * walletCode is read only when building log text, never when building the error; it is a public
 * mutable field for Java callers, so changing it alters later log lines but not what the listener
 * receives.
 */
class DetailsNotFoundListener(delegate: VPTokenDetailsListener, @JvmField var walletCode: VPSupportedWalletCode): TokenDetailsListenerWrapper(delegate) {

    override fun getTokenDetailsSuccess(visaInterface: VisaPushProvisioningInterface, response: VPTokenDetailsResponse) {
        // The response object is dropped here; only the wallet and the substitute error's code and
        // description reach the log.
        StringDecoder.printLine("$TAG getTokenDetails:  replaced success  ${StringDecoder.describeWalletCode(walletCode)}  with error  ${StringDecoder.describeWalletCode(walletCode)} ${VPErrorType.TLCMDetailsNotFoundInPaySdk.code} ${VPErrorType.TLCMDetailsNotFoundInPaySdk.description}")
        failWithDetailsNotFound(visaInterface)
    }

    override fun getTokenDetailsFailure(visaInterface: VisaPushProvisioningInterface, error: VPError) {
        // The incoming error's code and description are logged before being discarded, so the log
        // still records what the real call returned.
        StringDecoder.printLine("$TAG getTokenDetails:  replaced error  ${StringDecoder.describeWalletCode(walletCode)} ${error.code} ${error.description}  with error  ${StringDecoder.describeWalletCode(walletCode)} ${VPErrorType.TLCMDetailsNotFoundInPaySdk.code} ${VPErrorType.TLCMDetailsNotFoundInPaySdk.description}")
        failWithDetailsNotFound(visaInterface)
    }

    /**
     * This goes through super rather than this class's own getTokenDetailsFailure, because that
     * override calls back into this helper and would recurse without end.
     */
    private fun failWithDetailsNotFound(visaInterface: VisaPushProvisioningInterface) {
        val error = ErrorMapper.mapNetworkError(VPErrorType.TLCMDetailsNotFoundInPaySdk)
        super.getTokenDetailsFailure(visaInterface, error)
    }

    companion object {
        /**
         * Built from the scenario's enum name so these log lines can be matched to the scenario
         * that the factory selected.
         */
        private val TAG = "TestScenario:  ${VPTestScenario.GetTokenDetailsFailedWithTLCMDetailsNotFoundInPaySdk.name}"
    }
}
