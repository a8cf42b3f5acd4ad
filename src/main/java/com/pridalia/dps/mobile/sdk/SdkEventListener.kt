package com.pridalia.dps.mobile.sdk

/** A listener that the registry holds while a bridge screen is started, told of SDK events. */
interface SdkEventListener : Listener {
    fun onEvent()
}
