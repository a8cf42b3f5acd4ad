package com.pelvinex.mobileEnablement.pushProvisioning.wallet2

interface Callback2 {
    /**
     * Signals completion only; it carries no result or error value.
     */
    fun notifyDone()
}
