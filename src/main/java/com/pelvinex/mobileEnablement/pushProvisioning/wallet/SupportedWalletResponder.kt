/*
 * Stands in for a supported-wallet lookup in a test scenario: whatever the real lookup reports,
 * the listener's delegate gets a success response with one wallet of the inherited walletCode
 * marked NotInstalled. The constructor picks a log prefix from the wallet code.
 * supportedWalletSuccess and supportedWalletFailure only log what is being discarded, and both
 * then call notifySuccess, which builds the substitute response and passes it to delegate. Fixed
 * strings come from a companion helper that runs each character through methods looked up by
 * reflection and kept in the shared ReflectionCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.DecodeState6
import com.pelvinex.mobileEnablement.pushProvisioning.log.StringDecoder as ScenarioLog
import com.pelvinex.mobileFoundation.dataProvider.Logger

import java.lang.reflect.Method

/**
 * Listener that replaces real getSupportedWallets results, defaulting to the Google Pay code when
 * none is given; the code is handed to ScenarioListener, which the methods below read back as
 * walletCode.
 */
internal class SupportedWalletResponder(listener: VisaPushProvisioningListener,
                                        code :VPSupportedWalletCode = VPSupportedWalletCode.GooglePayPushProvision
): ScenarioListener(listener, code) {

    /**
     * Prefix put before every scenario log line; it names the failed-provisioning test scenario
     * that matches the wallet code.
     */
    private val logPrefix: String

    init {
        // Only the Google Pay and Samsung Pay codes get a readable scenario name; any other code
        // falls through to a fixed string from decodeString.
        logPrefix = if (code == VPSupportedWalletCode.GooglePayPushProvision) {
            "TestScenario: ${
                com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario.GooglePayCardProvisioningFailed.name
            }"
        } else if (code == VPSupportedWalletCode.SamsungPayPushProvision) {
            "TestScenario: ${
                com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario.SamsungPayCardProvisioningFailed.name
            }"
        } else {
            decodeString("", 43117).intern()
        }
    }

    override fun supportedWalletSuccess(
        pushInterface: com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface,
        response: VPSupportedWalletResponse
    ) {
        // Records whether the real response held the requested wallet in an installed-or-better
        // state, which decides which log line is written below.
        var hasRequestedWallet = false
        for (wallet in response.wallets) {
            // Wallets already NotInstalled are skipped, because replacing them with NotInstalled
            // would change nothing; wallets of other codes are ignored entirely.
            if (wallet.status != com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus.NotInstalled && wallet.code == walletCode) {
                when (wallet.code) {
                        com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode.GooglePayPushProvision -> {
                        ScenarioLog.printLine(
                            "${logPrefix}getSupportedWallets: replaced success GOOGLE PAY ${
                                wallet.status.name
                            } with success GOOGLE PAY ${
                                com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus.NotInstalled.name
                            }"
                        )
                        hasRequestedWallet = true
                    }
                    com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode.SamsungPayPushProvision -> {
                        ScenarioLog.printLine(
                            "${logPrefix}getSupportedWallets: replaced success SAMSUNG PAY ${
                                wallet.status.name
                            } with success SAMSUNG PAY ${
                                com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus.NotInstalled.name
                            }"
                        )
                        hasRequestedWallet = true
                    }
                    else -> {
                        // Reached only when walletCode matches neither known wallet; the flag
                        // stays false, so the block after the loop logs again.
                        Logger.log(decodeString("", 60961).intern())
                    }
                }


            }
        }
        // The requested wallet was missing or already NotInstalled, so the log shows null as the
        // value being replaced.
        if (!hasRequestedWallet){
             when (walletCode){
            com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode.GooglePayPushProvision -> {
                ScenarioLog.printLine(
                    "${logPrefix}getSupportedWallets: replaced success GOOGLE PAY null with success GOOGLE PAY ${
                        com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus.NotInstalled.name
                    }"
                )

            }
            com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode.SamsungPayPushProvision -> {
                ScenarioLog.printLine(
                    "${logPrefix}getSupportedWallets: replaced success GOOGLE PAY null with success SAMSUNG PAY ${
                        com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus.NotInstalled.name
                    }"
                )

            }
            else -> {
                Logger.log(decodeString("", 60961).intern())
            }
        }
        }
        // Runs on every path, so the real wallet list never reaches the delegate, whatever was
        // found.
        notifySuccess(pushInterface, walletCode)

    }

    override fun supportedWalletFailure(
        pushInterface: com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface,
        error: com.pelvinex.mobileEnablement.pushProvisioning.VPError
    ) {
        // Every branch ends in notifySuccess, so an error from the real lookup is always turned
        // into a success; the error's code and description survive only in the log text.
        with(walletCode){
            when(this){
                com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode.GooglePayPushProvision -> {ScenarioLog.printLine(
                    "${logPrefix}getSupportedWallets: replaced error GOOGLE PAY ${error.code} ${error.description} with success GOOGLE PAY ${
                        com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus.NotInstalled.name
                    }")
                    notifySuccess(pushInterface, walletCode)}
                com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode.SamsungPayPushProvision -> {
                    ScenarioLog.printLine(
                        "${logPrefix}getSupportedWallets: replaced error SAMSUNG PAY ${error.code} ${error.description} with success SAMSUNG PAY ${
                            com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus.NotInstalled.name
                    }"
                    )
                    notifySuccess(pushInterface, walletCode)
                }
                else -> {
                    Logger.log(decodeString("", 60961).intern())
                    notifySuccess(pushInterface, walletCode)

                }
            }
        }

    }

    /**
     * Builds the one substitute response. Callers always pass walletCode as selectedCode, so the
     * id chosen here matches the code placed in the wallet.
     */
    private fun notifySuccess(
        pushInterface: com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface,
        selectedCode: VPSupportedWalletCode
    ) {
        val output = mutableListOf<VPSupportedWallet>()
        // Only the Google Pay code gets the first id; every other code, Samsung Pay included, gets
        // the second.
        val walletId = if (selectedCode == com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode.GooglePayPushProvision){
            decodeString("", 57329).intern()
        } else{
            decodeString("", 19697).intern()
        }
        output.add(
            VPSupportedWallet(
                walletCode,
                com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus.NotInstalled,
                walletId,
                com.pelvinex.mobileEnablement.pushProvisioning.VPReason(decodeString("", 15349).intern()),
                decodeString("", 64609).intern()
            )
        )
        // Wraps a one-element list, so the delegate sees exactly one wallet, never an empty list
        // or several.
        val response = VPSupportedWalletResponse(output)
        delegate.supportedWalletSuccess(pushInterface, response)
    }

    companion object {
        private const val DECODE_MASK = -1166189281399540095L

        // Each character is transformed by a reflectively resolved routine, then the index is advanced by another.
        private fun decodeString(encoded: String, seed: Int): String {
            // Works in two passes over the same index: the first computes a long value for each
            // character, the second narrows each value to a char.
            val chars = encoded.toCharArray()
            // The state object carries the seed and the current index, and both reflective
            // routines read and change it, so the index moves only through advanceIndex.
            val state = DecodeState6()
            state.seed = seed
            val decoded = LongArray(chars.size)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val value = try {
                    val cache = ReflectionCache.cache
                    // Each method is looked up once under its integer key and stored in the shared
                    // cache, so later calls skip the class and method lookup.
                    var method = cache[2118262480]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(0, 41506.toChar(), 50) as Class<*>)
                            .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[2118262480] = method
                    }
                    (method as Method).invoke(null, chars[index].code, state, state) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps any exception the target throws, so the cause is
                    // rethrown to let callers see the original error; the Throwable itself is
                    // rethrown when there is no cause.
                    throw e.cause ?: e
                }
                // The mask is formed by XORing two fixed longs, and the same mask is applied to
                // every character of every string.
                decoded[index] = value xor (DECODE_MASK xor 0x5f0fa6fe9cebb634L)
                // The loop ends only if this call moves state.index forward; the step size is up
                // to the reflective routine, not a plain increment.
                advanceIndex(state)
            }
            val result = CharArray(chars.size)
            // Reset needed because the first pass left the index at or past the end, and the
            // second pass walks the positions in the same order.
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // toInt().toChar() keeps only the low 16 bits of the long, so any higher bits left
                // after the XOR are dropped.
                result[index] = decoded[index].toInt().toChar()
                advanceIndex(state)
            }
            return String(result)
        }

        /**
         * Moves state.index by calling a second cached reflective method, passing the same state
         * object as both arguments, and unwraps invocation errors the same way decodeString does.
         */
        private fun advanceIndex(state: DecodeState6) {
            try {
                val cache = ReflectionCache.cache
                var method = cache[-1497967375]
                if (method == null) {
                    method = (ReflectionCache.resolveClass(0, 41506.toChar(), 50) as Class<*>)
                        .getMethod("", Any::class.java, Any::class.java)
                    cache[-1497967375] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}
