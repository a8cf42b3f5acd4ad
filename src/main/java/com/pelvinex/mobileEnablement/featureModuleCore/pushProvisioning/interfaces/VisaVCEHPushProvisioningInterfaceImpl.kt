package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener

/**
 * The VCEH-based interface that FeatureFlags.useVisaSdk = false selects. Its jobs run through the
 * same handlers, where the VCEH wallet code takes the VCEH provisioning path.
 */
internal class VisaVCEHPushProvisioningInterfaceImpl(
    listener: VisaPushProvisioningListener,
    testScenario: VPTestScenario? = null
) : VisaPushProvisioningInterface by PushProvisioningInterfaceImpl(listener, testScenario)
