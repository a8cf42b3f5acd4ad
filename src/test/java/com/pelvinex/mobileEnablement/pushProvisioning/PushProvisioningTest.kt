/*
 * Exercises the push provisioning interface under Robolectric. Each test starts from a configured
 * core and a fresh interface, triggers one call, then polls the main looper until the listener
 * records an answer. Most public calls are expected to end in SdkInternalError or in one specific
 * failure type. Other tests drive parts directly: the wallet code handler, the spinner observer's
 * mapping of results to answers, the Samsung Pay provisioner on a device without it, and how token
 * detail lists are delivered. All answers go into one list, so each assertion checks the whole
 * sequence in arrival order.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

import android.app.Activity
import android.os.Looper
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.ProvisioningState
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.SdkCrashNoOpListener
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.TokenDetailsRequestService
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice.WalletCodeHandler
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppConfig
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCore
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppEnvironment
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode.GooglePayPushProvision
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode.SamsungPayPushProvision
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.TokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.SupportedWalletCodeJob
import com.pelvinex.mobileEnablement.pushProvisioning.samsungPay.SamsungPayFactory
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.ProvisionService
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.state.ObserverHolder
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.TokenDetails
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.TokenDetailsList
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import java.util.Collections
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushProvisioningTest {
    /**
     * Synchronized because it may be written from a thread other than the test thread; JUnit
     * builds a new instance per test, so it starts empty each time.
     */
    private val heard = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Host listener: each callback adds a short tag, failures with their error type, so expected
     * answers read as plain strings.
     */
    private val app = object : VisaPushProvisioningListener {
        override fun initializationSuccess(pushProvisioningInterface: VisaPushProvisioningInterface, response: VPInitResponse) { heard += "init" }
        override fun initializationFailure(pushProvisioningInterface: VisaPushProvisioningInterface, error: VPError) { heard += "init failed: ${error.type}" }
        override fun supportedWalletSuccess(pushProvisioningInterface: VisaPushProvisioningInterface, response: VPSupportedWalletResponse) { heard += "wallets" }
        override fun supportedWalletFailure(pushProvisioningInterface: VisaPushProvisioningInterface, error: VPError) { heard += "wallets failed: ${error.type}" }
        override fun cardProvisioningSuccess(pushProvisioningInterface: VisaPushProvisioningInterface, response: VPCardProvisioningResponse) { heard += "card ${response.walletStatus}" }
        override fun cardProvisioningFailure(pushProvisioningInterface: VisaPushProvisioningInterface, error: VPError) { heard += "card failed: ${error.type}" }
    }
    /**
     * Listener for token detail calls; the last test also feeds it through an adapter.
     */
    private val details = object : VPTokenDetailsListener {
        override fun getTokenDetailsSuccess(visaInterface: VisaPushProvisioningInterface, response: VPTokenDetailsResponse) { heard += "details ${response.tokenStatus}" }
        override fun getTokenDetailsFailure(visaInterface: VisaPushProvisioningInterface, error: VPError) { heard += "details failed: ${error.type}" }
    }
    /**
     * One card model shared by the wallet-setup and Samsung Pay tests.
     */
    private val card = ProvisionModel.CardDetails("payload", "1234", ProvisionModel.CardBrand.VISA)
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var pushProvisioning: VisaPushProvisioningInterface

    @Before
    fun start() {
        // The core is configured with Sandbox and app id app before the interface is created from
        // it.
        VisaInAppCore.configure(context, VisaInAppConfig(VisaInAppEnvironment.Sandbox, "app"))
        pushProvisioning = VisaPushProvisioningInterfaceFactory.createPushProvisioningInterface(app)
    }

    /** Jobs run on the SDK's pool and answer on the main thread. */
    private fun answers(): List<String> {
        // Polls up to 50 rounds 100 ms apart, so about five seconds; each round drains the main
        // looper, where answers are posted, and returns as soon as any answer is in.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (heard.isNotEmpty()) return heard.toList()
            Thread.sleep(100)
        }
        // After the last round the list may still be empty, and the caller's assertion then fails
        // on an empty list.
        return heard.toList()
    }

    @Test
    fun initializeStopsInTheCoreInterfaceAndAnswersWithAnInternalError() {
        // initialize must report only SdkInternalError, with no success tag before it.
        pushProvisioning.initialize()
        assertEquals(listOf("init failed: SdkInternalError"), answers())
    }

    @Test
    fun supportedWalletsStopWhereTheServicesDecodeTheirHeaderNames() {
        // The supported-wallets call must answer with a single SdkInternalError.
        pushProvisioning.getSupportedWallets(VPSupportedWalletRequest("payload"))
        assertEquals(listOf("wallets failed: SdkInternalError"), answers())
    }

    @Test
    fun cardProvisioningWithoutAWalletListStopsAtItsHiddenAnalyticsEvent() {
        // No wallet list was fetched before provisioning, and the expected answer is a single
        // SdkInternalError.
        pushProvisioning.startCardProvisioning(context, VPCardProvisioningRequest(GooglePayPushProvision, "Google Pay"))
        assertEquals(listOf("card failed: SdkInternalError"), answers())
    }

    @Test
    fun setupWalletOpensTheSpinnerWhoseExtrasAreHiddenStrings() {
        // Puts the card into shared state that the handler reads; it is reset to null after the
        // assertion.
        ProvisioningState.cachedWalletModel = card
        assertThrows(ArrayIndexOutOfBoundsException::class.java) {
            // The wallet code handler is called directly for Samsung Pay and must throw
            // ArrayIndexOutOfBoundsException.
            runBlocking { WalletCodeHandler().handleWalletCode(SupportedWalletCodeJob(SamsungPayPushProvision, SdkCrashNoOpListener())) }
        }
        ProvisioningState.cachedWalletModel = null
    }

    @Test
    fun tokenDetailsStopAtTheHiddenProviderKey() {
        // Token details answer on the details listener, not the host listener, and the expected
        // answer is SdkInternalError.
        pushProvisioning.getTokenDetails(VPTokenDetailsRequest(GooglePayPushProvision), details)
        assertEquals(listOf("details failed: SdkInternalError"), answers())
    }

    @Test
    fun tokenStatusNeedsTheTokenLifecycleFeatureThatInitializeRegisters() {
        // initialize is never called in this test, and the expected failure is
        // TLCMFeatureNotSupported.
        pushProvisioning.updateTokenStatus(VPUpdateTokenStatusRequest(GooglePayPushProvision, 1, 1), object : VPUpdateTokenStatusListener {
            override fun updateTokenStatusSuccess(visaInterface: VisaPushProvisioningInterface) { heard += "status" }
            override fun updateTokenStatusFailure(visaInterface: VisaPushProvisioningInterface, error: VPError) { heard += "status failed: ${error.type}" }
        })
        assertEquals(listOf("status failed: TLCMFeatureNotSupported"), answers())
    }

    @Test
    fun onlyAGooglePayWalletCanBeVerified() {
        // Samsung Pay is passed to verifyWallet, and the expected answer is
        // VerificationNotAllowed.
        pushProvisioning.verifyWallet(VPVerifyWalletRequest(context, SamsungPayPushProvision), object : VPVerifyWalletListener {
            override fun verifyWalletSuccess(visaInterface: VisaPushProvisioningInterface, response: VPVerifyWalletResponse) { heard += "verified" }
            override fun verifyWalletFailure(visaInterface: VisaPushProvisioningInterface, error: VPError) { heard += "verify failed: ${error.type}" }
        })
        assertEquals(listOf("verify failed: VerificationNotAllowed"), answers())
    }

    @Test
    fun theSpinnersResultsReachTheAppAsCardProvisioningAnswers() {
        // The spinner observer comes from a shared holder; the !! throws NullPointerException if
        // the holder's reference is empty.
        val spinner = ObserverHolder.getRef().get()!!
        // Each call maps one result to at most one host answer; a cancel gives CancelledByUser.
        spinner.onActivityResult(Activity.RESULT_CANCELED, null, false, false)
        // RESULT_OK with both flags false adds nothing: five calls, four expected answers.
        spinner.onActivityResult(Activity.RESULT_OK, null, false, false)
        // RESULT_OK with the first flag true reports success with walletStatus AlreadyProvisioned.
        spinner.onActivityResult(Activity.RESULT_OK, null, true, false)
        // A NoNetwork error is reported as NetworkFailure even though ApiError is passed in.
        spinner.onVCEHCardProvisionFailure(VPErrorType.ApiError, NetworkError.NoNetwork())
        // A server 500 keeps the passed type, ApiError.
        spinner.onVCEHCardProvisionFailure(VPErrorType.ApiError, NetworkError.Server(500, Headers.Builder().build(), ""))
        // Compared directly with heard, not through answers, so every answer must already be
        // recorded when the calls return.
        assertEquals(listOf("card failed: CancelledByUser", "card AlreadyProvisioned", "card failed: NetworkFailure", "card failed: ApiError"), heard)
    }

    @Test
    fun aDeviceWithoutSamsungPayHasItNotInstalledAndNoCardOnIt() {
        // The provisioner is built straight from a Samsung Pay factory, without the public
        // interface.
        val samsungPay = SamsungPayProvisioner(
            context, card, ProvisionModel.ProvisionCard("service", "issuer"), ProvisionService(SamsungPayFactory.create())
        )
        runBlocking {
            // The Robolectric device has no Samsung Pay, so the expected status is NotInstalled.
            assertEquals(VPProvisionStatus.NotInstalled, samsungPay.requestProvisionResult().provisionStatus)
            // loadProvisioningInfo must return an object, and its last4 must be null since no card
            // is on the device.
            assertNull(samsungPay.loadProvisioningInfo()!!.last4)
        }
    }

    @Test
    fun tokenDetailsTakeTheFirstTokenAndAnEmptyListIsNotFound() {
        // Adapts the internal listener to the public details listener so answers land in heard;
        // crash reports are ignored.
        val listener = object : TokenDetailsListener {
            override fun getTokenDetailsSuccess(response: VPTokenDetailsResponse) = details.getTokenDetailsSuccess(pushProvisioning, response)
            override fun getTokenDetailsFailure(vpError: VPError) = details.getTokenDetailsFailure(pushProvisioning, vpError)
            override fun onSdkCrashed() {}
        }
        val first = TokenDetails("requestor", "Wallet", "ref-1", "DEVICE", "ACTIVE")
        val tokens = TokenDetailsList().apply { add(first); add(TokenDetails("requestor", "Wallet", "ref-2", "DEVICE", "SUSPENDED")) }
        // An empty list is delivered first and must fail with TLCMTokenNotFound.
        TokenDetailsRequestService().deliverTokenDetails(listener, TokenDetailsList())
        // With two tokens only the first, ACTIVE, is reported; the SUSPENDED one is not.
        TokenDetailsRequestService().deliverTokenDetails(listener, tokens)
        assertEquals(listOf("details failed: TLCMTokenNotFound", "details ACTIVE"), heard)
        // The delivered first token is also kept in shared state as walletInfo.
        assertEquals(first, ProvisioningState.walletInfo)
    }
}
