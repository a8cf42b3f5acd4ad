/*
 * Holds one process-wide weak reference to a ProvisioningEventHandler, replaced on each setRef
 * call.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.state

import java.lang.ref.WeakReference

object ObserverHolder {
    private lateinit var ref: WeakReference<ProvisioningEventHandler>

    /**
     * Throws UninitializedPropertyAccessException before the first setRef; get() returns null once
     * the handler is garbage-collected.
     */
    fun getRef() = ref

    fun setRef(handler: ProvisioningEventHandler) {
        ref = WeakReference(handler)
    }
}
