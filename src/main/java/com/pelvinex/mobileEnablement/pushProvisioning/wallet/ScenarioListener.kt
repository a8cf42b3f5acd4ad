/*
 * Defines the base listener that sits between the push-provisioning SDK and the app's own
 * listener, and a factory that chooses which scenario listener to place there. By default each of
 * the six callbacks goes straight to the delegate with the same arguments. Scenario subclasses
 * override chosen callbacks to change or replace what the delegate receives. createListener is the
 * entry point: given a test scenario, it builds the matching handler around the app listener;
 * given null, it returns a plain forwarding wrapper.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.log.StringDecoder

/**
 * Forwards every callback to the wrapped listener; subclasses override callbacks
 * to simulate a test scenario.
 */
open class ScenarioListener(
    val delegate: VisaPushProvisioningListener,
    val walletCode: VPSupportedWalletCode = VPSupportedWalletCode.GooglePayPushProvision
) : VisaPushProvisioningListener{

    /**
     * A subclass that overrides a callback without calling super must call the delegate itself, as
     * EmptyAppIdListener and IncorrectAppIdListener do, or the app listener receives nothing for
     * that event.
     */
    override fun initializationSuccess(
        provisioning: VisaPushProvisioningInterface,
        response: VPInitResponse
    ) {
        delegate.initializationSuccess(provisioning, response)
    }

    /**
     * Errors pass through with their code and description untouched unless a subclass replaces
     * them.
     */
    override fun initializationFailure(
        provisioning: VisaPushProvisioningInterface,
        error: VPError
    ) {
        delegate.initializationFailure(provisioning, error)
    }

    override fun cardProvisioningSuccess(
        provisioning: VisaPushProvisioningInterface,
        response: VPCardProvisioningResponse
    ) {
        delegate.cardProvisioningSuccess(provisioning, response)
    }

    override fun cardProvisioningFailure(
        provisioning: VisaPushProvisioningInterface,
        error: VPError
    ) {
        delegate.cardProvisioningFailure(provisioning, error)
    }

    /**
     * Supported-wallet results and failures also reach the delegate unchanged, in the order the
     * SDK calls them.
     */
    override fun supportedWalletSuccess(
        provisioning: VisaPushProvisioningInterface,
        response: VPSupportedWalletResponse
    ) {
        delegate.supportedWalletSuccess(provisioning, response)
    }

    override fun supportedWalletFailure(
        provisioning: VisaPushProvisioningInterface,
        error: VPError
    ) {
        delegate.supportedWalletFailure(provisioning, error)
    }

    /**
     * Because the companion is named, the factory can be reached as
     * ScenarioListener.createListener or as ScenarioListener.ListenerFactory.createListener.
     */
    companion object ListenerFactory {
        /**
         * Wraps [listener] in the listener that simulates [scenario];
         * without a scenario the listener is only wrapped for plain forwarding.
         */
        fun createListener(
            scenario: VPTestScenario?,
            listener: VisaPushProvisioningListener
        ): VisaPushProvisioningListener {
            // The line is printed only when a scenario is given; the null path builds its
            // forwarding wrapper without logging.
            return if (scenario != null) {
                StringDecoder.printLine("[TestScenario: $scenario] is initialized")
                // Most wallet scenarios reuse one handler class per behavior and differ only in
                // the wallet code they pass. For example, GooglePayNotSetupForBin and
                // SamsungPayNotSetupForBin both build SupportedWalletHandler, the second with
                // SamsungPayPushProvision.
                when (scenario) {
                    // Google Pay cases either pass GooglePayPushProvision explicitly or omit the
                    // wallet code entirely.
                    VPTestScenario.GooglePayCardAlreadyProvisioned -> AlreadyProvisionedHandler(
                        listener,
                        VPSupportedWalletCode.GooglePayPushProvision
                    )

                    VPTestScenario.GooglePayNotSetupForBin -> SupportedWalletHandler(listener)
                    VPTestScenario.GooglePayCardNotSupported -> TestScenarioInfo(listener)
                    VPTestScenario.GooglePayNotSetupOnDevice -> SupportedWalletResponder(listener)
                    VPTestScenario.GooglePayCardProvisioningFailed -> CardProvisioningFailedHandler(
                        listener
                    )

                    VPTestScenario.GooglePayCardProvisioningSuccess -> TestScenarioWalletHandler(
                        listener
                    )

                    VPTestScenario.SamsungPayNotSetupForBin -> SupportedWalletHandler(
                        listener, VPSupportedWalletCode.SamsungPayPushProvision
                    )

                    VPTestScenario.SamsungPayNotSetupOnDevice -> SupportedWalletResponder(
                        listener, VPSupportedWalletCode.SamsungPayPushProvision
                    )

                    VPTestScenario.SamsungPayCardNotSupported -> TestScenarioInfo(
                        listener, VPSupportedWalletCode.SamsungPayPushProvision
                    )

                    VPTestScenario.SamsungPayCardAlreadyProvisioned -> AlreadyProvisionedHandler(
                        listener, VPSupportedWalletCode.SamsungPayPushProvision
                    )

                    VPTestScenario.SamsungPayCardProvisioningFailed -> CardProvisioningFailedHandler(
                        listener, VPSupportedWalletCode.SamsungPayPushProvision
                    )

                    VPTestScenario.SamsungPayCardProvisioningSuccess -> TestScenarioWalletHandler(
                        listener,
                        VPSupportedWalletCode.SamsungPayPushProvision
                    )

                    // Click to Pay cases reuse the same handler classes with VCEHPushProvision.
                    VPTestScenario.ClickToPayAlreadyProvisioned -> AlreadyProvisionedHandler(
                        listener,
                        VPSupportedWalletCode.VCEHPushProvision
                    )

                    VPTestScenario.ClickToPayProvisioningSuccess -> TestScenarioWalletHandler(
                        listener,
                        VPSupportedWalletCode.VCEHPushProvision
                    )

                    VPTestScenario.ClickToPayProvisioningFailed -> CardProvisioningFailedHandler(
                        listener,
                        VPSupportedWalletCode.VCEHPushProvision
                    )

                    // The three session-expired provisioning scenarios share WalletStatusReporter
                    // and differ only in the wallet code.
                    VPTestScenario.GooglePayProvisioningFailedWithSessionExpired ->
                        WalletStatusReporter(listener)

                    VPTestScenario.SamsungPayProvisioningFailedWithSessionExpired ->
                        WalletStatusReporter(listener, VPSupportedWalletCode.SamsungPayPushProvision)

                    VPTestScenario.ClickToPayProvisioningFailedWithSessionExpired ->
                        WalletStatusReporter(listener, VPSupportedWalletCode.VCEHPushProvision)

                    VPTestScenario.ClickToPayProvisioningInconclusiveError -> WalletProvisioningCallback(
                        listener, VPSupportedWalletCode.VCEHPushProvision
                    )

                    // EmptyAppId and IncorrectAppId take no wallet code, and their log text names
                    // both Google Pay and Samsung Pay.
                    VPTestScenario.EmptyAppId -> EmptyAppIdListener(listener)
                    VPTestScenario.IncorrectAppId -> IncorrectAppIdListener(listener)
                    // GetWalletsSuccess builds WalletsAvailableHandler without a provision status,
                    // unlike the token group below.
                    VPTestScenario.GetWalletsSuccess -> WalletsAvailableHandler(listener)
                    VPTestScenario.GetWalletsFailedWithSessionExpired -> SessionExpiredWalletHandler(listener)
                    // Nine token-details and token-status scenarios, successes and failures alike,
                    // map to the same WalletsAvailableHandler with
                    // VPProvisionStatus.AlreadyProvisioned, so this factory does not tell them
                    // apart.
                    VPTestScenario.GetTokenDetailsSuccessful,
                    VPTestScenario.GetTokenDetailsSuccessfulWithSuspendStatus,
                    VPTestScenario.GetTokenDetailsFailedWithFeatureNotFound,
                    VPTestScenario.GetTokenDetailsFailedWithUnsupportedWallet,
                    VPTestScenario.GetTokenDetailsFailedWithTLCMTokenNotFound,
                    VPTestScenario.GetTokenDetailsFailedWithTLCMDetailsNotFoundInPaySdk,
                    VPTestScenario.UpdateTokenStatusSuccessful,
                    VPTestScenario.UpdateTokenStatusFailedWithInvalidOperationReason,
                    VPTestScenario.UpdateTokenStatusFailedWithTokenAlreadyExists -> WalletsAvailableHandler(
                        listener, VPProvisionStatus.AlreadyProvisioned
                    )
                    // Any scenario not listed, including ones added to VPTestScenario later, falls
                    // to the else branch and gets only plain forwarding, even though the line
                    // printed above still reports it as initialized.
                    VPTestScenario.ClickToPayCardProvisionFailedSessionTimeout -> ClickToPayListener(
                        listener
                    )

                    else -> ScenarioListener(listener)
                }
            } else {
                // With no scenario, the listener is wrapped for plain forwarding, so the result
                // behaves like the app's own listener.
                ScenarioListener(listener)
            }
        }
    }
}
