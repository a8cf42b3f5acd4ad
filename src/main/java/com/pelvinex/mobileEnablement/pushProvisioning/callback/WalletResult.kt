/*
 * Closed set of outcomes: a wallet found with its id, no wallet, or a failure with a reason.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.callback

sealed class WalletResult {
    data class WalletExists(val walletId: String) : WalletResult()
    object WalletAbsent : WalletResult()
    data class ErrorRetrievingWallet(val reason: String) : WalletResult()
} // end class
