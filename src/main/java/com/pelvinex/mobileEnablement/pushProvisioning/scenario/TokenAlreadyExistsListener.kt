/*
 * Makes every update-token-status result end as the same failure for one test scenario. A success
 * or a real failure is logged as replaced, and then a private helper builds the fixed error
 * through ErrorMapper and passes it to the wrapped listener through the base class. The original
 * error is kept only in the log, so the listener's reaction to this one error can be exercised
 * whatever the backend did.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.scenario

import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.log.StringDecoder

class TokenAlreadyExistsListener(
    delegate: VPUpdateTokenStatusListener,
    @JvmField var walletCode: VPSupportedWalletCode?
): UpdateTokenStatusListenerWrapper(delegate) {

    override fun updateTokenStatusSuccess(visaInterface: VisaPushProvisioningInterface) {
        // The success carries no data, so the log line shows only the wallet and the code and
        // description of the error that replaces it.
        StringDecoder.printLine("$TAG updateTokenStatus:  replaced success  ${StringDecoder.describeWalletCode(walletCode)}  with error  ${StringDecoder.describeWalletCode(walletCode)} ${VPErrorType.TLCMTokenStatusExists.code} ${VPErrorType.TLCMTokenStatusExists.description}")
        failWithTokenAlreadyExists(visaInterface)
    }

    override fun updateTokenStatusFailure(visaInterface: VisaPushProvisioningInterface, error: VPError) {
        // The real error's code and description are logged first because they are not passed on
        // anywhere.
        StringDecoder.printLine("$TAG updateTokenStatus:  replaced error  ${StringDecoder.describeWalletCode(walletCode)} ${error.code} ${error.description}  with error  ${StringDecoder.describeWalletCode(walletCode)} ${VPErrorType.TLCMTokenStatusExists.code} ${VPErrorType.TLCMTokenStatusExists.description}")
        failWithTokenAlreadyExists(visaInterface)
    }

    /**
     * Uses super so the call does not come back into this class's own failure override and loop.
     */
    private fun failWithTokenAlreadyExists(visaInterface: VisaPushProvisioningInterface) {
        val error = ErrorMapper.mapNetworkError(VPErrorType.TLCMTokenStatusExists)
        super.updateTokenStatusFailure(visaInterface, error)
    }

    companion object {
        /**
         * Tied to the enum name so log output names the scenario in force.
         */
        private val TAG = "TestScenario:  ${VPTestScenario.UpdateTokenStatusFailedWithTokenAlreadyExists.name}"
    }
}
