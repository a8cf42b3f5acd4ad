/*
 * Checks the scenario listener that sits between the wallet calls and the host. With a test
 * scenario set it replaces the answer that scenario covers, and with none it passes the answer
 * through. The interface argument is a proxy whose every method returns null, so only the
 * listener's logic runs. The core is configured first with an empty app id.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import com.pelvinex.mobileEnablement.inAppCore.VisaInAppConfig
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCore
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppEnvironment
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WalletScenarioTest {
    /**
     * A dynamic proxy implementing the interface; each call on it returns null, and it serves only
     * as the first argument the listener passes on.
     */
    private val push = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VisaPushProvisioningInterface::class.java)) { _, _, _ -> null } as VisaPushProvisioningInterface
    /**
     * A plain list is enough here, since every callback runs on the test thread.
     */
    private val heard = mutableListOf<String>()
    /**
     * Host listener recording one tag per callback, failures with their error type.
     */
    private val host = object : VisaPushProvisioningListener {
        override fun initializationSuccess(pushProvisioningInterface: VisaPushProvisioningInterface, response: VPInitResponse) { heard += "init" }
        override fun initializationFailure(pushProvisioningInterface: VisaPushProvisioningInterface, error: VPError) { heard += "init failed: ${error.type}" }
        override fun supportedWalletSuccess(pushProvisioningInterface: VisaPushProvisioningInterface, response: VPSupportedWalletResponse) { heard += "wallets" }
        override fun supportedWalletFailure(pushProvisioningInterface: VisaPushProvisioningInterface, error: VPError) { heard += "wallets failed: ${error.type}" }
        override fun cardProvisioningSuccess(pushProvisioningInterface: VisaPushProvisioningInterface, response: VPCardProvisioningResponse) { heard += "card" }
        override fun cardProvisioningFailure(pushProvisioningInterface: VisaPushProvisioningInterface, error: VPError) { heard += "card failed: ${error.type}" }
    }
    /**
     * A one-wallet success answer: Google Pay, ReadyToProvision.
     */
    private val wallets = VPSupportedWalletResponse(listOf(VPSupportedWallet(VPSupportedWalletCode.GooglePayPushProvision, VPProvisionStatus.ReadyToProvision, "wallet", category = "c")))

    @Test
    fun aWalletScenarioReplacesTheAnswerItTestsAndNoScenarioForwardsIt() {
        // The core is configured before any scenario listener is created.
        VisaInAppCore.configure(RuntimeEnvironment.getApplication(), VisaInAppConfig(VisaInAppEnvironment.Sandbox, ""))
        // GooglePayNotSetupForBin turns this successful wallet answer into a failure of type
        // NoWallets.
        ScenarioListener.createListener(VPTestScenario.GooglePayNotSetupForBin, host).supportedWalletSuccess(push, wallets)
        // A null scenario forwards the same success unchanged, giving the plain wallets tag.
        ScenarioListener.createListener(null, host).supportedWalletSuccess(push, wallets)
        // Order checks that the scenario answer came first and the forwarded one second.
        assertEquals(listOf("wallets failed: NoWallets", "wallets"), heard)
    }
}
