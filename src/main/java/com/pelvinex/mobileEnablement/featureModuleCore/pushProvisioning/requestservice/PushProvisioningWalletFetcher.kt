/*
 * Runs the eligibility check for a wallet job, then records the session and card in the shared
 * ProvisioningState and in the SDK gateway config. After that it asks PushProvisionWalletFetcher
 * for the wallet list across every channel. The job's listener is saved first. The notify lambdas
 * are handed this fetcher, whose listener the companion's getListener exposes. Each outcome is
 * delivered on the main dispatcher.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.ProvisioningState
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.PushProvisionWalletFetcher
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.WalletProvisionHelper
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.SupportedWalletListener
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ProvisioningDataService
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ServiceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ServiceType
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.SupportedWalletJob
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.ProvisionService
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.wallet2.FetchWalletListener
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Answers getSupportedWallets: opens a session for the card, caches the card for the later calls,
 * then lists the wallets with the status each wallet app on the device gives for the card.
 */
internal class PushProvisioningWalletFetcher {

    /**
     * This is overwritten at the start of each fetch and never cleared, so it holds the latest
     * job's listener, and overlapping fetches on one instance replace each other's.
     */
    private var listener: SupportedWalletListener? = null

    suspend fun handleRequest(job: SupportedWalletJob) = fetch(job, null)

    /** [callback], when given, hears once the answer has been handed to the job's listener. */
    suspend fun fetch(job: SupportedWalletJob, callback: FetchWalletListener?) {
        listener = job.payload
        // The request is stored before the eligibility call, so even a failed check leaves it
        // recorded.
        ProvisioningState.walletRequest = job.request
        val encPayload = job.request.encPayload
        // A wrong mapping in ServiceFactory would surface here as a ClassCastException.
        val service = ServiceFactory.createService(ServiceType.CHECK_ELIGIBILITY) as ProvisioningDataService
        when (val eligibility = service.checkEligibility(ProvisionModel.EligibilityRequest(encPayload))) {
            is NetworkResult.Success -> {
                val session = eligibility.result
                // The card is built from the original encrypted payload plus the last four digits
                // and brand from the session, and it is cached so later provisioning calls can
                // reuse it.
                val card = ProvisionModel.CardDetails(encPayload, session.last4digits, session.cardBrand)
                val gateway = ProvisioningState.getSdkConfig()
                ProvisioningState.cachedWalletModel = card
                ProvisioningState.sessionId = session.sessionId
                // The session id is kept in two places, in ProvisioningState and in the gateway
                // config.
                gateway.setSessionId(session.sessionId)
                // When the session has no card, the gateway keeps whatever current card it already
                // held, and that card is what gets passed to the Samsung Pay provisioner below.
                session.card?.let { gateway.setCurrentCard(it) }
                val context = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.applicationContext
                // The wallet list is requested for every Channel value. The returned wallets are
                // stored even when an error came back with them.
                val (wallets, error) = PushProvisionWalletFetcher().fetchWallets(
                    session.sessionId,
                    ProvisionModel.Channel.values().map { ProvisionModel.WalletRequestItem(it.name) },
                    WalletProvisionHelper.createSession(),
                    SamsungPayProvisioner(context, card, gateway.getCurrentCard(), ProvisionService(gateway)),
                    card
                )
                ProvisioningState.supportedWallets = wallets
                // Listener callbacks are switched to the main thread.
                withContext(Dispatchers.Main) {
                    if (error == null) FetchSupportedWalletsLambda(callback, this@PushProvisioningWalletFetcher, wallets).runSuspend()
                    else FailureNotifyLambda(callback, VPErrorType.ApiError, error, this@PushProvisioningWalletFetcher).runSuspend()
                }
            }
            is NetworkResult.Failure -> withContext(Dispatchers.Main) {
                FailureNotifyLambda(callback, VPErrorType.ApiError, eligibility.error, this@PushProvisioningWalletFetcher).runSuspend()
            }
            is NetworkResult.SuccessEmpty -> withContext(Dispatchers.Main) {
                // An empty eligibility answer is reported as success with no wallets, not as a
                // failure.
                FetchSupportedWalletsLambda(callback, this@PushProvisioningWalletFetcher, emptyList()).runSuspend()
            }
        }
    }

    companion object {
        /**
         * The notify lambdas, which only hold the fetcher, use this to reach the listener of the
         * latest job.
         */
        fun getListener(fetcher: PushProvisioningWalletFetcher): SupportedWalletListener? = fetcher.listener
    }
}
