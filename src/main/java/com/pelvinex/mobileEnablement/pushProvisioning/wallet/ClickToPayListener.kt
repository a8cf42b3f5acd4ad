/*
 * Rewrites push-provisioning callback outcomes for a test scenario before passing them on to the
 * delegate. Both success and failure of a supported-wallet lookup end in notifySupportedWallets,
 * which sends a newly built response in place of the real one. Both success and failure of card
 * provisioning are reported as a WalletProvisioningError through notifyCardProvisioningFailure.
 * When walletCode is not VCEHPushProvision, the methods log a decoded message instead, and the
 * card-provisioning paths then never call the delegate. All decoded text comes from the companion
 * decode, which reads a character table through reflectively resolved, cached methods.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPReason
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.codec.DecodeState
import com.pelvinex.mobileEnablement.pushProvisioning.log.StringDecoder
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method

/**
 * Hands VCEHPushProvision to ScenarioListener as the wallet code; every override below branches on
 * walletCode and treats only that code as the scenario's wallet.
 */
class ClickToPayListener(listener: VisaPushProvisioningListener) : ScenarioListener(listener, VPSupportedWalletCode.VCEHPushProvision) {

    /**
     * Prepended to each printLine message so the log names the scenario that altered the result.
     */
    private val logPrefix = "TestScenario: ${VPTestScenario.ClickToPayCardProvisionFailedSessionTimeout.name}"

    override fun supportedWalletSuccess(vppi: VisaPushProvisioningInterface, response: VPSupportedWalletResponse) {
        // The real response is only inspected for logging here; it is never forwarded, because
        // notifySupportedWallets builds a fresh response.
        for (currentWallet in response.wallets) {
            if (currentWallet.code == walletCode) {
                // Statuses are compared by enum name, so a wallet already ReadyToProvision is
                // silently skipped and the loop continues.
                if (currentWallet.status.name != VPProvisionStatus.ReadyToProvision.name) {
                    when(walletCode) {
                        VPSupportedWalletCode.VCEHPushProvision -> StringDecoder.printLine("${logPrefix}getSupportedWallets: replaced success Click to Pay ${currentWallet.status.name} with success Click to Pay ${VPProvisionStatus.ReadyToProvision.name}")
                        else -> Logger.log(
                            decode(
                                (51474 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                50 - TextUtils.indexOf("", '0'),
                                ViewConfiguration.getDoubleTapTimeout() shr 16
                            ).intern()
                        )
                    }
                    // Stops after logging the first matching wallet that was not ready; later
                    // duplicates with the same code are not examined.
                    break
                }
            }
        }

        // Runs whether or not a matching wallet was found, so the delegate gets the synthetic list
        // even when the real response lacked this wallet.
        notifySupportedWallets(vppi)
    }

    override fun supportedWalletFailure(vppi: VisaPushProvisioningInterface, e: VPError) {
        when(walletCode) {
            // The incoming error is only written to the log; its code and description never reach
            // the delegate.
            VPSupportedWalletCode.VCEHPushProvision -> StringDecoder.printLine("${logPrefix}getSupportedWallets: replaced error Click to Pay ${e.code} ${e.description} with success Click to Pay ${VPProvisionStatus.ReadyToProvision.name}")
            else -> Logger.log(
                decode(
                    ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 51474).toChar(),
                    51 - TextUtils.getOffsetAfter("", 0),
                    Color.alpha(0)
                ).intern()
            )
        }
        // The failure is turned into a success by reporting the same synthetic wallet list as the
        // success path.
        notifySupportedWallets(vppi)
    }

    /**
     * Builds the list the delegate receives; for VCEHPushProvision it holds exactly one wallet,
     * otherwise it stays empty and an empty response is still delivered.
     */
    private fun notifySupportedWallets(vppi: VisaPushProvisioningInterface) {
        val wallets = arrayListOf<VPSupportedWallet>()

        when(walletCode) {
            VPSupportedWalletCode.VCEHPushProvision -> {
                val code = walletCode
                val status = VPProvisionStatus.ReadyToProvision
                // The length of a zero vector is 0, so the sign term below adds nothing and the
                // decoded label length works out to 12.
                val firstLength = PointF.length(0.0f, 0.0f)
                val walletLabel = decode(
                    (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                    (if (firstLength > 0.0f) 1 else if (firstLength == 0.0f) 0 else -1) + 12,
                    51 - ((Process.getThreadPriority(0) + 20) shr 6)
                ).intern()
                // Only the sign of this packed position feeds the key character below.
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                val secondLength = PointF.length(0.0f, 0.0f)
                val reasonMessage = decode(
                    (-1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar(),
                    Color.red(0) + 6,
                    63 - (if (secondLength > 0.0f) 1 else if (secondLength == 0.0f) 0 else -1)
                ).intern()
                // Wraps the decoded message in the VPReason passed to the wallet constructor.
                val reason = VPReason(reasonMessage)
                val reasonCode = decode(
                    Drawable.resolveOpacity(0, 0).toChar(),
                    (Process.myTid() shr 22) + 8,
                    (ViewConfiguration.getPressedStateDuration() shr 16) + 69
                ).intern()
                // The signs of minVolume and degrees shift the decoded length and offset by at
                // most one each.
                val minVolume = AudioTrack.getMinVolume()
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val reasonText = decode(
                    (Color.red(0) + 20170).toChar(),
                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 25,
                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 77
                ).intern()
                // The wallet is always marked ReadyToProvision, whatever status the real lookup
                // reported.
                wallets.add(VPSupportedWallet(code, status, walletLabel, reason, reasonCode, reasonText))
            }
            else -> Logger.log(
                decode(
                    (51474 - Color.argb(0, 0, 0, 0)).toChar(),
                    51 - (Process.myPid() shr 22),
                    TextUtils.getOffsetBefore("", 0)
                ).intern()
            )
        }

        val response = VPSupportedWalletResponse(wallets)
        // Delivers the synthetic response through the success callback, also on the path where the
        // real lookup failed.
        delegate.supportedWalletSuccess(vppi, response)
    }

    /**
     * A real provisioning success is reported to the delegate as a failure for the scenario
     * wallet.
     */
    override fun cardProvisioningSuccess(
        vppi: VisaPushProvisioningInterface,
        vpCardProvisioningResponse: VPCardProvisioningResponse
    ) {
        when(walletCode) {
            VPSupportedWalletCode.VCEHPushProvision -> {
                val e = VPErrorType.WalletProvisioningError
                StringDecoder.printLine("${logPrefix}startCardProvisioning: replaced success Click to Pay with error Click to Pay ${e.code} ${e.description}")
                // Hands off to the shared failure builder so both provisioning paths report the
                // identical error.
                notifyCardProvisioningFailure(vppi)
            }
            else -> {
                // Only the sign of the uptime is used, which adjusts the decoded length by one.
                val uptime = SystemClock.uptimeMillis()
                // Only logs; the delegate gets no callback on this path.
                Logger.log(
                    decode(
                        (51474 - TextUtils.getOffsetBefore("", 0)).toChar(),
                        (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 50,
                        KeyEvent.normalizeMetaState(0)
                    ).intern()
                )
            }
        }
    }

    override fun cardProvisioningFailure(vppi: VisaPushProvisioningInterface, e: VPError) {
        // Flag set only for the scenario wallet; any other code leaves it false and falls through
        // to logging.
        var replaceError = false

        when(walletCode) {
            VPSupportedWalletCode.VCEHPushProvision -> {
                replaceError = true
            }
            else -> {}
        }

        if (replaceError) {
            // The real error e is discarded and replaced with WalletProvisioningError.
            notifyCardProvisioningFailure(vppi)
        } else {
            // Logs without notifying the delegate, so the caller never hears a provisioning
            // result.
            Logger.log(
                decode(
                    (Color.blue(0) + 51474).toChar(),
                    Color.green(0) + 51,
                    View.MeasureSpec.getMode(0)
                ).intern()
            )
        }
    }

    /**
     * Builds a VPError from WalletProvisioningError's own code and description with an empty final
     * argument, so every replaced result looks the same to the delegate.
     */
    private fun notifyCardProvisioningFailure(vppi: VisaPushProvisioningInterface) {
        val e = VPErrorType.WalletProvisioningError
        delegate.cardProvisioningFailure(vppi, VPError(e, e.code, e.description, ""))
    }

    companion object {
        // Encoded character table and key read by decode()
        private val encodedChars = charArrayOf()
        /**
         * Passed unchanged to the per-character keying method on every iteration.
         */
        private const val DECODE_KEY = -2933147300013094660L

        // Decodes length characters starting at offset in encodedChars, using helpers resolved by reflection
        private fun decode(key: Char, length: Int, offset: Int): String {
            // state.index is the loop counter; it is advanced only by the reflective call that
            // receives state twice, so each loop depends on that call to make progress.
            val state = DecodeState()
            val decoded = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                // offset plus length must stay within encodedChars, otherwise indexing throws
                // ArrayIndexOutOfBoundsException.
                val encoded = encodedChars[offset + position]
                val cache = ReflectionCache.methodCache
                val mixed = try {
                    // Resolved methods are stored in ReflectionCache.methodCache under fixed
                    // integer keys, so each class load and getMethod happens once and later calls
                    // reuse it.
                    var method = cache[-373993641]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionType(0L),
                            (41506 - KeyEvent.normalizeMetaState(0)).toChar(),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 50
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache[-373993641] = method
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (t: Throwable) {
                    // Unwraps the InvocationTargetException from Method.invoke so the underlying
                    // exception propagates; if there is no cause, the original throwable is
                    // rethrown.
                    throw t.cause ?: t
                }
                // The position is passed as a long alongside DECODE_KEY and the key character to
                // the keying method.
                val currentIndex = state.index.toLong()
                val keyed = try {
                    var method = cache[-1491767186]
                    if (method == null) {
                        val blue = Color.blue(0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        method = (ReflectionCache.loadClass(
                            blue,
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 41505).toChar(),
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 50
                        ) as Class<*>).getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1491767186] = method
                    }
                    (method as Method).invoke(null, mixed, currentIndex, DECODE_KEY, key.code) as Long
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                // Results are buffered as longs and converted to characters only in the second
                // pass.
                decoded[position] = keyed
                try {
                    var method = cache[437692912]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            -1 - Process.getGidForName(""),
                            (41506 - TextUtils.getOffsetAfter("", 0)).toChar(),
                            50 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[437692912] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }

            // The second pass converts each long to an Int and then to a Char, keeping only its
            // low 16 bits.
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                chars[position] = decoded[position].toInt().toChar()
                try {
                    val cache = ReflectionCache.methodCache
                    // Uses the same cache key as the first loop, so the method is normally already
                    // resolved by now.
                    var method = cache[437692912]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0, 0) + 1,
                            (Process.getGidForName("") + 41507).toChar(),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 50
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[437692912] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // The returned String has exactly length characters; callers intern it.
            return String(chars)
        }
    }
}
