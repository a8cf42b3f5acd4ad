/*
 * Test-scenario wrapper around a VPTokenDetailsListener that turns every getTokenDetails outcome
 * into a TLCMFeatureNotSupported failure. Both the success and the failure callback log what was
 * replaced and then forward the same mapped error to the wrapped delegate, so the delegate never
 * sees the real result. The delegate it forwards to is held by TokenDetailsListenerWrapper.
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

class FeatureNotFoundListener(delegate: VPTokenDetailsListener, var walletCode: VPSupportedWalletCode): TokenDetailsListenerWrapper(delegate) {

    companion object {
        /**
         * Built once from the scenario enum name and used as the prefix of every log line this
         * class writes.
         */
        private val scenarioLabel = "TestScenario:  ${VPTestScenario.GetTokenDetailsFailedWithFeatureNotFound.name}"
    }

    override fun getTokenDetailsSuccess(
        vpServiceCallbackInterface: VisaPushProvisioningInterface,
        tokenDetailsResponse: VPTokenDetailsResponse
    ) {
        // The real response is dropped and never logged; only the wallet code and the substituted
        // error's code and description are printed.
        StringDecoder.printLine("$scenarioLabel getTokenDetails:  replaced success  ${StringDecoder.describeWalletCode(walletCode)}  with error ${StringDecoder.describeWalletCode(walletCode)} ${VPErrorType.TLCMFeatureNotSupported.code} ${VPErrorType.TLCMFeatureNotSupported.description}")
        notifyFeatureNotSupported(vpServiceCallbackInterface)
    }

    override fun getTokenDetailsFailure(vpServiceCallbackInterface: VisaPushProvisioningInterface, tvmError: VPError) {
        // Logs the real error's code and description next to the substituted one, then discards
        // the real error.
        StringDecoder.printLine("$scenarioLabel getTokenDetails:  replaced error  ${StringDecoder.describeWalletCode(walletCode)} ${tvmError.code} ${tvmError.description}  with error  ${StringDecoder.describeWalletCode(walletCode)} ${VPErrorType.TLCMFeatureNotSupported.code} ${VPErrorType.TLCMFeatureNotSupported.description}")
        notifyFeatureNotSupported(vpServiceCallbackInterface)
    }

    private fun notifyFeatureNotSupported(vpServiceCallbackInterface: VisaPushProvisioningInterface) {
        // The error is mapped anew through ErrorMapper on each call instead of being cached.
        delegate.getTokenDetailsFailure(vpServiceCallbackInterface, ErrorMapper.mapNetworkError(VPErrorType.TLCMFeatureNotSupported))
    }

}
