/*
 * Turns every supported-wallets result into a NoWallets failure for the wallet code given at
 * construction, as an injected test scenario. The provisioning SDK calls supportedWalletSuccess or
 * supportedWalletFailure; each writes a line through MerchantLogger describing what it replaced,
 * then calls reportNoWallets, which hands the mapped error to the delegate inherited from
 * ScenarioListener. So the delegate never sees a success from this handler. For wallet codes that
 * have no dedicated log text, a message is built by the companion's decode helper and written
 * through Logger instead.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.codec.CharBuffer2
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.log.StringDecoder as MerchantLogger
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Scenario handler for push provisioning wallet operations with scenario injection.
 *
 * <p> Every supported-wallets result, success or failure, is reported to the delegate
 * as a {@link VPErrorType#NoWallets} error for the configured wallet code. </p>
 */
class SupportedWalletHandler(
    listener: VisaPushProvisioningListener,
    walletCode: VPSupportedWalletCode = VPSupportedWalletCode.GooglePayPushProvision,
) : ScenarioListener(listener, walletCode) {
    /**
     * Prefix for every replacement log line, chosen once from walletCode; the when is exhaustive
     * over the three wallet codes, so adding a code to VPSupportedWalletCode requires a branch
     * here.
     */
    private val scenarioLabel =
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> "TestScenario: ${VPTestScenario.GooglePayCardProvisioningFailed.name}"
            VPSupportedWalletCode.SamsungPayPushProvision -> "TestScenario: ${VPTestScenario.SamsungPayCardProvisioningFailed.name}"
            VPSupportedWalletCode.VCEHPushProvision -> "TestScenario: ${VPTestScenario.ClickToPayProvisioningFailed.name}"
        }

    /**
     * The real response is only inspected for logging; whatever it contains, the delegate receives
     * a failure, not a success.
     */
    override fun supportedWalletSuccess(
        provisioning: VisaPushProvisioningInterface,
        response: VPSupportedWalletResponse,
    ) {
        // Becomes true once a wallet matching walletCode with a status other than NotAvailable has
        // been logged, and selects the fallback "null" log text below.
        var mutatedWalletResponse = false

        // Each matching wallet is logged, so two matching entries give two log lines, but the
        // delegate is still called exactly once at the end.
        response.wallets.forEach { wallet ->
            if (wallet.status != VPProvisionStatus.NotAvailable && wallet.code == walletCode) {
                when (wallet.code) {
                    VPSupportedWalletCode.GooglePayPushProvision -> {
                        MerchantLogger.printLine("${scenarioLabel}getSupportedWallets: replaced success GOOGLE PAY ${wallet.status.name} with error GOOGLE PAY ${VPErrorType.NoWallets.code} ${VPErrorType.NoWallets.description}")
                        mutatedWalletResponse = true
                    }

                    VPSupportedWalletCode.SamsungPayPushProvision -> {
                        MerchantLogger.printLine("${scenarioLabel}getSupportedWallets: replaced success SAMSUNG PAY ${wallet.status.name} with error SAMSUNG PAY ${VPErrorType.NoWallets.code} ${VPErrorType.NoWallets.description}")
                        mutatedWalletResponse = true
                    }

                    else -> {
                        // Only reached for VCEHPushProvision, because wallet.code equals
                        // walletCode here; the flag stays false, so the fallback block below also
                        // logs.
                        val decoded = arrayOfNulls<Any>(1)
                        decode("", 52 - ViewConfiguration.getGlobalActionKeyTimeout().sign, decoded)
                        Logger.log((decoded[0] as String).intern())
                    }
                }
            }
        }

        // No matching available wallet was found in the response
        if (!mutatedWalletResponse) {
            // Runs when no wallet matched or was available, for example an empty wallets list; the
            // log shows null in place of a status.
            when (walletCode) {
                VPSupportedWalletCode.GooglePayPushProvision -> {
                    MerchantLogger.printLine("${scenarioLabel}getSupportedWallets: replaced success GOOGLE PAY null with error GOOGLE PAY ${VPErrorType.NoWallets.code} ${VPErrorType.NoWallets.description}")
                }
                VPSupportedWalletCode.SamsungPayPushProvision -> {
                    MerchantLogger.printLine("${scenarioLabel}getSupportedWallets: replaced success SAMSUNG PAY null with error SAMSUNG PAY ${VPErrorType.NoWallets.code} ${VPErrorType.NoWallets.description}")
                }
                else -> {
                    val decoded = arrayOfNulls<Any>(1)
                    decode("", 99 - AndroidCharacter.getMirror('0').code, decoded)
                    Logger.log((decoded[0] as String).intern())
                }
            }
        }

        // Called on every path, after logging, so logging never suppresses the report.
        reportNoWallets(provisioning)
    }

    /**
     * Failures are normalised to NoWallets, so the delegate sees one error type whatever the SDK
     * returned.
     */
    override fun supportedWalletFailure(
        provisioning: VisaPushProvisioningInterface,
        error: VPError,
    ) {
        // An error that already carries the NoWallets code is passed on without a log line; any
        // other code is logged as replaced.
        if (error.code != VPErrorType.NoWallets.code) {
            when (walletCode) {
                VPSupportedWalletCode.GooglePayPushProvision -> {
                    MerchantLogger.printLine("${scenarioLabel}getSupportedWallets: replaced error GOOGLE PAY ${error.code} ${error.description} with error GOOGLE PAY ${VPErrorType.NoWallets.code} ${VPErrorType.NoWallets.description}")
                }

                VPSupportedWalletCode.SamsungPayPushProvision -> {
                    MerchantLogger.printLine("${scenarioLabel}getSupportedWallets: replaced error SAMSUNG PAY ${error.code} ${error.description} with error SAMSUNG PAY ${VPErrorType.NoWallets.code} ${VPErrorType.NoWallets.description}")
                }

                else -> {
                    val decoded = arrayOfNulls<Any>(1)
                    decode("", (ViewConfiguration.getScrollDefaultDelay() shr 16) + 51, decoded)
                    Logger.log((decoded[0] as String).intern())
                }
            }
        }

        reportNoWallets(provisioning)
    }

    /**
     * Single exit to the delegate for both callbacks; the error comes from
     * ErrorMapper.mapNetworkError rather than from the original response or error.
     */
    private fun reportNoWallets(provisioning: VisaPushProvisioningInterface) =
        delegate.supportedWalletFailure(
            provisioning,
            ErrorMapper.mapNetworkError(VPErrorType.NoWallets),
        )

    /**
     * Holds the four round keys and decode, which the log branches above use to build message
     * text.
     */
    private companion object {
        private val key0 = '\u1343'
        private val key1 = '\u1da5'
        private val key2 = '\uf18b'
        private val key3 = '\u8d04'

        /**
         * Decodes an encoded string block-wise, two characters per block over 16 rounds,
         * and stores the first [length] characters in `out[0]`.
         */
        private fun decode(encoded: String, length: Int, out: Array<Any?>) {
            // Characters are processed in pairs, so encoded must have an even length; an odd
            // length makes chars[start + 1] go out of bounds.
            val chars = encoded.toCharArray()
            val state = CharBuffer2()
            val result = CharArray(chars.size)
            state.index = 0
            val block = CharArray(2)
            // The loop ends only if the reflected call at the end of each pass moves state.index
            // forward.
            while (state.index < chars.size) {
                val start = state.index
                block[0] = chars[start]
                block[1] = chars[start + 1]
                // Round counter value, reset for every block and lowered by a fixed step after
                // each of the 16 rounds.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // Left-half mix: adds the running sum to the left character and XORs it with
                    // the left character shifted left by 4 plus a value derived from key0; the
                    // right shift by 5 is passed separately.
                    val leftMix = (left.code + sum) xor ((left.code shl 4) + (key0.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    val newRight: Char
                    try {
                        val args = arrayOf<Any?>(right.code, leftMix, leftShift, key1.code)
                        // The round method is resolved by reflection once and cached in
                        // ReflectionCache.methodCache; both half-rounds read and write the same
                        // cache key, so whichever runs first stores the method the other reuses.
                        var method: Any? = ReflectionCache.methodCache[-1332471874]
                        if (method == null) {
                            val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val roundClass = ReflectionCache.resolveClass(
                                packedGroup.sign,
                                ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 41506).toChar(),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 50,
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = roundClass.getMethod("", intType, intType, intType, intType)
                            ReflectionCache.methodCache[-1332471874] = method
                        }
                        // Invoked as a static method with the old right character, the two mix
                        // values and key1; its Char result becomes the new right half.
                        newRight = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions from the invoked method, so the cause is
                        // rethrown to surface the underlying error; if there is no cause, the
                        // throwable itself is rethrown.
                        throw e.cause ?: e
                    }
                    block[1] = newRight
                    val currentLeft = block[0]
                    // Same mix as for the left half, but built from the freshly updated right
                    // character and key2, so this half-round depends on the one before it.
                    val rightMix = (newRight.code + sum) xor ((newRight.code shl 4) + (key2.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val rightShift = newRight.code ushr 5
                    val newLeft: Char
                    try {
                        val args = arrayOf<Any?>(currentLeft.code, rightMix, rightShift, key3.code)
                        var method: Any? = ReflectionCache.methodCache[-1332471874]
                        if (method == null) {
                            val offsetAfter = TextUtils.getOffsetAfter("", 0)
                            val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val elapsedNanos = SystemClock.elapsedRealtimeNanos()
                            val roundClass = ReflectionCache.resolveClass(
                                offsetAfter,
                                (41505 - packedChild.sign).toChar(),
                                51 - elapsedNanos.sign,
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = roundClass.getMethod("", intType, intType, intType, intType)
                            ReflectionCache.methodCache[-1332471874] = method
                        }
                        newLeft = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    // Order matters: right is updated from left, left from the new right, and only
                    // then does sum change.
                    sum -= 40503
                }
                // The decoded pair is written back at the block's start position before state is
                // advanced, keeping result aligned with the input indices.
                val position = state.index
                result[position] = block[0]
                result[position + 1] = block[1]
                // Advances the state to the next block
                try {
                    val args = arrayOf<Any?>(state, state)
                    // A separate cached method receives the state object twice and is responsible
                    // for advancing state.index to the next block.
                    var method: Any? = ReflectionCache.methodCache[-592173855]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            ViewConfiguration.getTapTimeout() shr 16,
                            (View.resolveSize(0, 0) + 41506).toChar(),
                            50 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-592173855] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length characters are kept, so length must not exceed the decoded
            // character count, or the String constructor throws.
            out[0] = String(result, 0, length)
        }
    }
}
