/*
 * Holds push-provisioning session data as mutable state in a singleton object, shared by every
 * caller that reads or writes its properties. configure clears the wallet code, token info, cached
 * card model, wallet list and session id. It then replaces the payment gateway and initialises
 * ServiceFactory from the config's environment and HTTP settings.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import com.pelvinex.mobileEnablement.inAppCore.VisaInAppConfigInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ServiceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.samsungPay.SamsungPayFactory
import com.pelvinex.mobileEnablement.pushProvisioning.samsungPay.SamsungPayGateway
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.TokenDetails
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel

object ProvisioningState {
    var walletCode: VPSupportedWalletCode? = null
    var cachedWalletModel: ProvisionModel.CardDetails? = null
    var walletInfo: TokenDetails? = null
    var supportedWallets: List<VPSupportedWallet> = mutableListOf()
    var sessionId = ""

    var walletRequest: VPSupportedWalletRequest? = null
    private var sdkConfig: SamsungPayGateway? = null

    /**
     * walletRequest is not cleared here, so it keeps any value set before a reconfigure.
     */
    fun configure(config: VisaInAppConfigInterface) {
        walletCode = null
        walletInfo = null
        cachedWalletModel = null
        supportedWallets = mutableListOf()
        sessionId = ""
        sdkConfig = SamsungPayFactory.create()
        ServiceFactory.init(config.getEnvironmentConfiguration(), config.httpConfiguration)
    }

    /**
     * Creates the gateway on first use if configure has not run yet. Later calls return that same
     * instance until configure replaces it.
     */
    fun getSdkConfig(): SamsungPayGateway = sdkConfig ?: run {
        sdkConfig = SamsungPayFactory.create()
        sdkConfig!!
    }
}
