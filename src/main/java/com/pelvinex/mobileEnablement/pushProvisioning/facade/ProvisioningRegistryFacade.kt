/*
 * Forwards registration and lookup of Named receivers to ProvisioningRegistry unchanged, keeping
 * its keying by identifier and its caller-chosen, unchecked result type.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.facade

import com.pelvinex.mobileEnablement.pushProvisioning.registry.ProvisioningRegistry
import com.pelvinex.mobileEnablement.pushProvisioning.identity.Named

object ProvisioningRegistryFacade {

    fun <T> register(receiver: T) where T: Named {
        ProvisioningRegistry.register(receiver)
    }

    fun <T> find(identifier: String): T? where T: Named {
        return ProvisioningRegistry.find<T>(identifier)
    }
}
