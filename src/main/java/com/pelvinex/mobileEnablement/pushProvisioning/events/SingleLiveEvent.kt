/*
 * Extends MutableLiveData so that each value set reaches observers at most once. setValue raises a
 * pending flag, and observe wraps every observer so that it forwards a value only after clearing
 * that flag.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.events

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {
    /**
     * There is one flag for the whole event, so with several observers only the first one
     * dispatched receives each value.
     */
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        if (hasActiveObservers()) {
        }
        super.observe(owner) { dispatch(this, observer, it) }
    }

    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }

    /**
     * Clears the current value by setting it to null.
     */
    fun clear() {
        value = null
    }

    companion object {
        // Forwards a value only once per setValue call.
        private fun <T> dispatch(self: SingleLiveEvent<T>, observer: Observer<in T>, data: T) {
            if (self.pending.compareAndSet(true, false)) {
                observer.onChanged(data)
            }
        }
    }
}
