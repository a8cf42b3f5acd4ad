/*
 * Rewrites every wallet callback before it reaches the wrapped listener, so that a provisioning
 * session looks as if it expired. Both supported-wallet callbacks end in notifySupportedWallets,
 * which gives the delegate a new response holding at most one wallet, ReadyToProvision, for
 * walletCode. Both card-provisioning callbacks end in notifySessionExpired, which reports a
 * SessionExpired failure. The overrides log what they replaced through printLine, with
 * scenarioLabel as prefix, but only for the three wallet codes they name. The companion's decode
 * builds the label's fallback text and the wallet fields from a key table, a seed and helpers
 * found by reflection.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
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
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.log.StringDecoder as Logger
import com.pelvinex.mobileEnablement.pushProvisioning.decode.DecodeState4
import java.lang.reflect.Method

/**
 * Decorator for [ScenarioListener] used for the "provisioning failed with session expired" test scenarios.
 *
 * 1. supportedWalletSuccess() and supportedWalletFailure() are reported to the delegate as a success with
 * [VPProvisionStatus.ReadyToProvision] for the configured wallet
 * 2. cardProvisioningSuccess() and cardProvisioningFailure() are reported to the delegate as a
 * [VPErrorType.SessionExpired] failure
 */
class WalletStatusReporter(listener: VisaPushProvisioningListener,
                           code: VPSupportedWalletCode = VPSupportedWalletCode.GooglePayPushProvision)
    : ScenarioListener(listener, code) {

    /**
     * Built once per instance from the constructor code. Each of the three named wallet codes
     * picks its matching session-expired VPTestScenario name, and any other code falls back to a
     * decode call. Every logged line starts with this label, so changing it changes all messages
     * from this class.
     */
    private val scenarioLabel = "TestScenario: ${
    when(code) {
        VPSupportedWalletCode.GooglePayPushProvision -> VPTestScenario.GooglePayProvisioningFailedWithSessionExpired.name
        VPSupportedWalletCode.SamsungPayPushProvision -> VPTestScenario.SamsungPayProvisioningFailedWithSessionExpired.name
        VPSupportedWalletCode.VCEHPushProvision -> VPTestScenario.ClickToPayProvisioningFailedWithSessionExpired.name
        else -> decode(null, SystemClock.elapsedRealtimeNanos().compareTo(0L) + 126, null, "").intern()
    }}"

    /**
     * The incoming response is only read for logging. Whatever it holds, the delegate gets the
     * response built by notifySupportedWallets instead.
     */
    override fun supportedWalletSuccess(vpi: VisaPushProvisioningInterface, response: VPSupportedWalletResponse) {
        // Only the first wallet whose code equals walletCode is looked up. If the response lists
        // none, run is skipped and nothing is logged.
        response.wallets.firstOrNull { it.code == walletCode }?.run {
            // A wallet that is already ReadyToProvision gets no log line, because the replacement
            // would not change its status. For example, a GooglePay entry that is already
            // ReadyToProvision passes without a message.
            if (this.status != VPProvisionStatus.ReadyToProvision) {
                // Only the three wallet codes that have a scenario name get a message. Any other
                // code falls into the empty else.
                when (walletCode) {
                    VPSupportedWalletCode.GooglePayPushProvision ->
                        printLine("$scenarioLabel"
                                + "getSupportedWallets: replaced success GOOGLE PAY ${this.status.name}"
                                + " with success GOOGLE PAY ${VPProvisionStatus.ReadyToProvision.name}")
                    VPSupportedWalletCode.SamsungPayPushProvision ->
                        printLine("$scenarioLabel"
                                + "getSupportedWallets: replaced success SAMSUNG PAY ${this.status.name}"
                                + " with success SAMSUNG PAY ${VPProvisionStatus.ReadyToProvision.name}")
                    VPSupportedWalletCode.VCEHPushProvision ->
                        printLine("$scenarioLabel"
                                + "getSupportedWallets: replaced success Click to Pay ${this.status.name}"
                                + " with success Click to Pay ${VPProvisionStatus.ReadyToProvision.name}")
                    else -> {}
                }
            }
        }
        // Sits outside the lookup, so it runs even when no wallet matched or the status was
        // already ready.
        notifySupportedWallets(vpi)
    }

    /**
     * The error becomes a success. It is only read for the log message and never reaches the
     * delegate.
     */
    override fun supportedWalletFailure(vpi: VisaPushProvisioningInterface, error: VPError) {
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision ->
                printLine("$scenarioLabel"
                        + "getSupportedWallets: replaced error GOOGLE PAY " +
                        "${error.code} ${error.description}" +
                        " with success GOOGLE PAY ${VPProvisionStatus.ReadyToProvision.name}")
            VPSupportedWalletCode.SamsungPayPushProvision ->
                printLine("$scenarioLabel"
                        + "getSupportedWallets: replaced error SAMSUNG PAY " +
                        "${error.code} ${error.description}" +
                        " with success SAMSUNG PAY ${VPProvisionStatus.ReadyToProvision.name}")
            VPSupportedWalletCode.VCEHPushProvision ->
                printLine("$scenarioLabel"
                        + "getSupportedWallets: replaced error Click to Pay " +
                        "${error.code} ${error.description}" +
                        " with success Click to Pay ${VPProvisionStatus.ReadyToProvision.name}")
            else -> {}
        }
        // Same path as the success callback, so both outcomes reach the delegate as the same kind
        // of ReadyToProvision response.
        notifySupportedWallets(vpi)
    }

    /**
     * A successful provisioning is never passed on. The response is ignored and a SessionExpired
     * failure is sent in its place.
     */
    override fun cardProvisioningSuccess(
        vpi: VisaPushProvisioningInterface,
        response: VPCardProvisioningResponse
    ) {
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision ->
                printLine("$scenarioLabel startCardProvisioning: " +
                        "replaced success GOOGLE PAY  with error GOOGLE PAY " +
                        "${VPErrorType.SessionExpired.code} ${VPErrorType.SessionExpired.description}"
                )
            VPSupportedWalletCode.SamsungPayPushProvision ->
                printLine("$scenarioLabel startCardProvisioning: " +
                        "replaced success SAMSUNG PAY  with error SAMSUNG PAY " +
                        "${VPErrorType.SessionExpired.code} ${VPErrorType.SessionExpired.description}"
                )
            VPSupportedWalletCode.VCEHPushProvision ->
                printLine("$scenarioLabel startCardProvisioning: " +
                        "replaced success Click to Pay  with error Click to Pay " +
                        "${VPErrorType.SessionExpired.code} ${VPErrorType.SessionExpired.description}"
                )
            else -> {}
        }
        // Runs after the when for every wallet code, including codes that log nothing.
        notifySessionExpired(vpi)
    }

    /**
     * Unlike cardProvisioningSuccess, each branch calls notifySessionExpired itself, and the else
     * branch does too. So the delegate gets one SessionExpired failure for any wallet code.
     */
    override fun cardProvisioningFailure(vpi: VisaPushProvisioningInterface, error: VPError) {
        when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> {
                printLine("$scenarioLabel startCardProvisioning: " +
                        "replaced error GOOGLE PAY " +
                        "${error.code} ${error.description}" +
                        " with error GOOGLE PAY " +
                        "${VPErrorType.SessionExpired.code} ${VPErrorType.SessionExpired.description}"
                )
                notifySessionExpired(vpi)
            }
            VPSupportedWalletCode.SamsungPayPushProvision -> {
                printLine("$scenarioLabel startCardProvisioning: " +
                        "replaced error SAMSUNG PAY " +
                        "${error.code} ${error.description}" +
                        " with error SAMSUNG PAY " +
                        "${VPErrorType.SessionExpired.code} ${VPErrorType.SessionExpired.description}"
                )
                notifySessionExpired(vpi)
            }
            VPSupportedWalletCode.VCEHPushProvision -> {
                printLine("$scenarioLabel startCardProvisioning: " +
                        "replaced error Click to Pay " +
                        "${error.code} ${error.description}" +
                        " with error Click to Pay " +
                        "${VPErrorType.SessionExpired.code} ${VPErrorType.SessionExpired.description}"
                )
                notifySessionExpired(vpi)
            }
            else -> notifySessionExpired(vpi)
        }
    }

    /**
     * Builds the response that replaces the real one in the delegate's supportedWalletSuccess. The
     * list holds one wallet for each of the three named codes and stays empty for any other code,
     * in which case the delegate sees no wallets.
     */
    private fun notifySupportedWallets(vpi: VisaPushProvisioningInterface) {
        val successfulResponse = mutableListOf<VPSupportedWallet>()
        when (walletCode) {
            // Each entry pairs walletCode with ReadyToProvision. The other three fields, one of
            // them wrapped in VPReason, come from decode calls whose offsets are computed from
            // platform calls rather than written as constants.
            VPSupportedWalletCode.GooglePayPushProvision ->
                successfulResponse.add(
                    VPSupportedWallet(
                        walletCode,
                        VPProvisionStatus.ReadyToProvision,
                        decode(null, TextUtils.lastIndexOf("", '0') + 128, null, "").intern(),
                        VPReason(decode(null, 127 - (android.os.Process.myPid() shr 22), null, "").intern()),
                        decode(null, 127 - View.MeasureSpec.getMode(0), null, "").intern()
                    )
                )
            VPSupportedWalletCode.SamsungPayPushProvision ->
                successfulResponse.add(
                    VPSupportedWallet(
                        walletCode,
                        VPProvisionStatus.ReadyToProvision,
                        decode(null, 175 - AndroidCharacter.getMirror('0').code, null, "").intern(),
                        VPReason(decode(null, SystemClock.currentThreadTimeMillis().compareTo(-1L) + 126, null, "").intern()),
                        decode(null, (ViewConfiguration.getTouchSlop() shr 8) + 127, null, "").intern()
                    )
                )
            VPSupportedWalletCode.VCEHPushProvision ->
                successfulResponse.add(
                    VPSupportedWallet(
                        walletCode,
                        VPProvisionStatus.ReadyToProvision,
                        decode(null, View.resolveSizeAndState(0, 0, 0) + 127, null, "").intern(),
                        VPReason(decode(null, (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 127, null, "").intern()),
                        decode(null, (ViewConfiguration.getEdgeSlop() shr 16) + 127, null, "").intern()
                    )
                )
            else -> {}
        }

        // Reached once per call, even when the list is empty.
        delegate.supportedWalletSuccess(vpi,
            VPSupportedWalletResponse(successfulResponse)
        )
    }

    /**
     * Shared by both card-provisioning overrides. Each call builds a new VPError from the
     * SessionExpired type's own code and description, with an empty last argument.
     */
    private fun notifySessionExpired(vpi: VisaPushProvisioningInterface) {
        delegate.cardProvisioningFailure(vpi,
            with(VPErrorType.SessionExpired) {
                VPError(this, code, description, "")
            }
        )
    }

    /**
     * The single output point for the replacement messages, sent through the imported
     * StringDecoder under the alias Logger.
     */
    private fun printLine(line: String) { Logger.printLine(line) }

    /**
     * State read by decode. keyTable is mapped character by character into a working table,
     * keySeed is turned into the key that is subtracted, and the two flags choose which input
     * decode reads.
     */
    companion object {
        private val keyTable = charArrayOf()
        private val keySeed = 2063073164
        private val useBytes = true
        private val useChars = true

        // Decodes an obfuscated string literal from byte, char or int codes using a reflectively mapped key table.
        private fun decode(codes: IntArray?, offset: Int, chars: String?, bytes: String?): String {
            // Inputs are converted first. ISO-8859-1 turns each char of bytes into one byte. Only
            // the branch the flags select needs its input to be non-null, and that branch uses !!
            // on it, so a missing input throws NullPointerException.
            val byteCodes = bytes?.toByteArray(Charsets.ISO_8859_1)
            val charCodes = chars?.toCharArray()
            // Shared loop state. length and index live on this object so that the reflective step
            // call can read and move them.
            val state = DecodeState4()
            var table = keyTable
            val mapped = CharArray(table.size)
            // Each keyTable entry is passed as an Int to a static method found by reflection, and
            // the Char it returns fills the same slot of mapped. An empty table skips the loop.
            for (index in table.indices) {
                mapped[index] = try {
                    val cache = ReflectionCache.cache
                    // The Method is cached in ReflectionCache.cache under a fixed int key, so the
                    // class lookup and getMethod run only until a resolve succeeds. Later calls
                    // reuse the cached Method.
                    var method = cache[-373755313]
                    if (method == null) {
                        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = (ReflectionCache.resolveClass(
                            if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1,
                            (41506 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                            49 - TextUtils.lastIndexOf("", '0')
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        // Stored only after a successful resolve, so a failed lookup is tried
                        // again on the next call.
                        cache.put(-373755313, method)
                    }
                    (method as Method).invoke(null, table[index].code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures of the invoked method in
                    // InvocationTargetException. Rethrowing the cause brings up the original
                    // exception, and e itself is thrown when it has no cause, for example when the
                    // lookup fails.
                    throw e.cause ?: e
                }
            }
            // From here on every lookup uses the mapped characters, not keyTable.
            table = mapped

            // The key that is subtracted comes from keySeed through another cached reflective
            // method, resolved once under its own cache key.
            val key = try {
                val cache = ReflectionCache.cache
                var method = cache[-375453400]
                if (method == null) {
                    method = (ReflectionCache.resolveClass(
                        View.resolveSize(0, 0),
                        ((ViewConfiguration.getJumpTapTimeout() shr 16) + 41506).toChar(),
                        KeyEvent.getDeadChar(0, 0) + 50
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache.put(-375453400, method)
                }
                (method as Method).invoke(null, keySeed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // useBytes is checked first, so when it is set the chars and codes inputs are never
            // read.
            if (useBytes) {
                state.length = byteCodes!!.size
                val decoded = CharArray(state.length)
                state.index = 0
                // state.index is not advanced in this body. Progress depends on the reflective
                // call below, which receives state as both arguments.
                while (state.index < state.length) {
                    // Input is read back to front: with length 3, index 0 takes byte 2 and index 2
                    // takes byte 0. Each byte plus offset picks a table char, and key is
                    // subtracted from its code to give the output char. Bytes are signed, so
                    // values above 127 arrive negative before offset is added.
                    decoded[state.index] =
                        (table[byteCodes[state.length - 1 - state.index] + offset].code - key).toChar()
                    try {
                        val cache = ReflectionCache.cache
                        // This Method shares its cache key with the one in the chars branch, so
                        // whichever branch resolves it first also supplies it to the other.
                        var method = cache[-292600380]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                android.os.Process.getGidForName("") + 1,
                                (41506 - Color.alpha(0)).toChar(),
                                49 - TextUtils.lastIndexOf("", '0', 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(-292600380, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(decoded)
            }

            if (useChars) {
                state.length = charCodes!!.size
                val decoded = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    decoded[state.index] =
                        (table[charCodes[state.length - 1 - state.index].code - offset].code - key).toChar()
                    try {
                        val cache = ReflectionCache.cache
                        var method = cache[-292600380]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                ViewConfiguration.getMaximumDrawingCacheSize() shr 24,
                                (41506 - Color.green(0)).toChar(),
                                98 - AndroidCharacter.getMirror('0').code
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(-292600380, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(decoded)
            }

            state.length = codes!!.size
            val decoded = CharArray(state.length)
            var index = 0
            while (true) {
                state.index = index
                if (state.index >= state.length) {
                    break
                }
                decoded[state.index] = (table[codes[state.length - 1 - state.index] - offset].code - key).toChar()
                index++
            }
            return String(decoded)
        }
    }

}
