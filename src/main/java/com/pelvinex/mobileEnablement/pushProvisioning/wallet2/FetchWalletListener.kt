/*
 * A callback interface whose only method signals completion and passes no result or error.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet2

interface FetchWalletListener {
    fun notifyDone()
}
