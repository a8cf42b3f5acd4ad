/*
 * Reports a successful supported-wallet lookup by first running a state check, then telling the
 * optional callback that work is done, then wrapping the wallet list in a response for the
 * fetcher's listener. runSuspend returns Unit when a listener got the response and null otherwise.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.wallet2.FetchWalletListener

internal class FetchSupportedWalletsLambda(
    private val callback: FetchWalletListener?,
    private val fetcher: PushProvisioningWalletFetcher,
    private val wallets: List<VPSupportedWallet>
) {
    private companion object {
        private var stateSeed = 0
        private var stateCounter = 1
    }

    fun runSuspend(): Unit? {
        val state = stateCounter + 33
        stateSeed = state % 128
        // With the counter at its starting value 1, state is 34, which is even, so a first call
        // passes this check.
        if (state % 2 != 0) {
            throw NullPointerException()
        }
        if (callback != null) {
            callback.notifyDone()
            stateSeed = (stateCounter + 83) % 128
        }
        val listener = PushProvisioningWalletFetcher.getListener(fetcher)
        if (listener != null) {
            listener.supportedWalletSuccess(VPSupportedWalletResponse(wallets))
            return Unit
        }
        return null
    }
}
