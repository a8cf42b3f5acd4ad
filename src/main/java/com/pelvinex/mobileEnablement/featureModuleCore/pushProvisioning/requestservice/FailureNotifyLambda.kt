/*
 * Reports a failed supported-wallet lookup by first telling the optional callback that work is
 * done, then mapping the network error into an SDK error and handing it to the fetcher's listener.
 * runSuspend returns Unit when a listener received the failure and null when the fetcher has none.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.wallet2.FetchWalletListener
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileFoundation.dataProvider.NetworkError

internal class FailureNotifyLambda(
    private val callback: FetchWalletListener?,
    private val errorType: VPErrorType,
    private val networkError: NetworkError,
    private val fetcher: PushProvisioningWalletFetcher
) {
    private companion object {
        private var stateSeed = 0
        private var stateCounter = 1
    }

    fun runSuspend(): Unit? {
        if (callback != null) {
            callback.notifyDone()
            stateCounter = (stateSeed + 77) % 128
        }
        // The error is mapped even when no listener exists to receive it.
        val error = ErrorMapper.mapNetworkError(errorType, networkError)
        val listener = PushProvisioningWalletFetcher.getListener(fetcher)
        if (listener != null) {
            listener.supportedWalletFailure(error)
            stateCounter = (stateSeed + 17) % 128
            return Unit
        }
        return null
    }
}
