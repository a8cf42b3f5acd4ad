package com.pelvinex.mobileEnablement.pushProvisioning.analytics

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.ProvisioningState
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.callback.PushProvisioner

/** Opens the Google wallet for the card that getSupportedWallets cached. */
object WalletProvisionHelper {
    /** Null until a card has been cached. */
    fun createSession(): PushProvisioner? = ProvisioningState.cachedWalletModel?.let {
        PushProvisioner(
            VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.applicationContext,
            it,
            ProvisioningState.getSdkConfig()
        )
    }
}
