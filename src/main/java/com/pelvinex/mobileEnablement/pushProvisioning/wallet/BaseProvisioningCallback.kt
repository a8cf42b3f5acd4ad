/*
 * Intercepts wallet-query and card-provisioning callbacks for one configured wallet code and
 * forwards altered results to the delegate held by ScenarioListener. Every wallet query, whether
 * it succeeded or failed, is answered through notifyWalletsReady. That answer holds one
 * ReadyToProvision entry for the three handled codes and is empty for any other code. Every
 * provisioning outcome is turned into a failure: WalletProvisioningError for VCEHPushProvision and
 * UnknownErrorOccured for every other code. Each replacement for the handled codes is logged
 * through StringDecoder.printLine with the subclass's logPrefix. The text fields of the synthetic
 * wallet come from the companion's decodeString, whose helpers are resolved reflectively and
 * cached in ReflectionCache.methodCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPReason
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.decode.DecodeState6
import com.pelvinex.mobileEnablement.pushProvisioning.log.StringDecoder

import java.lang.reflect.Method

/**
 * Subclasses only supply logPrefix; the methods below use delegate and walletCode as members
 * inherited from ScenarioListener, not as the raw constructor parameters.
 */
abstract class BaseProvisioningCallback(delegate: VisaPushProvisioningListener, walletCode: VPSupportedWalletCode): ScenarioListener(delegate, walletCode) {
    override fun supportedWalletSuccess(
        sender: VisaPushProvisioningInterface,
        success: VPSupportedWalletResponse
    ) {
        // A linear search keeps the first wallet whose code equals walletCode; it stays null when
        // the response has no such entry, and then nothing is logged.
        var wallet: VPSupportedWallet? = null
        for (item in success.wallets) {
            if (item.code == walletCode) {
                wallet = item
                break
            }
        }
        // Only a found wallet whose status is not already ReadyToProvision is logged as replaced;
        // the log is this branch's only effect, because the delegate receives the synthetic list
        // in every case.
        if (wallet != null && wallet.status != VPProvisionStatus.ReadyToProvision) {
            when (walletCode) {
                VPSupportedWalletCode.GooglePayPushProvision -> {
                    StringDecoder.printLine(logPrefix + "getSupportedWallets: replaced success GOOGLE PAY ${wallet.status.name} with success GOOGLE PAY ${VPProvisionStatus.ReadyToProvision.name}")
                }
                VPSupportedWalletCode.VCEHPushProvision -> {
                    StringDecoder.printLine(logPrefix + "getSupportedWallets: replaced success Click to Pay ${wallet.status.name} with success Click to Pay ${VPProvisionStatus.ReadyToProvision.name}")
                }
                VPSupportedWalletCode.SamsungPayPushProvision -> {
                    StringDecoder.printLine(logPrefix + "getSupportedWallets: replaced success SAMSUNG PAY ${wallet.status.name} with success SAMSUNG PAY ${VPProvisionStatus.ReadyToProvision.name}")
                }
                else -> {}
            }
        }

        // The received response is dropped here: the delegate gets the list built by
        // notifyWalletsReady, never success.wallets.
        notifyWalletsReady(sender)
    }

    override fun supportedWalletFailure(sender: VisaPushProvisioningInterface, error: VPError) {
        // Any error is converted into a ready answer; only the three listed codes get a log line,
        // and other codes fall through silently.
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> {
                StringDecoder.printLine(logPrefix + "getSupportedWallets: replaced error GOOGLE PAY ${error.code} ${error.description} with success GOOGLE PAY ${VPProvisionStatus.ReadyToProvision.name}")
            }
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                StringDecoder.printLine(logPrefix + "getSupportedWallets: replaced error SAMSUNG PAY ${error.code} ${error.description} with success SAMSUNG PAY ${VPProvisionStatus.ReadyToProvision.name}")
            }
            VPSupportedWalletCode.VCEHPushProvision -> {
                StringDecoder.printLine(logPrefix + "getSupportedWallets: replaced error Click to Pay ${error.code} ${error.description} with success Click to Pay ${VPProvisionStatus.ReadyToProvision.name}")
            }
            else -> {}
        }

        // Same outcome as the success path, so the delegate cannot tell a failed wallet query from
        // a successful one.
        notifyWalletsReady(sender)
    }

    override fun cardProvisioningSuccess(
        sender: VisaPushProvisioningInterface,
        success: VPCardProvisioningResponse
    ) {
        // A real provisioning success is always reported to the delegate as a failure; which error
        // it becomes depends on the branch taken.
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> {
                val errorType = VPErrorType.UnknownErrorOccured
                StringDecoder.printLine(logPrefix + "startCardProvisioning: replaced success GOOGLE PAY with error GOOGLE PAY ${errorType.code} ${errorType.description}")
            }
            VPSupportedWalletCode.VCEHPushProvision -> {
                val errorType = VPErrorType.UnknownErrorOccured
                StringDecoder.printLine(logPrefix + "startCardProvisioning: replaced success Click to Pay with error Click to Pay ${errorType.code} ${errorType.description}")

                // VCEHPushProvision reports WalletProvisioningError and returns early, so the
                // UnknownErrorOccured report at the end is skipped for this code only.
                notifyWalletFailure(sender)
                return
            }
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                val errorType = VPErrorType.UnknownErrorOccured
                StringDecoder.printLine(logPrefix + "startCardProvisioning: replaced success SAMSUNG PAY with error SAMSUNG PAY ${errorType.code} ${errorType.description}")

            }
            else -> {}
        }

        // Reached for every code except VCEHPushProvision, including codes that matched no branch
        // and wrote no log.
        notifyUnknownFailure(sender)
    }

    /**
     * Uses the same code-to-error mapping as cardProvisioningSuccess; the incoming error's code
     * and description survive only in the log line.
     */
    override fun cardProvisioningFailure(sender: VisaPushProvisioningInterface, error: VPError) {
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> {
                val errorType = VPErrorType.UnknownErrorOccured
                StringDecoder.printLine(logPrefix + "startCardProvisioning: replaced error GOOGLE PAY${error.code} ${error.description} with error GOOGLE PAY ${errorType.code} ${errorType.description}")
            }
            VPSupportedWalletCode.VCEHPushProvision -> {
                val errorType = VPErrorType.UnknownErrorOccured
                StringDecoder.printLine(logPrefix + "startCardProvisioning: replaced error Click to Pay${error.code} ${error.description} with error Click to Pay ${errorType.code} ${errorType.description}")

                // Early return keeps the delegate from receiving a second failure callback from
                // notifyUnknownFailure.
                notifyWalletFailure(sender)
                return
            }
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                val errorType = VPErrorType.UnknownErrorOccured
                StringDecoder.printLine(logPrefix + "startCardProvisioning: replaced error SAMSUNG PAY${error.code} ${error.description} with error SAMSUNG PAY ${errorType.code} ${errorType.description}")

            }
            else -> {}
        }

        // The original VPError is never forwarded; the delegate always gets a freshly built error
        // instead.
        notifyUnknownFailure(sender)
    }

    // Reports the configured wallet as ready to provision, regardless of the real result.
    private fun notifyWalletsReady(sender: VisaPushProvisioningInterface) {
        // The list holds at most one entry; for a code outside the three branches it stays empty
        // and the delegate receives an empty response.
        val wallets = arrayListOf<VPSupportedWallet>()

        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> {
                val statusOut = arrayOfNulls<Any>(1)
                // Each text field is decoded into a one-slot array whose key is a base constant
                // plus the result of a platform call; the cast and intern rely on decodeString
                // having stored a String in slot 0.
                decodeString("", TextUtils.lastIndexOf("", '0') + 55202, statusOut)
                val statusText = (statusOut[0] as String).intern()
                val reasonOut = arrayOfNulls<Any>(1)
                decodeString("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 47111, reasonOut)
                val reason = VPReason((reasonOut[0] as String).intern())
                val detailOut = arrayOfNulls<Any>(1)
                decodeString("", 40993 - (android.os.Process.myPid() shr 22), detailOut)
                val detailText = (detailOut[0] as String).intern()
                // The entry pairs the configured code with ReadyToProvision and the three decoded
                // values in the order they were produced.
                wallets.add(VPSupportedWallet(
                    walletCode,
                    VPProvisionStatus.ReadyToProvision,
                    statusText,
                    reason,
                    detailText
                ))
            }
            // Mirrors the previous branch; the reason and detail keys use the same base constants,
            // while the status key uses a different base.
            VPSupportedWalletCode.VCEHPushProvision -> {
                val statusOut = arrayOfNulls<Any>(1)
                decodeString("", ExpandableListView.getPackedPositionChild(0L) + 13044, statusOut)
                val statusText = (statusOut[0] as String).intern()
                val reasonOut = arrayOfNulls<Any>(1)
                decodeString("", TextUtils.getCapsMode("", 0, 0) + 47111, reasonOut)
                val reason = VPReason((reasonOut[0] as String).intern())
                val detailOut = arrayOfNulls<Any>(1)
                decodeString("", 40993 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0), detailOut)
                val detailText = (detailOut[0] as String).intern()
                wallets.add(VPSupportedWallet(
                    walletCode,
                    VPProvisionStatus.ReadyToProvision,
                    statusText,
                    reason,
                    detailText
                ))
            }
            // Same structure again, with its own status base constant and different platform calls
            // feeding each key.
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                val statusOut = arrayOfNulls<Any>(1)
                decodeString("", TextUtils.indexOf("", '0', 0, 0) + 55838, statusOut)
                val statusText = (statusOut[0] as String).intern()
                val reasonOut = arrayOfNulls<Any>(1)
                decodeString("", 47111 - Color.argb(0, 0, 0, 0), reasonOut)
                val reason = VPReason((reasonOut[0] as String).intern())
                val detailOut = arrayOfNulls<Any>(1)
                decodeString("", 40993 - AudioTrack.getMinVolume().compareTo(0.0f), detailOut)
                val detailText = (detailOut[0] as String).intern()
                wallets.add(VPSupportedWallet(
                    walletCode,
                    VPProvisionStatus.ReadyToProvision,
                    statusText,
                    reason,
                    detailText
                ))
            }
            else -> {}
        }

        // The response wraps only the freshly built list, so a ready status reaches the delegate
        // even when the source reported failure.
        val success = VPSupportedWalletResponse(wallets)
        delegate.supportedWalletSuccess(sender, success)
    }

    /**
     * Builds the error from UnknownErrorOccured's own code and description with an empty final
     * argument, so no detail from the real outcome is passed on.
     */
    private fun notifyUnknownFailure(sender: VisaPushProvisioningInterface) {
        val errorType = VPErrorType.UnknownErrorOccured
        val error = VPError(errorType, errorType.code, errorType.description, "")

        delegate.cardProvisioningFailure(sender, error)
    }

    /**
     * Same construction as notifyUnknownFailure but with WalletProvisioningError; it is used only
     * for VCEHPushProvision.
     */
    private fun notifyWalletFailure(sender: VisaPushProvisioningInterface) {
        val errorType = VPErrorType.WalletProvisioningError
        val error = VPError(errorType, errorType.code, errorType.description, "")

        delegate.cardProvisioningFailure(sender, error)
    }

    /**
     * Prepended to every log line in this class, so each subclass's entries can be told apart.
     */
    abstract val logPrefix: String

    companion object {
        /**
         * Never used alone: it is XORed with a second constant to form the mask applied to each
         * value in the first pass.
         */
        private const val XOR_SEED = -1775206735366842988L

        // Decodes an obfuscated string through reflectively loaded helpers and stores it in out[0].
        private fun decodeString(encoded: String, key: Int, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            val state = DecodeState6()
            // The key is stored on the state object before any helper call; each helper invocation
            // receives this same state for both of its object arguments.
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            // Nothing in either loop increments state.index directly; progress depends on the
            // reflectively invoked advance helper moving it forward.
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val cache: MutableMap<Int, Any> = ReflectionCache.methodCache
                val value: Long
                try {
                    // The helper is looked up in the shared cache under a fixed integer key; only
                    // on a miss is its class loaded through ReflectionCache.loadClass and its
                    // (int, Object, Object) method resolved and stored.
                    var method = cache[2118262480]
                    if (method == null) {
                        val first = 1 - SystemClock.currentThreadTimeMillis().compareTo(-1L)
                        val marker = (Gravity.getAbsoluteGravity(0, 0) + 41506).toChar()
                        val size = SystemClock.currentThreadTimeMillis().compareTo(-1L) + 49
                        method = (ReflectionCache.loadClass(first, marker, size) as Class<*>)
                            .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[2118262480] = method
                    }
                    // The method is invoked statically with the current char code and the state,
                    // and its result is cast to Long.
                    value = (method as Method).invoke(null, chars[index].code, state, state) as Long
                } catch (e: Throwable) {
                    // The invocation exception is unwrapped so callers see the helper's own
                    // exception; a throwable without a cause is rethrown unchanged.
                    throw e.cause ?: e
                }
                // Each helper result is XORed with the combined mask before it is stored in
                // values.
                values[index] = value xor (XOR_SEED xor 0x5f0fa6fe9cebb634L)
                try {
                    // The advance helper is cached under a second key and shared with the second
                    // loop, so at most one reflective lookup happens per process while the cache
                    // keeps it.
                    var advance = cache[-1497967375]
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(
                            TypedValue.complexToFloat(0).compareTo(0.0f),
                            (41505 - TextUtils.indexOf("", '0')).toChar(),
                            AndroidCharacter.getMirror('0').code + 2
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1497967375] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass keeps only the low 16 bits of each stored long, through toInt then
            // toChar, as the output character.
            val result = CharArray(length)
            // The index must be reset because the first pass leaves it at the end of the input.
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                result[index] = values[index].toInt().toChar()
                try {
                    val cache: MutableMap<Int, Any> = ReflectionCache.methodCache
                    var advance = cache[-1497967375]
                    if (advance == null) {
                        // This branch runs only when the first loop never filled the cache, for
                        // example on empty input; its loadClass arguments are computed differently
                        // from the first loop's.
                        advance = (ReflectionCache.loadClass(
                            ViewConfiguration.getDoubleTapTimeout() shr 16,
                            (((android.os.Process.getThreadPriority(0) + 20) shr 6) + 41506).toChar(),
                            TextUtils.indexOf("", '0', 0) + 51
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1497967375] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result is written only after both passes finish, so an exception from any helper
            // leaves out[0] unset and propagates to the caller.
            out[0] = String(result)
        }
    }
}
