/*
 * Abstract AndroidViewModel base for provisioning steps: subclasses implement start(), publish
 * untyped state through liveData, signal through resultChannel, and may override reset() and
 * handleResult(), whose defaults do nothing.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.flow

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.pelvinex.mobileEnablement.pushProvisioning.events.SingleLiveEvent

abstract class ProvisionViewModel(application: Application) : AndroidViewModel(application){

    val liveData = MutableLiveData<Any>()
    val resultChannel = SingleLiveEvent<Void>()
    /**
     * Private, so subclasses read and change it only through isActive() and setActive(); it starts
     * false.
     */
    private var isActive: Boolean = false

    abstract fun start()

    protected fun isActive(): Boolean {
        return isActive
    }

    protected fun setActive(active: Boolean) {
        this.isActive = active
    }

    open fun reset() {}

    open fun handleResult(requestCode: Int, resultCode: Int, data: Intent?, bool:Boolean = false) {}

}
