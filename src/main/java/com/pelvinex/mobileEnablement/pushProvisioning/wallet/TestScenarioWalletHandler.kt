package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPReason
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.CharBuffer2
import com.pelvinex.mobileEnablement.pushProvisioning.log.StringDecoder as Logger

import java.lang.reflect.Method

/**
 * <p>
 * Class to go from SupportedWalletSuccess to a defined scenario status
 */
class TestScenarioWalletHandler (delegate:VisaPushProvisioningListener, walletCode:VPSupportedWalletCode = VPSupportedWalletCode.GooglePayPushProvision) : ScenarioListener(delegate, walletCode) {
    private val scenarioTag :String
    private val walletName:String

    init {
        val testScenarioDesc = when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> VPTestScenario.GooglePayCardProvisioningSuccess.name
            VPSupportedWalletCode.SamsungPayPushProvision -> VPTestScenario.SamsungPayCardProvisioningSuccess.name
            VPSupportedWalletCode.VCEHPushProvision -> VPTestScenario.ClickToPayProvisioningSuccess.name
            else -> decrypt("", 35)
        }
        scenarioTag = "TestScenario: " + testScenarioDesc
        walletName = describeWalletCode(walletCode)
    }

    /**
     * Intercept a successful status response and alter it to indicate a test scenario
     *
     * @param thisInterface VisaPushProvisioningInterface under test
     * @param supportedWalletSuccess this set of status that will be altered
     */
    override fun supportedWalletSuccess(thisInterface: VisaPushProvisioningInterface, supportedWalletSuccess: VPSupportedWalletResponse) {
        var needSuccess = true
        // if the desired wallet is in the list and not ready to provision, report it as NotAvailable and do not report a ready entry
        for (wallet in supportedWalletSuccess.wallets) {
            if (wallet.status != VPProvisionStatus.ReadyToProvision) {
                if (wallet.code == walletCode) {
                    val wCode = describeWalletCode(wallet.code)
                    Logger.printLine(
                        scenarioTag + "getSupportedWallets: replaced success " + wCode + " " +
                            wallet.status.name +
                            " with success " + wCode + " " +
                            VPProvisionStatus.ReadyToProvision.name)

                    reportUnavailableWallet(thisInterface, getWalletLabel(walletCode))
                    needSuccess = false
                }
            }
        }
        if (needSuccess) {
            Logger.printLine(scenarioTag + "getSupportedWallets: replaced success " + walletName + " null with success " + walletName + " " + VPProvisionStatus.ReadyToProvision)
            reportReadyWallet(thisInterface, getWalletLabel(walletCode))
        }
    }

    /**
     * Intercept a failure status response and alter it to indicate a test scenario
     *
     * @param thisInterface VisaPushProvisioningInterface under test
     * @param supportedWalletFailure this set of status that will be altered
     *
     * For ReadyToProvision test, just report success
     */
    override fun supportedWalletFailure(thisInterface: VisaPushProvisioningInterface, supportedWalletFailure: VPError) {
        Logger.printLine(scenarioTag + "getSupportedWallets: replaced error " + walletName + " " + supportedWalletFailure.code + " " + supportedWalletFailure.description + " with success " + walletName + " " + VPProvisionStatus.ReadyToProvision.name)
        reportReadyWallet(thisInterface, getWalletLabel(walletCode))
    }

    /**
     * Intercept a successful status response and alter it to indicate a test scenario
     *
     * @param thisInterface VisaPushProvisioningInterface under test
     * @param cardProvisioningSuccess this set of status that will be altered
     *
     * Reports success with AlreadyProvisioned
     */
    override fun cardProvisioningSuccess(thisInterface: VisaPushProvisioningInterface, cardProvisioningSuccess: VPCardProvisioningResponse) {
        Logger.printLine("TestScenario:  " + walletName + " startCardProvisioning:   with success  " + VPProvisionStatus.AlreadyProvisioned)
        delegate.cardProvisioningSuccess(thisInterface, VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned))
    }

    /**
     * Intercept a failure status response and alter it to indicate a test scenario
     *
     * @param thisInterface VisaPushProvisioningInterface under test
     * @param cardProvisioningFailure this set of status that will be altered
     *
     * Reports success with AlreadyProvisioned
     */
    override fun cardProvisioningFailure(thisInterface: VisaPushProvisioningInterface, cardProvisioningFailure: VPError) {
        Logger.printLine(
            scenarioTag + "startCardProvisioning: replaced error " +
            walletName + " " +
            cardProvisioningFailure.code + " " +
            cardProvisioningFailure.description +
            " with success " + walletName + " " +
            VPProvisionStatus.AlreadyProvisioned)
        delegate.cardProvisioningSuccess(thisInterface, VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned))
    }


    /////////////////////////////////////////////////////////////////////
    // Helper methods
    /////////////////////////////////////////////////////////////////////

    /**
     * Helper method to create and report full list of wallet with one as ReadyToProvision
     */
    private fun reportReadyWallet(thisInterface: VisaPushProvisioningInterface, walletLabel:String) {
        // now add our VPProvisionStatus.ReadyToProvision entry to list and report success
        val wallets = ArrayList<VPSupportedWallet>()
        val reason = VPReason(decrypt("", 6))
        wallets.add(VPSupportedWallet(walletCode, VPProvisionStatus.ReadyToProvision, walletLabel, reason, decrypt("", 8)))
        delegate.supportedWalletSuccess(thisInterface, VPSupportedWalletResponse(wallets))
    }

    /**
     * Helper method to create and report supported wallets with one as VPProvisionStatus.NotAvailable
     */
    private fun reportUnavailableWallet(thisInterface: VisaPushProvisioningInterface, walletLabel:String) {
        // now add our VPProvisionStatus.NotAvailable entry to list and report success
        val wallets = ArrayList<VPSupportedWallet>()
        val reason = VPReason(decrypt("", 6))
        wallets.add(VPSupportedWallet(walletCode, VPProvisionStatus.NotAvailable, walletLabel, reason, decrypt("", 8)))
        delegate.supportedWalletSuccess(thisInterface, VPSupportedWalletResponse(wallets))
    }

    private fun describeWalletCode(aWallet: VPSupportedWalletCode): String {
        if (aWallet == VPSupportedWalletCode.GooglePayPushProvision) {
            return decrypt("", 10)
        } else if (aWallet == VPSupportedWalletCode.SamsungPayPushProvision) {
            return decrypt("", 11)
        } else if (aWallet == VPSupportedWalletCode.VCEHPushProvision) {
            return decrypt("", 12)
        }
        throw NoWhenBranchMatchedException()
    }

    private fun getWalletLabel(aWallet: VPSupportedWalletCode) : String {
        return when (aWallet) {
            VPSupportedWalletCode.GooglePayPushProvision -> decrypt("", 6)
            VPSupportedWalletCode.SamsungPayPushProvision -> decrypt("", 7)
            VPSupportedWalletCode.VCEHPushProvision -> decrypt("", 12)
        }
    }

    companion object {
        private val key0 = '\u5105'
        private val key1 = '\uafd6'
        private val key2 = '\u87c3'
        private val key3 = '\u19e8'

        /**
         * Decrypts a string stored as pairs of chars, running 16 rounds on each pair,
         * and returns the first [length] chars
         */
        private fun decrypt(encoded: String, length: Int): String {
            val input = encoded.toCharArray()
            val state = CharBuffer2()
            val output = CharArray(input.size)
            state.index = 0
            val block = CharArray(2)
            while (state.index < input.size) {
                var position = state.index
                block[0] = input[position]
                position++
                block[1] = input[position]
                var sum = 58224
                repeat(16) {
                    val right = block[1]
                    val left = block[0]
                    val leftMix = (left.code + sum) xor ((left.code shl 4) + (key0.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    val newRight = try {
                        val args = arrayOf<Any?>(right.code, leftMix, leftShift, key1.code)
                        var method = ReflectionCache.cache[-1332471874]
                        if (method == null) {
                            val roundClass = ReflectionCache.loadClass(0, 41506.toChar(), 50) as Class<*>
                            method = roundClass.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.cache[-1332471874] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[1] = newRight
                    val oldLeft = block[0]
                    val rightMix = (newRight.code + sum) xor ((newRight.code shl 4) + (key2.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val rightShift = newRight.code ushr 5
                    val newLeft = try {
                        val args = arrayOf<Any?>(oldLeft.code, rightMix, rightShift, key3.code)
                        var method = ReflectionCache.cache[-1332471874]
                        if (method == null) {
                            val roundClass = ReflectionCache.loadClass(0, 41506.toChar(), 50) as Class<*>
                            method = roundClass.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.cache[-1332471874] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                }
                val outPosition = state.index
                output[outPosition] = block[0]
                output[outPosition + 1] = block[1]
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = ReflectionCache.cache[-592173855]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(0, 41506.toChar(), 50) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.cache[-592173855] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(output, 0, length).intern()
        }
    }
}
