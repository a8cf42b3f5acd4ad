/*
 * Maps the public push-provisioning interface onto a request submitter. Each public call wraps its
 * request in a job with an anonymous callback and submits it, and the callback passes success or
 * failure to a listener with this instance as the source. Initialization, supported-wallet and
 * card-provisioning results go to the constructor's listener. Token-details, token-status and
 * wallet-verification results go to the listener passed with each call. A crash signal from a job
 * becomes a failure carrying an SDK internal error, except in wallet setup, where the crash is
 * ignored. Activity and spinner events arrive through a handler registered with ObserverHolder
 * during construction and are forwarded to the submitter.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces

import android.content.Context
import android.content.Intent

import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPUpdateTokenStatusRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.ActivateTokenListener
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.CardProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.InitializationListener
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.SupportedWalletListener
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.TokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.UpdateTokenStatusListener
import com.pelvinex.mobileEnablement.pushProvisioning.state.ObserverHolder
import com.pelvinex.mobileEnablement.pushProvisioning.state.ProvisioningEventHandler
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.CardProvisioningJob
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.SupportedWalletCodeJob
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.SupportedWalletJob
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.TokenDetailsJob
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.TokenStatusJob
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.VerifyWalletJob
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.WalletListJob
import com.pelvinex.mobileEnablement.pushProvisioning.request.RequestSubmitterImpl
import com.pelvinex.mobileEnablement.pushProvisioning.scenario.TokenDetailsListenerWrapper
import com.pelvinex.mobileEnablement.pushProvisioning.scenario.UpdateTokenStatusListenerWrapper
import com.pelvinex.mobileEnablement.pushProvisioning.wallet2.FetchWalletListener
import com.pelvinex.mobileFoundation.dataProvider.NetworkError

/**
 * testScenario is mutable and is read each time a token-details or token-status call is made.
 * Setting it changes how later calls wrap their listeners, not calls already submitted.
 */
internal class PushProvisioningInterfaceImpl(
        override val listener: VisaPushProvisioningListener,
        var testScenario: VPTestScenario? = null
) :
    VisaPushProvisioningInterface {

    // Forwards UI and activity events to the request submitter
    private val coreCallback = object : ProvisioningEventHandler {
        // Each override reads gateway when the event fires, not when this object is built. That is
        // why these forwards work even though gateway is declared below this object.
        override fun onActivityResult(
            resultCode: Int,
            intent: Intent?,
            showDefaultCardSetupWebView: Boolean,
            takePendingCardId: Boolean
        ) = gateway.onActivityResult(resultCode, intent, showDefaultCardSetupWebView, takePendingCardId)

        override fun onActivityResultUI(vpErrorInfo: VPError?) =
            gateway.onActivityResultUI(vpErrorInfo)

        override fun onSpinnerScreenFailure(
            failureReason: VPErrorType,
            networkError: NetworkError?
        ) = gateway.onSpinnerScreenFailure(failureReason, networkError)

        override fun onSpinnerResumeCalled(refreshCardsListener: FetchWalletListener) =
            gateway.onSpinnerResumeCalled(refreshCardsListener)

        override fun onVCEHCardProvisionSuccess(isSyncDirectFlow: Boolean) =
            gateway.onVCEHCardProvisionSuccess(isSyncDirectFlow)

        override fun onVCEHCardProvisionFailure(
            failureReason: VPErrorType,
            networkError: NetworkError?
        ) = gateway.onVCEHCardProvisionFailure(failureReason, networkError)
    }

    /**
     * Takes this instance and the constructor listener, and every job in the class is submitted
     * through it.
     */
    private val gateway = RequestSubmitterImpl(this, listener)

    /**
     * Property initializers and init blocks run in declaration order, so the handler is registered
     * only after gateway is assigned. Moving this block above gateway would let a forwarded event
     * reach a field that is not yet initialised.
     */
    init {
        ObserverHolder.setRef(coreCallback)
    }

    /**
     * Submits a wallet-list job whose outcome reaches the constructor listener as
     * initializationSuccess or initializationFailure.
     */
    override fun initialize() {
        gateway.submit(WalletListJob(object : InitializationListener {
            override fun initializationSuccess(response: VPInitResponse) {
                this@PushProvisioningInterfaceImpl.listener.initializationSuccess(
                    this@PushProvisioningInterfaceImpl, response
                )
            }

            override fun initializationFailure(error: VPError) {
                this@PushProvisioningInterfaceImpl.listener.initializationFailure(
                    this@PushProvisioningInterfaceImpl, error
                )
            }

            // Goes through this object's own initializationFailure, so a crash is reported the
            // same way as an ordinary failure, with an SDK internal error.
            override fun onSdkCrashed() {
                initializationFailure(SdkErrors.createSdkInternalError())
            }
        }))
    }

    /**
     * Follows the same pattern as initialize: the request goes into a supported-wallet job, and
     * the result is passed to the constructor listener with this instance attached.
     */
    override fun getSupportedWallets(request: VPSupportedWalletRequest) {
        gateway
            .submit(SupportedWalletJob(request, object : SupportedWalletListener {
                override fun supportedWalletSuccess(response: VPSupportedWalletResponse) {
                    this@PushProvisioningInterfaceImpl.listener.supportedWalletSuccess(
                        this@PushProvisioningInterfaceImpl, response
                    )
                }

                override fun supportedWalletFailure(error: VPError) {
                    this@PushProvisioningInterfaceImpl.listener.supportedWalletFailure(
                        this@PushProvisioningInterfaceImpl, error
                    )
                }

                override fun onSdkCrashed() {
                    supportedWalletFailure(SdkErrors.createSdkInternalError())
                }
            }))
    }

    /**
     * Passes provisioning outcomes to the constructor listener. A crash goes straight to
     * cardProvisioningFailure with an SDK internal error.
     */
    override fun startCardProvisioning(context: Context, request: VPCardProvisioningRequest) {
        gateway.submit(CardProvisioningJob(request, object : CardProvisioningListener {
            override fun cardProvisioningSuccess(response: VPCardProvisioningResponse) {
                this@PushProvisioningInterfaceImpl.listener.cardProvisioningSuccess(
                    this@PushProvisioningInterfaceImpl, response
                )
            }

            override fun cardProvisioningFailure(error: VPError) {
                this@PushProvisioningInterfaceImpl.listener.cardProvisioningFailure(
                    this@PushProvisioningInterfaceImpl, error
                )
            }

            override fun onSdkCrashed() {
                listener.cardProvisioningFailure(
                    this@PushProvisioningInterfaceImpl, SdkErrors.createSdkInternalError()
                )
            }
        }))
    }

    /**
     * Submits the wallet code with a listener whose crash handler does nothing, so a crash here
     * produces no callback to any listener.
     */
    override fun setupWallet(walletCode: VPSupportedWalletCode) {
        gateway.submit(SupportedWalletCodeJob(walletCode, SdkCrashNoOpListener()))
    }

    /**
     * Results go to the listener passed in here, not to the constructor listener.
     */
    override fun getTokenDetails(
        request: VPTokenDetailsRequest,
        tokenDetailsListener: VPTokenDetailsListener
    ) {
        // With a test scenario set, the caller's listener is wrapped using the scenario and the
        // request's wallet code; otherwise it is used as is. This local name shadows the class
        // property, so every callback below goes to it.
        val listener = testScenario?.let {
            TokenDetailsListenerWrapper.create(it, tokenDetailsListener, request.walletCode)
        } ?: tokenDetailsListener

        gateway.submit(
                TokenDetailsJob(
                        request,
                        object : TokenDetailsListener {
                override fun getTokenDetailsSuccess(response: VPTokenDetailsResponse) {
                    listener.getTokenDetailsSuccess(
                        this@PushProvisioningInterfaceImpl,
                        response
                    )
                }

                override fun getTokenDetailsFailure(error: VPError) {
                    listener.getTokenDetailsFailure(
                        this@PushProvisioningInterfaceImpl, error
                    )
                }

                override fun onSdkCrashed() {
                    listener.getTokenDetailsFailure(
                        this@PushProvisioningInterfaceImpl, SdkErrors.createSdkInternalError()
                    )
                }
            }
        ))
    }

    /**
     * Works like getTokenDetails, but the wrapper takes its wallet code from ProvisioningState
     * instead of from the request.
     */
    override fun updateTokenStatus(
        request: VPUpdateTokenStatusRequest,
        updateTokenStatusListener: VPUpdateTokenStatusListener
    ) {

        // ProvisioningState.walletCode is shared state that configure resets to null. The wrapper
        // therefore receives whatever value was last assigned there, which may be null.
        val listener = testScenario?.let {
            UpdateTokenStatusListenerWrapper.create(
                it, updateTokenStatusListener, ProvisioningState.walletCode
            )
        } ?: updateTokenStatusListener

        // The success callback carries no response object, so only this instance is passed on.
        gateway.submit(TokenStatusJob(request, object : UpdateTokenStatusListener {
            override fun updateTokenStatusSuccess() {
                listener.updateTokenStatusSuccess(this@PushProvisioningInterfaceImpl)
            }

            override fun updateTokenStatusFailure(error: VPError) {
                listener.updateTokenStatusFailure(this@PushProvisioningInterfaceImpl, error)
            }

            override fun onSdkCrashed() {
                listener.updateTokenStatusFailure(
                    this@PushProvisioningInterfaceImpl, SdkErrors.createSdkInternalError()
                )
            }
        }))
    }

    /**
     * The job reports through ActivateTokenListener, and its activateToken callbacks are mapped
     * onto the caller's verifyWallet success and failure methods. No test-scenario wrapping is
     * applied here, and a crash becomes verifyWalletFailure with an SDK internal error.
     */
    override fun verifyWallet(
        request: VPVerifyWalletRequest,
        verifyWalletListener: VPVerifyWalletListener
    ) {
        gateway.submit(VerifyWalletJob(request, object : ActivateTokenListener {
            override fun activateTokenSuccess(response: VPVerifyWalletResponse) {
                verifyWalletListener.verifyWalletSuccess(
                    this@PushProvisioningInterfaceImpl, response
                )
            }

            override fun activateTokenFailure(error: VPError) {
                verifyWalletListener.verifyWalletFailure(this@PushProvisioningInterfaceImpl, error)
            }

            override fun onSdkCrashed() {
                verifyWalletListener.verifyWalletFailure(
                    this@PushProvisioningInterfaceImpl, SdkErrors.createSdkInternalError()
                )
            }
        }))
    }
}
