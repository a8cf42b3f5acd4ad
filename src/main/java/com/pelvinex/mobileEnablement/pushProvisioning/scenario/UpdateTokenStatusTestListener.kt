/*
 * Wraps an update token status listener so that every update token status outcome reaches the
 * wrapped delegate as the same failure, built by ErrorMapper from TLCMInvalidOperationInput. Both
 * callbacks log the replaced outcome together with the substituted error code and description,
 * then call reportInvalidOperation.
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

/**
 * Test scenario listener that replaces every update token status result with an invalid operation error.
 */

class UpdateTokenStatusTestListener(
    listener: VPUpdateTokenStatusListener,
    @JvmField var walletCode: VPSupportedWalletCode?
) : UpdateTokenStatusListenerWrapper(listener) {

    companion object {
        /**
         * Built once per process from the enum name and shared by every instance, unlike the
         * per-instance scenarioName in the token details listener.
         */
        private val scenarioName: String =
            "TestScenario:  ".plus(VPTestScenario.UpdateTokenStatusFailedWithInvalidOperationReason.name)
    }

    /**
     * A real success is discarded and the delegate is sent a failure; walletCode may be null and
     * is passed as is to describeWalletCode.
     */
    override fun updateTokenStatusSuccess(pushProvisioning: VisaPushProvisioningInterface) {
        StringDecoder.printLine(
            "$scenarioName updateTokenStatus:  replaced success  " +
                    "${StringDecoder.describeWalletCode(walletCode)}" + "  with error  " +
                    "${StringDecoder.describeWalletCode(walletCode)}".plus(" ")
                        .plus(VPErrorType.TLCMInvalidOperationInput.code).plus(" ").plus(VPErrorType.TLCMInvalidOperationInput.description)
        )
        reportInvalidOperation(pushProvisioning)
    }

    /**
     * The incoming error only shows up in the log, and the delegate gets the fixed invalid
     * operation error in its place.
     */
    override fun updateTokenStatusFailure(pushProvisioning: VisaPushProvisioningInterface, error: VPError) {
        StringDecoder.printLine(
            "$scenarioName updateTokenStatus:  replaced error  " +
                    "${StringDecoder.describeWalletCode(walletCode)}" +
                    " ${error.code} ${error.description}" +
                    "  with error  " +
                    "${StringDecoder.describeWalletCode(walletCode)}".plus(" ")
                        .plus(VPErrorType.TLCMInvalidOperationInput.code).plus(" ").plus(VPErrorType.TLCMInvalidOperationInput.description)
        )
        reportInvalidOperation(pushProvisioning)
    }

    /**
     * Only updateTokenStatusFailure is called on the delegate, so its success callback is never
     * reached through this wrapper.
     */
    private fun reportInvalidOperation(pushProvisioning: VisaPushProvisioningInterface) {
        delegate.updateTokenStatusFailure(
            pushProvisioning,
            ErrorMapper.mapNetworkError(VPErrorType.TLCMInvalidOperationInput)
        )
    }
}
