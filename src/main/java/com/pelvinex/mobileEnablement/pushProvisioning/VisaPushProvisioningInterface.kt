package com.pelvinex.mobileEnablement.pushProvisioning

import android.content.Context

/**
 * Instances come from VisaPushProvisioningInterfaceFactory, backed by the VisaSDK or VCEH
 * implementation depending on FeatureFlags.useVisaSdk.
 */
interface VisaPushProvisioningInterface {
    fun setupWallet(walletCode: VPSupportedWalletCode)
    fun getSupportedWallets(supportedWalletRequest: VPSupportedWalletRequest)
    fun startCardProvisioning(
        context: Context,
        cardParameters: VPCardProvisioningRequest
    )

    /**
     * This, getTokenDetails and verifyWallet take a per-call listener; the other operations take
     * none.
     */
    fun updateTokenStatus(
        request: VPUpdateTokenStatusRequest,
        listener: VPUpdateTokenStatusListener
    )

    fun initialize()
    fun getTokenDetails(
        request: VPTokenDetailsRequest,
        listener: VPTokenDetailsListener
    )

    /**
     * Verify the push provisioning eligibility of the selected wallet.
     * @param config Object that contains the push provisioning parameters to be set up including wallet code and its parameters */
    fun verifyWallet(config: VPVerifyWalletRequest,listener:VPVerifyWalletListener)
    val listener: VisaPushProvisioningListener
}
