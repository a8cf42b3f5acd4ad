package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.ProvisioningState
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.SpinnerActivity
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningRequest
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWallet
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.CardProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ServiceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ServiceType
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.SessionRequestService
import com.pelvinex.mobileEnablement.pushProvisioning.confirmer.ProvisioningConfirmer
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.ByteArrayDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.CharArrayDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.errors.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.CardProvisioningJob
import com.pelvinex.mobileEnablement.pushProvisioning.request.RequestBinding
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.ProvisionService
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.ProvisionResult
import com.pelvinex.mobileEnablement.pushProvisioningService.model.encryption.EncryptRequest
import com.pelvinex.mobileEnablement.pushProvisioningService.model.encryption.EncryptResponse
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.getStatusCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.reflect.Method
import java.nio.charset.Charset
import java.util.NoSuchElementException

/**
 * Holds per-job state in two mutable fields. A second job started before the first finishes
 * replaces the listener that the first job reports to, and a later Samsung flow replaces session.
 */
internal class ProvisioningRequestHandler : RequestBinding<CardProvisioningListener, CardProvisioningJob> {

    /**
     * Set only by startProvisioning. Every success and failure callback uses a safe call, so while
     * this is null, results are dropped without any error.
     */
    private var listener: CardProvisioningListener? = null
    /**
     * Reassigned at the start of every startSamsungPay call, including to null when there is no
     * cached wallet model. handleSamsungResponse receives this field as its session argument.
     */
    var session : SamsungPayProvisioner? = null

    /**
     * Entry point for a job. The listener has to be stored before dispatch because every flow
     * reports its outcome through it.
     */
    suspend fun startProvisioning(request : CardProvisioningJob) {
        val params = request.request
        Logger.log("startProvisioning with params ${params.walletCode.name}")
        listener = request.payload
        dispatchByWalletCode(request.request)
    }

    private suspend fun dispatchByWalletCode(request: VPCardProvisioningRequest) {
        // The params string falls back to "" only when otherInfo itself is null. A lookup that
        // finds no entry still goes through toString() on the looked-up value. The lookup key is
        // rebuilt at runtime by decodeString.
        val params = request.otherInfo?.let { otherInfo ->
            otherInfo[decodeString(
                (-121 - PointF.length(0f, 0f).compareTo(0f)).toByte(),
                Color.alpha(0) - 98,
                1985721210 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                986967273 - Gravity.getAbsoluteGravity(0, 0),
                Drawable.resolveOpacity(0, 0).toShort()
            ).intern()].toString()
        } ?: ""
        Logger.log("startCardProvisioning : ${request.walletCode}")
        // Any wallet code other than these three does nothing and triggers no listener callback,
        // so the caller never receives a result for it.
        when (request.walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision -> startGooglePay(params)
            VPSupportedWalletCode.VCEHPushProvision -> startVcehProvisioning(request.walletName, params)
            VPSupportedWalletCode.SamsungPayPushProvision -> startSamsungPay(params)
            else -> { /* no-op */
            }
        }
    }
    /**
     * Forwards everything to SpinnerActivity.Launcher.launch with the application context from the
     * SDK config interface. code, walletName and category default to null and params defaults to
     * "", so each flow passes only what it has.
     */
    private fun showSpinner(
        c: ProvisionModel.CardDetails,
        code: String? = null,
        walletName: String? = null,
        category: String? = null,
        params: String = ""
    ) {
        SpinnerActivity.Launcher.launch(
            VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.applicationContext,
            c,
            code,
            walletName,
            category,
            params
        )
    }

    /**
     * Needs ProvisioningState.cachedWalletModel. When it is present, the spinner is launched with
     * this wallet's code name and params but no wallet name or category. When it is absent, the
     * flow fails with ProvisioningNotAllowed.
     */
    private suspend fun startGooglePay(params: String) {
        val cachedWalletModel = ProvisioningState.cachedWalletModel
        cachedWalletModel?.let {
            showSpinner(
                it,
                VPSupportedWalletCode.GooglePayPushProvision.name,
                null,
                null,
                params
            )
        }
            ?: run {
                // A missing cached model is mapped to ProvisioningNotAllowed. The same error type
                // is used by the VCEH flow's catch block.
                val error = ErrorMapper.mapNetworkError(VPErrorType.ProvisioningNotAllowed)
                // Each analytics report is given two decoded strings, then the error description,
                // a further string (the status code in the API-failure branch), and the error
                // code.
                AnalyticsReporter.report(
                    decodeString(
                        (View.MeasureSpec.getMode(0) - 41).toByte(),
                        Color.argb(0, 0, 0, 0) - 86,
                        1985721217 - TextUtils.indexOf("", '0', 0),
                        986967287 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        (Color.rgb(0, 0, 0) + 16777216).toShort()
                    ).intern(),
                    decodeChars("", false, intArrayOf()).intern(),
                    error.type.description,
                    decodeChars("", false, intArrayOf()).intern(),
                    error.type.code
                )
                // Listener callbacks are always delivered on Dispatchers.Main, whatever dispatcher
                // the flow itself is running on.
                withContext(Dispatchers.Main) {
                    listener?.cardProvisioningFailure(error)
                }
            }
    }

    /**
     * Runs in stages, and each stage can end the flow: build the provisioner, check wallet status,
     * request an encrypted payload, then hand the result to handleSamsungResponse. Several early
     * returns end the flow without calling the listener.
     */
    suspend fun startSamsungPay(params: String) {
        val provisioningState = ProvisioningState
        val cachedWalletModel = provisioningState.cachedWalletModel
        // A provisioner can only be built from a cached wallet model. It also takes the current
        // card and a ProvisionService, both taken from the same SDK config.
        val provisioner = if (cachedWalletModel != null) {
            SamsungPayProvisioner(
                VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.applicationContext,
                cachedWalletModel,
                provisioningState.getSdkConfig().getCurrentCard(),
                ProvisionService(provisioningState.getSdkConfig())
            )
        } else {
            null
        }
        // The assignment happens before the null check so that a failed start clears any session
        // left over from an earlier job.
        session = provisioner
        // Without a cached wallet model the flow returns here with no listener callback and no
        // analytics report, unlike startGooglePay.
        if (provisioner == null) {
            return
        }
        // A null status from checkProvisionStatus also ends the flow with no callback.
        val walletStatus = provisioner.checkProvisionStatus() ?: return
        // A null or empty cardDPan is treated as a failure. The status code then picks the error:
        // -21 maps to NetworkFailure, while null or any other code maps to ProvisioningNotAllowed.
        // For example, statusCode 5 gives ProvisioningNotAllowed.
        if (walletStatus.cardDPan.isNullOrEmpty()) {
            val errorCode = walletStatus.statusCode
            val error = when {
                errorCode == null -> ErrorMapper.mapNetworkError(VPErrorType.ProvisioningNotAllowed)
                errorCode == -21 -> ErrorMapper.mapNetworkError(VPErrorType.NetworkFailure)
                else -> ErrorMapper.mapNetworkError(VPErrorType.ProvisioningNotAllowed)
            }
            AnalyticsReporter.report(
                decodeString(
                    (MotionEvent.axisFromString("") - 40).toByte(),
                    -86 - (ViewConfiguration.getLongPressTimeout() shr 16),
                    Process.getGidForName("") + 1985721219,
                    ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 986967288,
                    View.resolveSize(0, 0).toShort()
                ).intern(),
                decodeString(
                    (Process.getGidForName("") - 110).toByte(),
                    ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 98,
                    KeyEvent.getDeadChar(0, 0) + 1985721238,
                    986967287 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    View.getDefaultSize(0, 0).toShort()
                ).intern(),
                error.type.description,
                decodeChars("", false, intArrayOf()).intern(),
                error.type.code
            )
            withContext(Dispatchers.Main) {
                listener?.cardProvisioningFailure(error)
            }
            return
        }
        // A missing deviceId ends the flow with no callback. cardDPan was already checked as
        // non-empty above, so the elvis on the next line only satisfies the compiler.
        val deviceId = walletStatus.deviceId ?: return
        val walletId = walletStatus.cardDPan ?: return
        // The cached wallet model is read again here rather than reusing the earlier local copy. A
        // null at this point returns with no callback.
        val walletModel = ProvisioningState.cachedWalletModel ?: return
        val encString = walletModel.encPayload
        // The argument order is encPayload, deviceId, cardDPan (passed as walletId), then the
        // params string from dispatch.
        val samsungEncryptRequest = EncryptRequest(encString, deviceId, walletId, params)
        Logger.log("samsungEncryptPayload API request : $samsungEncryptRequest")
        val samsungEncryptService = getSamsungEncryptService()
        val result = samsungEncryptService.sendRequest(samsungEncryptRequest)
        // The result is handled in three branches: Success, Failure, and any other NetworkResult
        // subtype.
        if (result is NetworkResult.Success) {
            AnalyticsReporter.report(
                decodeString(
                    (-41 - KeyEvent.getDeadChar(0, 0)).toByte(),
                    (ViewConfiguration.getPressedStateDuration() shr 16) - 86,
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1985721218,
                    986967287 - Color.argb(0, 0, 0, 0),
                    (ViewConfiguration.getTouchSlop() shr 8).toShort()
                ).intern(),
                decodeString(
                    (View.MeasureSpec.makeMeasureSpec(0, 0) + 10).toByte(),
                    ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 81,
                    1985721248 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 986967252,
                    (-1 - ImageFormat.getBitsPerPixel(0)).toShort()
                ).intern()
            )
            // Generic type arguments are erased at runtime, so this cast checks only that the
            // result is a Success. The session field is passed on, which holds the provisioner
            // assigned earlier in this call.
            handleSamsungResponse(result as NetworkResult.Success<EncryptResponse>, session)
        } else if (result !is NetworkResult.Failure) {
            Logger.log(
                decodeString(
                    (-76 - AudioTrack.getMinVolume().compareTo(0f)).toByte(),
                    -56 - TextUtils.getCapsMode("", 0, 0),
                    View.combineMeasuredStates(0, 0) + 1985721273,
                    ImageFormat.getBitsPerPixel(0) + 986967248,
                    TextUtils.getOffsetAfter("", 0).toShort()
                ).intern()
            )
        } else {
            Logger.log("*** FAILURE : cardProvisioning callback to client ${result.error}")
            // API failures map to ApiError and carry the network error. Analytics additionally
            // receives the numeric status code extracted by getStatusCode.
            val error = ErrorMapper.mapNetworkError(VPErrorType.ApiError, result.error)
            AnalyticsReporter.report(
                decodeString(
                    (-41 - (ViewConfiguration.getTouchSlop() shr 8)).toByte(),
                    Color.alpha(0) - 86,
                    1985721217 - TextUtils.indexOf("", '0', 0),
                    986967287 - View.MeasureSpec.makeMeasureSpec(0, 0),
                    ExpandableListView.getPackedPositionType(0L).toShort()
                ).intern(),
                decodeString(
                    (TextUtils.getCapsMode("", 0, 0) + 10).toByte(),
                    -80 - TextUtils.getTrimmedLength(""),
                    View.MeasureSpec.makeMeasureSpec(0, 0) + 1985721247,
                    View.MeasureSpec.makeMeasureSpec(0, 0) + 986967252,
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16).toShort()
                ).intern(),
                error.type.description,
                getStatusCode(result.error).toString(),
                error.type.code
            )
            withContext(Dispatchers.Main) {
                listener?.cardProvisioningFailure(error)
            }
        }
    }

    /**
     * Validates walletName against ProvisioningState.supportedWallets before launching the
     * spinner. Every exception thrown inside the try, including any from showSpinner, ends in the
     * same ProvisioningNotAllowed failure.
     */
    private suspend fun startVcehProvisioning(walletName: String?, params: String) {
        Logger.log(decodeChars("", true, intArrayOf()).intern())
        try {
            // Exactly one supported VCEH wallet must match the requested name
            var wallet: VPSupportedWallet? = null
            var found = false
            // Codes are compared by their toString() against the enum constant's name, not by
            // identity. A match needs both the same name and that code text. If a second match
            // turns up, the loop throws on it immediately.
            for (candidate in ProvisioningState.supportedWallets) {
                if (candidate.name == walletName &&
                    candidate.code.toString() == VPSupportedWalletCode.VCEHPushProvision.name
                ) {
                    if (found) {
                        throw IllegalArgumentException(decodeChars("", false, intArrayOf()).intern())
                    }
                    wallet = candidate
                    found = true
                }
            }
            // When no wallet matched, this throw sends control to the catch block below rather
            // than out of the method.
            if (!found) {
                throw NoSuchElementException(decodeChars("", false, intArrayOf()).intern())
            }
            // This return is inside the try, so a missing cached model ends the flow quietly, with
            // no failure report.
            val cachedWalletModel = ProvisioningState.cachedWalletModel ?: return
 
            // Reaching this line means found is true, which guarantees wallet was assigned, so the
            // !! below holds. The wallet's category is forwarded to the spinner.
            showSpinner(
                cachedWalletModel,
                VPSupportedWalletCode.VCEHPushProvision.name,
                walletName,
                wallet!!.category,
                params
            )
        } catch (ex: Exception) {
            // Duplicate wallets, no matching wallet and launch errors are all reported the same
            // way, as ProvisioningNotAllowed. Only the logged message differs.
            Logger.log("VCEH Push Provision Failure ${ex.message}")
            val error = ErrorMapper.mapNetworkError(VPErrorType.ProvisioningNotAllowed)
            AnalyticsReporter.report(
                decodeString(
                    (-41 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0)).toByte(),
                    (Process.myTid() shr 22) - 86,
                    1985721219 + ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                    986967287 + (Process.myTid() shr 22),
                    (KeyEvent.getModifierMetaStateMask().toByte() + 1).toShort()
                ).intern(),
                decodeChars("", false, intArrayOf()).intern(),
                error.type.description,
                decodeChars("", false, intArrayOf()).intern(),
                error.type.code
            )
            withContext(Dispatchers.Main) {
                listener?.cardProvisioningFailure(error)
            }
        }
    }

    /**
     * Turns a successful encrypt response into a wallet provisioning attempt. The flow is: decode
     * the token, provision through the session, confirm the outcome with ProvisioningConfirmer,
     * then notify analytics and the listener.
     */
    private suspend fun handleSamsungResponse(
        result: NetworkResult.Success<EncryptResponse>,
        session: SamsungPayProvisioner?
    ) {
        Logger.log("SUCCESS : samsungEncryptPayload API ${result.result}")

        // android.util.Base64 throws IllegalArgumentException when the input is malformed. That
        // case is caught and reported as UnknownErrorOccured, and the method stops there.
        val bytes: ByteArray = try {
            Base64.decode(result.result.token, Base64.DEFAULT)
        } catch (ex: IllegalArgumentException) {
            Logger.log("VPErrorType : Decoding token ${result.result.token}")
            val error = ErrorMapper.mapNetworkError(VPErrorType.UnknownErrorOccured)
            AnalyticsReporter.report(
                decodeString(
                    (ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 42).toByte(),
                    Color.green(0) - 86,
                    1985721217 - TextUtils.indexOf("", '0', 0),
                    986967287 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                    KeyEvent.normalizeMetaState(0).toShort()
                ).intern(),
                decodeString(
                    (-110 - Process.getElapsedCpuTime().compareTo(0L)).toByte(),
                    -97 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                    1985721238 - (ViewConfiguration.getEdgeSlop() shr 16),
                    970190071 - Color.rgb(0, 0, 0),
                    TextUtils.indexOf("", "").toShort()
                ).intern(),
                error.type.description,
                decodeChars("", false, intArrayOf()).intern(),
                error.type.code
            )
            withContext(Dispatchers.Main) {
                listener?.cardProvisioningFailure(error)
            }
            return
        }

        // If session is null, nothing further happens and the listener is never called.
        session?.let {
            // The decoded bytes are turned into text using the platform default charset. That
            // text, together with the response's cardType and cardBrand, goes to provisionCard.
            val string = String(bytes, Charset.defaultCharset())
            val samsungPayWalletInfo: ProvisionResult = session.provisionCard(string,result.result.cardType, result.result.cardBrand)
            val cardId = samsungPayWalletInfo.dPan

            // A null or empty dPan in the provision result counts as failure. The failure is
            // confirmed as SDK_PUSH_SAMSUNG_FAIL, with the errors text attached, before anything
            // is reported to the listener.
            if (cardId.isNullOrEmpty()) {
                Logger.log("FAILURE : SAMSUNG provision failed with ${samsungPayWalletInfo.errors} for ${result.result}")
                ProvisioningConfirmer().confirm(
                    action = ProvisionModel.ActionType.SDK_PUSH_SAMSUNG_FAIL,
                    clientData = samsungPayWalletInfo.errors.toString(),
                    clientId = ProvisioningState.sessionId
                )
                val errorReason = samsungPayWalletInfo.errors
                // If the errors text contains a decoded marker string, the failure is reported as
                // CancelledByUser. Any other failure, including null or empty errors, falls
                // through to UnknownErrorOccured.
                if (!errorReason.isNullOrEmpty() &&
                    errorReason.contains(
                        decodeString(
                            (14 - TextUtils.lastIndexOf("", '0', 0, 0)).toByte(),
                            TextUtils.getCapsMode("", 0, 0) - 88,
                            1985721323 - (ViewConfiguration.getEdgeSlop() shr 16),
                            986967241 + (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toShort()
                        ).intern()
                    )
                ) {
                    val error = ErrorMapper.mapNetworkError(VPErrorType.CancelledByUser)
                    AnalyticsReporter.report(
                        decodeString(
                            (Drawable.resolveOpacity(0, 0) - 41).toByte(),
                            -86 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            1985721217 - TextUtils.lastIndexOf("", '0'),
                            Color.red(0) + 986967287,
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toShort()
                        ).intern(),
                        decodeString(
                            (-110 - Process.getElapsedCpuTime().compareTo(0L)).toByte(),
                            (ViewConfiguration.getPressedStateDuration() shr 16) - 97,
                            TextUtils.indexOf("", '0', 0, 0) + 1985721239,
                            986967287 - KeyEvent.normalizeMetaState(0),
                            (1 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toShort()
                        ).intern(),
                        error.type.description,
                        decodeChars("", false, intArrayOf()).intern(),
                        error.type.code
                    )
                    withContext(Dispatchers.Main) {
                        listener?.cardProvisioningFailure(error)
                    }
                    // Returning here stops the cancellation case from also sending the
                    // UnknownErrorOccured report below.
                    return
                }
                val error = ErrorMapper.mapNetworkError(VPErrorType.UnknownErrorOccured)
                AnalyticsReporter.report(
                    decodeString(
                        ((ViewConfiguration.getLongPressTimeout() shr 16) - 41).toByte(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) - 86,
                        TextUtils.lastIndexOf("", '0') + 1985721219,
                        TextUtils.lastIndexOf("", '0', 0) + 986967288,
                        AudioTrack.getMinVolume().compareTo(0f).toShort()
                    ).intern(),
                    decodeString(
                        ((ViewConfiguration.getTapTimeout() shr 16) - 111).toByte(),
                        Color.argb(0, 0, 0, 0) - 97,
                        1985721238 - View.combineMeasuredStates(0, 0),
                        986967287 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toShort()
                    ).intern(),
                    error.type.description,
                    decodeChars("", false, intArrayOf()).intern(),
                    error.type.code
                )
                withContext(Dispatchers.Main) {
                    listener?.cardProvisioningFailure(error)
                }
            } else {
                // On success, the dPan is confirmed as SDK_PUSH_SAMSUNG_COMPLETE under the current
                // session id, and only after that is the listener notified.
                Logger.log("SUCCESS : SAMSUNG provision success ${result.result}")
                ProvisioningConfirmer().confirm(
                    cardId,
                    ProvisionModel.ActionType.SDK_PUSH_SAMSUNG_COMPLETE,
                    clientId = ProvisioningState.sessionId
                )
                AnalyticsReporter.report(
                    decodeString(
                        ((ViewConfiguration.getJumpTapTimeout() shr 16) - 41).toByte(),
                        PointF.length(0f, 0f).compareTo(0f) - 86,
                        1985721217 - TextUtils.lastIndexOf("", '0'),
                        986967335 - AndroidCharacter.getMirror('0').code,
                        KeyEvent.normalizeMetaState(0).toShort()
                    ).intern(),
                    decodeChars("", false, intArrayOf()).intern()
                )
                withContext(Dispatchers.Main) {
                    // The success callback always carries the AlreadyProvisioned status.
                    listener?.cardProvisioningSuccess(VPCardProvisioningResponse(VPProvisionStatus.AlreadyProvisioned))
                }
            }
        }
    }


    /**
     * The !! throws NullPointerException if the factory returns null. The cast throws
     * ClassCastException if the service is not a SessionRequestService.
     */
    fun getSamsungEncryptService(): SessionRequestService =
        ServiceFactory.createService(ServiceType.SAMSUNG_ENCRYPT_PAYLOAD)!! as SessionRequestService

    companion object {
        /**
         * XOR mask applied to table entries and to the key fields wherever they are turned into
         * offsets or lengths.
         */
        private const val KEY = 0x3eba2021e8f9349bL
        /**
         * These three ints are assigned once by initKeys. They are passed both raw to reflective
         * helpers and XORed with KEY in index arithmetic.
         */
        private var lengthKey = 0
        private var offsetKey = 0
        private var charKey = 0
        /**
         * Tables that decodeString and decodeChars read entries from. Each decoder checks them for
         * null, and the check decides which branch it takes.
         */
        private var byteTable: ByteArray? = null
        private var shortTable: ShortArray? = null
        private var charTable: CharArray? = null

        /**
         * Runs when the companion is first loaded, so the keys and tables are set before any
         * decode call can run.
         */
        init {
            initKeys()
        }

        /**
         * Leaves byteTable and charTable non-null, which sends decodeString down its byte-table
         * branch and makes decodeChars run its table transform.
         */
        private fun initKeys() {
            lengthKey = -386321168
            offsetKey = 1633515549
            charKey = 768944103
            byteTable = byteArrayOf()
            charTable = charArrayOf()
        }

        // Looks up a hidden static method once, then calls it and rethrows the underlying cause on failure
        private fun invokeCached(
            key: Int,
            loadOwner: () -> Any?,
            parameterTypes: Array<Class<*>>,
            vararg args: Any?
        ): Any? =
            try {
                // The cache is keyed by the int key. Only the first call for a given key runs
                // loadOwner and getMethod, and later calls reuse the stored Method. Each invoke
                // uses a null receiver, so the looked-up method must be static.
                val cache = ReflectionCache.methodCache
                val method = cache[key]
                    ?: (loadOwner() as Class<*>).getMethod("", *parameterTypes).also { cache[key] = it }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException. Rethrowing the cause lets callers see the original
                // exception, and the exception itself is rethrown when it has no cause.
                throw e.cause ?: e
            }

        // Rebuilds an obfuscated string from the byte/short key tables
        private fun decodeString(seed: Byte, lengthSeed: Int, offset: Int, stepSeed: Int, shift: Short): String {
            // The decoder object carries index, position, current and previous character between
            // the first reflective step and the loop below.
            val state = ByteArrayDecoder()
            val builder = StringBuilder()
            // A helper computes the string length from lengthSeed and lengthKey. A result of -1
            // means the length has to be read from a table instead.
            var length = invokeCached(
                529234932,
                {
                    ReflectionCache.loadClass(
                        ViewConfiguration.getScrollBarSize() shr 8,
                        (41506 - AudioTrack.getMinVolume().compareTo(0f)).toChar(),
                        Process.getGidForName("") + 51
                    )
                },
                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!),
                lengthSeed,
                lengthKey
            ) as Int
            val fromTable = length == -1
            if (fromTable) {
                var table = byteTable
                if (table != null) {
                    val source = table
                    table = ByteArray(source.size) { index ->
                        invokeCached(
                            -373874477,
                            {
                                ReflectionCache.loadClass(
                                    View.combineMeasuredStates(0, 0),
                                    (SystemClock.elapsedRealtime().compareTo(0L) + 41505).toChar(),
                                    50 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
                                )
                            },
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!),
                            source[index].toInt()
                        ) as Byte
                    }
                }
                // Takes the table entry at a helper-computed index, XORs it with KEY, adds
                // lengthKey XORed with KEY, and truncates the sum to a byte (or to a short in the
                // shortTable branch).
                length = if (table != null) {
                    val tableIndex = invokeCached(
                        529234932,
                        {
                            ReflectionCache.loadClass(
                                Color.alpha(0),
                                (41506 - Drawable.resolveOpacity(0, 0)).toChar(),
                                50 - TextUtils.getCapsMode("", 0, 0)
                            )
                        },
                        arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!),
                        offset,
                        offsetKey
                    ) as Int
                    ((byteTable!![tableIndex].toLong() xor KEY).toInt().toByte() +
                        (lengthKey.toLong() xor KEY).toInt()).toByte().toInt()
                } else {
                    ((shortTable!![offset + (offsetKey.toLong() xor KEY).toInt()].toLong() xor KEY).toInt().toShort() +
                        (lengthKey.toLong() xor KEY).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips decoding entirely, and an empty string is returned.
            if (length > 0) {
                // This is the start position in the table. Reading then walks backwards,
                // decrementing index once per character. The extra 1 is added only when the length
                // itself came from the table.
                state.index = offset + length - 2 + (offsetKey.toLong() xor KEY).toInt() + if (fromTable) 1 else 0
                // A helper receives the decoder state, stepSeed, charKey and the builder, and the
                // first character is taken from state.current. It is appended to the returned
                // builder before the loop starts at position 1.
                val appended = invokeCached(
                    -1129032930,
                    {
                        ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L),
                            (41506 - View.MeasureSpec.getSize(0)).toChar(),
                            51 - AudioTrack.getMaxVolume().compareTo(0f)
                        )
                    },
                    arrayOf<Class<*>>(
                        Any::class.java,
                        Int::class.javaPrimitiveType!!,
                        Int::class.javaPrimitiveType!!,
                        Any::class.java
                    ),
                    state,
                    stepSeed,
                    charKey,
                    builder
                ) as StringBuilder
                appended.append(state.current)
                state.previous = state.current
                var table = byteTable
                if (table != null) {
                    val source = table
                    table = ByteArray(source.size) { index -> (source[index].toLong() xor KEY).toInt().toByte() }
                }
                val useBytes = table != null
                state.position = 1
                // Each later character is the previous one plus (table value + shift) XOR seed,
                // truncated first to a byte or short. For example, with previous 'a' (97), value
                // 3, shift 0 and seed 1: 3 XOR 1 = 2, which gives 'c' (99). Because the characters
                // are chained, one wrong entry shifts every character after it.
                while (state.position < length) {
                    // Chooses the byte table or the short table according to whether byteTable was
                    // non-null when checked above.
                    if (useBytes) {
                        val value = (byteTable!![state.index--].toLong() xor KEY).toInt().toByte()
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor seed.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.index--].toLong() xor KEY).toInt().toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor seed.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.position = state.position + 1
                }
            }
            return builder.toString()
        }

        // Rebuilds an obfuscated string from the char key table
        private fun decodeChars(encoded: String?, reverse: Boolean, keys: IntArray): String {
            // ISO-8859-1 maps each character to exactly one byte, so bytes[index] lines up with
            // character index. A null input skips the per-character pass entirely.
            val bytes = encoded?.toByteArray(charset("ISO-8859-1"))
            val state = CharArrayDecoder()
            // The keys array is laid out as start offset in the table, character count, subtracted
            // shift, and rotation amount.
            val offset = keys[0]
            val count = keys[1]
            val shift = keys[2]
            val rotation = keys[3]
            var table = charTable
            if (table != null) {
                val source = table
                table = CharArray(source.size) { index ->
                    invokeCached(
                        -374440506,
                        {
                            ReflectionCache.loadClass(
                                Gravity.getAbsoluteGravity(0, 0),
                                (41506 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                                50 - TextUtils.getCapsMode("", 0, 0)
                            )
                        },
                        arrayOf<Class<*>>(Int::class.javaPrimitiveType!!),
                        source[index].code
                    ) as Char
                }
            }
            var chars = CharArray(count)
            // Copies count characters, starting at offset, from the transformed table into the
            // working buffer.
            System.arraycopy(table, offset, chars, 0, count)
            if (bytes != null) {
                val decoded = CharArray(count)
                state.position = 0
                var previous = '\u0000'
                while (state.position < count) {
                    val index = state.position
                    // A flag byte of 1 selects one helper and any other value selects the other.
                    // Both helpers receive the current character and the previously decoded
                    // character, so the output is chained as in decodeString.
                    decoded[index] = if (bytes[index].toInt() == 1) {
                        invokeCached(
                            101581605,
                            {
                                ReflectionCache.loadClass(
                                    View.MeasureSpec.getSize(0),
                                    (Gravity.getAbsoluteGravity(0, 0) + 41506).toChar(),
                                    50 - Color.argb(0, 0, 0, 0)
                                )
                            },
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!),
                            chars[index].code,
                            previous.code
                        ) as Char
                    } else {
                        invokeCached(
                            -1673425757,
                            {
                                ReflectionCache.loadClass(
                                    SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1,
                                    ((KeyEvent.getMaxKeyCode() shr 16) + 41506).toChar(),
                                    View.combineMeasuredStates(0, 0) + 50
                                )
                            },
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!),
                            chars[index].code,
                            previous.code
                        ) as Char
                    }
                    previous = decoded[state.position]
                    // The loop never increments position itself. It relies on this helper, which
                    // receives the state object, to move state.position forward.
                    invokeCached(
                        -2104187420,
                        {
                            ReflectionCache.loadClass(
                                -1 - TextUtils.lastIndexOf("", '0'),
                                (41506 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                50 - Color.red(0)
                            )
                        },
                        arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        state,
                        state
                    )
                }
                chars = decoded
            }
            // Rotates the buffer left by rotation places. For example, with count 5 and rotation
            // 2, "abcde" becomes "cdeab": the copy's first 2 characters move to the end, and the
            // other 3 move to the front.
            if (rotation > 0) {
                val copy = CharArray(count)
                System.arraycopy(chars, 0, copy, 0, count)
                val split = count - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal comes after rotation. Continuing the example, "cdeab" becomes "baedc".
            if (reverse) {
                val reversed = CharArray(count)
                state.position = 0
                while (state.position < count) {
                    reversed[state.position] = chars[count - state.position - 1]
                    state.position++
                }
                chars = reversed
            }
            // Applied last, this subtracts the shift from every character code. For example, shift
            // 1 turns 'd' into 'c'. A shift of zero or less leaves the characters unchanged.
            if (shift > 0) {
                state.position = 0
                while (state.position < count) {
                    chars[state.position] = chars[state.position] - keys[2]
                    state.position++
                }
            }
            return String(chars)
        }
    }
}
