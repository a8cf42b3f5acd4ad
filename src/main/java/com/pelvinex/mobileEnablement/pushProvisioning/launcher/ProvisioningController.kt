package com.pelvinex.mobileEnablement.pushProvisioning.launcher

import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner

/**
 * Starts and stops the provisioning service held by [engine].
 */
class ProvisioningController constructor(private val engine: SamsungPayProvisioner) :
    ProvisioningRegistry {

    fun initKeys() {
        engine.stopService()
    }

    /**
     * Each call goes straight to the engine. No running state is kept here.
     */
    fun start() {
        engine.startService()
    }
}
