package com.pelvinex.mobileEnablement.pushProvisioning.registry

import com.pelvinex.mobileEnablement.pushProvisioning.identity.Named

object ProvisioningRegistry {
    private val features: MutableMap<String, Named> = LinkedHashMap()

    fun <T> register(receiver: T) where T: Named {
        // Registering an identifier again replaces the earlier feature.
        features[receiver.identifier] = receiver
    }

    // Unchecked cast: the caller states which feature type it expects under the identifier
    fun <T> find(identifier: String): T? where T: Named {
        // Unknown identifiers give null. Because of erasure, a wrong T fails at the caller's use,
        // not here.
        return if(features.containsKey(identifier)) {
            (features[identifier])!! as T
        } else {
            null
        }
    }
}
