package com.pelvinex.mobileEnablement.pushProvisioning

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.PushProvisioningInterfaceImpl
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.VisaVCEHPushProvisioningInterfaceImpl
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppEnvironment
import com.pelvinex.mobileEnablement.pushProvisioning.config.FeatureFlags
import com.pelvinex.mobileEnablement.pushProvisioning.wallet.ScenarioListener
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.util.Locale

/**The [VisaPushProvisioningInterfaceFactory] is a factory class that provides an instance of the push provisioning interface.*/
object VisaPushProvisioningInterfaceFactory {
    /**Creates an instance of the [VisaPushProvisioningInterface] that the app uses for [VCEH]
     * and [VisaSDK] push provisioning based on the initialization.
     * @param pushProvisioningListener A reference to the object of type [VisaPushProvisioningListener] that can be set.
     * @return An instance of [VisaPushProvisioningInterface] */
    fun createPushProvisioningInterface(
        pushProvisioningListener: VisaPushProvisioningListener,
        testScenarios: VPTestScenario?=null
    ): VisaPushProvisioningInterface {
        Logger.log("request is "+testScenarios)
        // Both branches follow the same pattern and differ only in implementation class, so a
        // change to test-scenario handling must be made in both.
        return if (FeatureFlags.useVisaSdk) {// VisaSDK based behavior.
            // Wrapping happens only when isEnhancedTesting holds; otherwise testScenarios is
            // dropped and the caller's listener is passed unwrapped.
            if (isEnhancedTesting(testScenarios)){
                PushProvisioningInterfaceImpl(
                    ScenarioListener.createListener(
                        testScenarios,
                        pushProvisioningListener
                    ),
                    testScenarios
                )
            }else {
                PushProvisioningInterfaceImpl(pushProvisioningListener)
            }
        } else { // VCEH based behaviour
            if (isEnhancedTesting(testScenarios)){
                VisaVCEHPushProvisioningInterfaceImpl(ScenarioListener.createListener(
                    testScenarios,
                    pushProvisioningListener
                ),testScenarios)
            }else
            VisaVCEHPushProvisioningInterfaceImpl(
                pushProvisioningListener
            )

        }
    }

    private fun isEnhancedTesting(testScenarios: VPTestScenario?): Boolean {
        // Both sides are lowercased with Locale.ROOT, so the match ignores case and the device
        // locale; "SANDBOX" and "sandbox" both count as Sandbox.
        return if (testScenarios!=null && VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.environment.lowercase(
                Locale.ROOT) == VisaInAppEnvironment.Sandbox.name.lowercase(Locale.ROOT)
               ){
            true
        }else{
            false
        }
    }
}
