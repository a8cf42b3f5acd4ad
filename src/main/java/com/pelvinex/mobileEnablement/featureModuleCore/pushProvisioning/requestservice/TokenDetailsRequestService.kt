/*
 * Handles a token-details request for a push-provisioning job and reports the outcome to the job's
 * listener. processRequest looks up a registered provisioning provider, checks that the wallet is
 * Google Pay or Samsung Pay, fetches token details for that wallet, logs an analytics event and
 * asks the provider to confirm provisioning. Each failure on the way sends an error to the job's
 * payload on the main dispatcher and returns early. The provider's answer arrives later through
 * tokenDetailsListener, which reads the `callback` field and passes the list to
 * deliverTokenDetails. The registry key and the event names are rebuilt at run time by the
 * companion's decode, which writes its result into a one-element array.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.ProvisioningState
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsTracker
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.WalletCodeMapper
import com.pelvinex.mobileEnablement.pushProvisioning.decode.DecodeState2
import com.pelvinex.mobileEnablement.pushProvisioning.callback.PushProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks.ConfirmCallback
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks.ProvisioningCallback
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.TokenDetailsJob
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.TokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.registry.ProvisioningRegistry
import com.pelvinex.mobileEnablement.pushProvisioning.request.AsyncLauncher
import com.pelvinex.mobileEnablement.pushProvisioning.request.RequestBinding
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.PlugError
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.TokenDetailsList
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.TokenDetailsRequest
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.TLCMPlugTokenMetaData
import com.pelvinex.mobileEnablement.pushProvisioningService.model.provision.TokenDetailsResult
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.ProvisionService
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner
import com.pelvinex.mobileFoundation.dataProvider.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.reflect.Method

/**
 * One instance keeps the callback and wallet code of the last request that passed validation, so a
 * later request on the same instance replaces them before an earlier provider answer arrives.
 */
class TokenDetailsRequestService : RequestBinding<TokenDetailsListener, TokenDetailsJob> {

    /**
     * Results from the provider reach the caller only through this listener, which reads the
     * `callback` field. That field is assigned in processRequest before
     * `provider.confirmProvisioning` is called. If the listener fired before that assignment, the
     * lateinit access would throw.
     */
    private val tokenDetailsListener = object : ConfirmCallback {
        // The launch is keyed by the stored callback, and deliverTokenDetails decides between
        // success and failure depending on whether the list is empty.
        override fun getTokenDetailsSuccess(tokenList: TokenDetailsList) {
            AsyncLauncher.launch(callback) {
                deliverTokenDetails(callback, tokenList)
            }
        }

        // The incoming PlugError is not forwarded; every provider failure reaches the caller as
        // TLCMTokenNotFound.
        override fun getTokenDetailsFailure(error: PlugError) {
            AsyncLauncher.launch(callback) {
                callback.getTokenDetailsFailure(
                    ErrorMapper.mapNetworkError(
                        VPErrorType.TLCMTokenNotFound
                    )
                )
            }
        }
    }

    /**
     * Checks run in a fixed order: provider lookup, wallet support, detail fetch, the Samsung
     * status check, then confirmation. Every listener call made here switches to Dispatchers.Main.
     * The method returns once the provider has been asked, before any result exists.
     */
    suspend fun processRequest(request: TokenDetailsJob) {
        Logger.log("getTokenDetails : $request")

        // decode always stores a String in element 0, so the cast below cannot meet null; the
        // interned string is the key for the registry lookup.
        val serviceKey = arrayOfNulls<Any>(1)
        decode(
            Drawable.resolveOpacity(0, 0).toByte(),
            -80 - Color.red(0),
            -1149892677 - (android.os.Process.myPid() shr 22),
            -1328605183 - (ViewConfiguration.getJumpTapTimeout() shr 16),
            (ViewConfiguration.getScrollBarSize() shr 8).toShort(),
            serviceKey
        )
        val provider = ProvisioningRegistry.find<ProvisioningCallback>((serviceKey[0] as String).intern())

        // This branch returns before `callback` and `walletCode` are assigned, so the fields still
        // hold whatever an earlier request left in them.
        if (provider == null) {
            withContext(Dispatchers.Main) {
                request.payload.getTokenDetailsFailure(
                    ErrorMapper.mapNetworkError(
                        VPErrorType.TLCMDetailsNotFoundInPaySdk
                    )
                )
            }
            return
        }

        // Unsupported wallets are logged as a warning rather than an error, tagged with the wallet
        // name from WalletCodeMapper, and then reported as TLCMUnsupportedWallet.
        if (!isSupportedWallet(request.request.walletCode)) {
            val eventName = arrayOfNulls<Any>(1)
            decode(
                ExpandableListView.getPackedPositionGroup(0L).toByte(),
                (android.os.Process.myPid() shr 22) - 92,
                -1149892648 - TextUtils.indexOf("", ""),
                -1328605191 - TextUtils.indexOf("", "", 0),
                KeyEvent.normalizeMetaState(0).toShort(),
                eventName
            )
            val errorType = VPErrorType.TLCMUnsupportedWallet
            AnalyticsTracker.logWarning(
                (eventName[0] as String).intern(),
                errorType.code,
                errorType.description,
                WalletCodeMapper.toWalletName(request.request.walletCode)
            )
            withContext(Dispatchers.Main) {
                request.payload.getTokenDetailsFailure(
                    ErrorMapper.mapNetworkError(
                        VPErrorType.TLCMUnsupportedWallet
                    )
                )
            }
            return
        }

        // These fields are set only after validation and before the fetch, because
        // tokenDetailsListener reads `callback` once the provider answers;
        // ProvisioningState.walletCode shares the same code outside this class.
        walletCode = request.request.walletCode
        callback = request.payload
        ProvisioningState.walletCode = walletCode

        // A null result covers a missing cached wallet model, a missing account ID for Google Pay,
        // and Samsung data that has neither last4 nor status -21.
        val tokenDetailsResult = fetchTokenDetails(request.request.walletCode)

        if (tokenDetailsResult == null) {
            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
            val eventName = arrayOfNulls<Any>(1)
            decode(
                TextUtils.indexOf("", "", 0, 0).toByte(),
                -89 - java.lang.Long.signum(packedPositionForChild),
                View.MeasureSpec.makeMeasureSpec(0, 0) - 1149892631,
                -1328605196 - View.MeasureSpec.makeMeasureSpec(0, 0),
                (-1 - android.os.Process.getGidForName("")).toShort(),
                eventName
            )
            // This case is logged as an error rather than a warning and reported as
            // TLCMDetailsNotFoundInPaySdk, the same type used when no provider is registered.
            val errorType = VPErrorType.TLCMDetailsNotFoundInPaySdk
            AnalyticsTracker.logError(
                (eventName[0] as String).intern(),
                errorType.code,
                errorType.description,
                WalletCodeMapper.toWalletName(request.request.walletCode)
            )
            withContext(Dispatchers.Main) {
                request.payload.getTokenDetailsFailure(
                    ErrorMapper.mapNetworkError(
                        VPErrorType.TLCMDetailsNotFoundInPaySdk
                    )
                )
            }
            return
        }

        // Samsung Pay reports status -21 without usable token details
        if (request.request.walletCode == VPSupportedWalletCode.SamsungPayPushProvision &&
            tokenDetailsResult.status == -21
        ) {
            val eventName = arrayOfNulls<Any>(1)
            decode(
                TextUtils.indexOf("", "", 0, 0).toByte(),
                -88 - (ViewConfiguration.getTapTimeout() shr 16),
                (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 1149892631,
                (ViewConfiguration.getDoubleTapTimeout() shr 16) - 1328605196,
                (TextUtils.lastIndexOf("", '0') + 1).toShort(),
                eventName
            )
            // Analytics and the caller both receive NetworkFailure here, not a details-not-found
            // error.
            val errorType = VPErrorType.NetworkFailure
            AnalyticsTracker.logError(
                (eventName[0] as String).intern(),
                errorType.code,
                errorType.description,
                WalletCodeMapper.toWalletName(request.request.walletCode)
            )
            withContext(Dispatchers.Main) {
                request.payload.getTokenDetailsFailure(
                    ErrorMapper.mapNetworkError(
                        VPErrorType.NetworkFailure
                    )
                )
            }
            return
        }

        // These locals feed decode the same way as the inline argument lists above; splitting them
        // out changes only where they are evaluated.
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val successKey = (1 - java.lang.Long.signum(elapsedRealtimeNanos)).toByte()
        val lengthSeed = TextUtils.getCapsMode("", 0, 0) - 88
        val indexSeed = -1149892631 - Color.argb(0, 0, 0, 0)
        val charSeed = Color.green(0) - 1328605196
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val eventName = arrayOfNulls<Any>(1)
        decode(
            successKey,
            lengthSeed,
            indexSeed,
            charSeed,
            (java.lang.Long.signum(elapsedRealtime) - 1).toShort(),
            eventName
        )
        // Success is logged before confirmProvisioning runs, so the event is recorded even if the
        // provider later reports a failure.
        AnalyticsTracker.logSuccess(
            (eventName[0] as String).intern(),
            WalletCodeMapper.toWalletName(request.request.walletCode)
        )

        // The encrypted payload falls back to an empty string when ProvisioningState has no wallet
        // request. The Google Pay branch fills only clientWalletAccountId and the Samsung branch
        // only tokenLast4 and status, so the other metadata field takes TokenDetailsResult's
        // default.
        provider.confirmProvisioning(
            TokenDetailsRequest(
                ProvisioningState.walletRequest?.encPayload.orEmpty(),
                TLCMPlugTokenMetaData(
                    tokenDetailsResult.clientWalletAccountId,
                    tokenDetailsResult.tokenLast4
                )
            ),
            tokenDetailsListener
        )
    }

    /**
     * Both supported branches need ProvisioningState.cachedWalletModel and build their provisioner
     * from the application context and the SDK config. Any other wallet code returns null.
     */
    suspend fun fetchTokenDetails(
        walletCode: VPSupportedWalletCode
    ): TokenDetailsResult? {

        return when (walletCode) {

            VPSupportedWalletCode.GooglePayPushProvision -> {

                val walletModel = ProvisioningState.cachedWalletModel
                    ?: return null

                val provisioner = PushProvisioner(
                    VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.applicationContext,
                    walletModel,
                    ProvisioningState.getSdkConfig()
                )

                // A missing account ID makes the whole result null, which processRequest reports
                // as TLCMDetailsNotFoundInPaySdk.
                val clientWalletAccountId = provisioner.fetchClientWalletAccountId()
                    ?: return null

                TokenDetailsResult(
                    clientWalletAccountId = clientWalletAccountId
                )
            }

            VPSupportedWalletCode.SamsungPayPushProvision -> {

                val walletModel = ProvisioningState.cachedWalletModel
                    ?: return null

                val provisioner = SamsungPayProvisioner(
                    VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.applicationContext,
                    walletModel,
                    ProvisioningState.getSdkConfig().getCurrentCard(),
                    ProvisionService(ProvisioningState.getSdkConfig())
                )

                // A null from loadProvisioningInfo yields null, which processRequest treats like
                // missing details.
                val samsungResult = provisioner.loadProvisioningInfo()
                    ?: return null

                // If last4 is present, the status is kept whatever it is. With no last4, only
                // status -21 produces a result. Example: last4 null and status 0 gives null, so
                // the caller gets TLCMDetailsNotFoundInPaySdk. Last4 "1234" and status -21 gives a
                // result, but processRequest's -21 check still reports NetworkFailure.
                val tokenLast4 = samsungResult.last4
                if (tokenLast4 != null) {
                    TokenDetailsResult(
                        tokenLast4 = tokenLast4,
                        status = samsungResult.provisionStatus
                    )
                } else if (samsungResult.provisionStatus == -21) {
                    TokenDetailsResult(
                        status = samsungResult.provisionStatus
                    )
                } else {
                    null
                }
            }

            else -> null
        }
    }


    /**
     * This mirrors the branches of fetchTokenDetails, so adding a wallet means updating both
     * `when` blocks.
     */
    private fun isSupportedWallet(walletCode: VPSupportedWalletCode): Boolean {

        return when (walletCode) {

            VPSupportedWalletCode.GooglePayPushProvision,
            VPSupportedWalletCode.SamsungPayPushProvision -> true

            else -> false
        }
    }

    /**
     * Runs inside the AsyncLauncher block started by tokenDetailsListener. Only the first token is
     * used; any further entries in the list are ignored.
     */
    fun deliverTokenDetails(
        callback: TokenDetailsListener, tokens: TokenDetailsList
    ) {

        // An empty list from the provider is reported as TLCMTokenNotFound, the same type used for
        // provider failures.
        if (tokens.isEmpty()) {
            callback.getTokenDetailsFailure(
                ErrorMapper.mapNetworkError(
                    VPErrorType.TLCMTokenNotFound
                )
            )
            return
        }

        val token = tokens[0]

        // The full token is stored in shared state before the success callback runs, so code
        // reacting to the callback can already read it; the caller receives only its status.
        ProvisioningState.walletInfo = token

        callback.getTokenDetailsSuccess(
            VPTokenDetailsResponse(
                token.tokenStatus
            )
        )
    }

    /**
     * Both fields are lateinit and are assigned only after validation passes; reading either one
     * before the first valid request throws UninitializedPropertyAccessException.
     */
    internal lateinit var callback: TokenDetailsListener
    internal lateinit var walletCode: VPSupportedWalletCode

    companion object {

        /**
         * keyCounter and keyToggle are companion state shared by every decode call on any
         * instance; each update sets one from the other plus a constant, modulo 128.
         */
        private var keyCounter = 0
        private var keyToggle = 1
        private val indexKey = -1401893666
        private val lengthKey = -386321163
        private val charKey = -1479942968
        private val encodedShorts: ShortArray? = null
        /**
         * Source table for decode. Each entry is XORed with a 64-bit constant and truncated before
         * use.
         */
        private val encodedBytes: ByteArray? = byteArrayOf(
            98, -98, 96, 100, -99, 109, -111, 104, -100, 102, -71, 123, -112, -125, 115, 104, 102,
            -102, -120, 103, -124, 68, 105, -110, -121, -104, -111, 108, 99, -100, -104, -109, 118, -108, -102, -33, 41,
            -110, 97, 103, 96, -49, 55, -102, -111, -122, 101, -102, -120, 118, -102, -56, 41, -110, 97, 103, 96, -49,
            47, -112, 101, 111, -104, -41, 55, -108, -123, 108, -98, 110, 100, -99, 102, -104, -105, -40, 35, 111, -112,
            105, -52, 98, 89, 97, 103, 98, -109, -98, -39, -100, 32, 104, -104, -110, -102, -104, -39, 98, 89, 99, 99,
            -103, -107, 104, -48, -100, 42, 96, -49, 47, -101, -112, 101, -101, -101, -101, -101
        )

        // Rebuilds one of the encoded string constants and stores it in out[0]
        private fun decode(
            xorKey: Byte,
            lengthSeed: Int,
            indexSeed: Int,
            charSeed: Int,
            shift: Short,
            out: Array<Any?>
        ) {
            // `state` carries the read index, the current and previous characters, and the
            // character count between the reflective first-character step and the loop below.
            val state = DecodeState2()
            val builder = StringBuilder()
            val lengthMask = lengthKey
            // The length comes from a static method "x"(int, int), resolved through
            // ReflectionCache on first use and cached under a fixed key, so the class lookup
            // happens once per process.
            var length = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = lengthMask
                args[0] = lengthSeed
                val cache = ReflectionCache.methodCache
                var method = cache[529234932]
                if (method == null) {
                    val cls = ReflectionCache.resolveClass(
                        ViewConfiguration.getScrollBarSize() shr 8,
                        (MotionEvent.axisFromString("") + 41507).toChar(),
                        ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 50
                    ) as Class<*>
                    method = cls.getMethod("x", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[529234932] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Reflective calls wrap exceptions in InvocationTargetException; rethrowing the
                // cause lets callers see the original exception.
                throw e.cause ?: e
            }

            var extra = 0
            // Example: with keyCounter 0, step is 95, so keyToggle becomes 95, and because 95 is
            // odd, extra becomes 1.
            if (length == -1) {
                val step = keyCounter + 95
                keyToggle = step % 128
                if (step % 2 != 0) {
                    extra = 1
                }
            }

            // When extra is set, the table is first passed element by element through the static
            // method "v", and a new length is then taken from the table entry at the index that
            // "x" returns for indexSeed and indexKey.
            if (extra != 0) {
                var bytes = encodedBytes
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    for (n in 0 until bytes.size) {
                        val step = keyToggle + 39
                        keyCounter = step % 128
                        val raw = bytes[n]
                        val value = try {
                            val args = arrayOf<Any?>(raw.toInt())
                            val cache = ReflectionCache.methodCache
                            var method = cache[-373874477]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                method = (ReflectionCache.resolveClass(
                                    if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1,
                                    ((if (currentThreadTimeMillis < -1L) -1
                                    else if (currentThreadTimeMillis == -1L) 0 else 1) + 41505).toChar(),
                                    50 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                ) as Class<*>).getMethod("v", Int::class.javaPrimitiveType)
                                cache[-373874477] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[n] = value
                    }
                    bytes = decoded
                }
                if (bytes != null) {
                    val table = encodedBytes
                    val indexMask = indexKey
                    val index = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = indexMask
                        args[0] = indexSeed
                        val cache = ReflectionCache.methodCache
                        var method = cache[529234932]
                        if (method == null) {
                            val cls = ReflectionCache.resolveClass(
                                View.combineMeasuredStates(0, 0),
                                (41505 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                TextUtils.indexOf("", "", 0) + 50
                            ) as Class<*>
                            method = cls.getMethod("x", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[529234932] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The new length is the low byte of that entry after XOR, plus lengthKey after
                    // XOR, narrowed again to a signed byte, so it lies between -128 and 127.
                    length = ((table!![index].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte() +
                            (lengthKey.toLong() xor 0x3eba2021e8f9349bL).toInt()).toByte().toInt()
                } else {
                    length = ((encodedShorts!![indexSeed + (indexKey.toLong() xor 0x3eba2021e8f9349bL).toInt()]
                        .toLong() xor 0x3eba2021e8f9349bL).toInt().toShort() +
                            (lengthKey.toLong() xor 0x3eba2021e8f9349bL).toInt()).toShort().toInt()
                }
            }

            // A length of 0 or less skips all character building, and out[0] receives an empty
            // builder.
            if (length > 0) {
                val step = keyCounter + 23
                keyToggle = step % 128
                // The walk starts near the end of the segment and moves backwards: the index is
                // decremented after each read, and extra shifts the start by one.
                state.index = indexSeed + length - 2 + (indexKey.toLong() xor 0x3eba2021e8f9349bL).toInt() + extra
                val charMask = charKey
                // The first character comes from the reflective method "B", called with the state,
                // charSeed, charKey and the builder; it leaves that character in state.current,
                // which is then appended to the builder it returns.
                val appended = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = charMask
                    args[1] = charSeed
                    args[0] = state
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1129032930]
                    if (method == null) {
                        val cls = ReflectionCache.resolveClass(
                            ViewConfiguration.getMaximumDrawingCacheSize() shr 24,
                            (Drawable.resolveOpacity(0, 0) + 41506).toChar(),
                            Color.green(0) + 50
                        ) as Class<*>
                        method = cls.getMethod(
                            "B",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[-1129032930] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = encodedBytes
                if (bytes != null) {
                    val step2 = keyToggle + 43
                    keyCounter = step2 % 128
                    val decoded = ByteArray(bytes.size)
                    for (n in 0 until bytes.size) {
                        decoded[n] = (bytes[n].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte()
                    }
                    bytes = decoded
                }
                // useBytes records only whether the byte table exists; the loop reads encodedBytes
                // directly and applies the XOR to each element itself.
                val useBytes = bytes != null
                state.count = 1
                // Each further character is the previous character's code plus ((entry + shift)
                // narrowed, XOR xorKey). Example: previous 'a' (97), entry 5, shift 0 and xorKey 0
                // give 102, which is 'f'. The loop stops once `length` characters exist, counting
                // the first.
                while (state.count < length) {
                    if (useBytes) {
                        val value = (encodedBytes!![state.index--].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte()
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (encodedShorts!![state.index--].toLong() xor 0x3eba2021e8f9349bL).toInt().toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // The result is written on every path, so callers can always cast out[0] to String.
            out[0] = builder.toString()
        }
    }
}
