/*
 * Process-wide listener list where add appends, allowing duplicates, and remove drops the first
 * equal entry.
 */
package com.pridalia.dps.mobile.sdk

object ListenerRegistry {
    @JvmField
    val listeners: MutableList<Listener> = mutableListOf()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }
}
