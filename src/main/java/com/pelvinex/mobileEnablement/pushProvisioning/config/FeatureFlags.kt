package com.pelvinex.mobileEnablement.pushProvisioning.config

/** Chooses the push-provisioning implementation that VisaPushProvisioningInterfaceFactory creates. */
object FeatureFlags {
    /** The SDK-based implementation; the VCEH one stands behind false. */
    val useVisaSdk = true
}
