/*
 * Implements the token lifecycle interface with three operations: initialisation, listing token
 * details, and changing a token's status. Each operation runs on an IO coroutine and reports its
 * result to a caller-supplied listener on the main dispatcher. Listing first validates the
 * encrypted payload through a payload orchestrator. It then requires a supported feature on an
 * accepted platform before calling the list service, and maps the network result into VTL response
 * objects. Status updates are range-checked locally before the update service is called. Request
 * strings, comparison values and log text come from two companion decoders that call reflectively
 * resolved methods cached in ReflectionCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokenupdate

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.actions.ErrorMapper
import com.pelvinex.mobileEnablement.pushProvisioning.codec.CipherState
import com.pelvinex.mobileEnablement.pushProvisioning.codec.ShiftState
import com.pelvinex.mobileEnablement.pushProvisioning.tokens.TokenListService
import com.pelvinex.mobileEnablement.pushProvisioning.tokens.TokenUpdateService
import com.pelvinex.mobileEnablement.tlcmFeature.VTLInitialisationListener
import com.pelvinex.mobileEnablement.tlcmFeature.VTLTokenDetailsListener
import com.pelvinex.mobileEnablement.tlcmFeature.VTLUpdateTokenStatusListener
import com.pelvinex.mobileEnablement.tlcmFeature.VisaTLCMInterface
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLListTokenDetailsRequest
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetails
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLTokenDetailsResponse
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLUpdateTokenStatusRequest
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ApplyTokenLifeCycleRequest
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListToken
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListTokenResponse
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListTokensRequest
import com.pelvinex.mobileEnablement.tlcmService.remote.data.TokenMetaData
import com.pelvinex.mobileEnablement.validatePayloadService.data.ValidatePayloadState
import com.pelvinex.mobileEnablement.validatePayloadService.model.SupportedPlatform
import com.pelvinex.mobileEnablement.validatePayloadService.model.ValidatePayloadRequest
import com.pelvinex.mobileEnablement.validatePayloadService.orchestrator.ValidatePayloadOrchestratorFactory
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Stateless apart from the configuration and the two services built at construction, so one
 * instance can serve repeated calls; each call gets its own coroutine.
 */
class TokenLifecycleManager : VisaTLCMInterface {

    /**
     * Read during construction, so VisaInAppCoreInterfaceFactory must already hold a configured
     * interface before an instance is created.
     */
    private val configInterface = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface
    /**
     * The list and update services are built from the same environment and HTTP configuration
     * captured when this object is constructed; later configuration changes do not reach them.
     */
    private val listService = TokenListService(configInterface.getEnvironmentConfiguration(), configInterface.httpConfiguration)
    private val updateService = TokenUpdateService(configInterface.getEnvironmentConfiguration(), configInterface.httpConfiguration)

    constructor()

    /**
     * Launches on IO but immediately switches to Main, so CoreInitCoroutine.invokeBlocking runs on
     * the main dispatcher with that coroutine's scope passed as its argument.
     */
    override fun initialize(initListener: VTLInitialisationListener) {
        CoroutineScope(Dispatchers.IO).launch {

            withContext(Dispatchers.Main) {
                CoreInitCoroutine(initListener, this@TokenLifecycleManager).invokeBlocking(this)
            }

        }
    }

    /**
     * Returns at once; all work runs in a scope created for this call and not kept, so callers
     * cannot cancel it. The listener receives at most one callback, always on Main.
     */
    override fun listTokenDetails(requestObj: VTLListTokenDetailsRequest, listTokenListener: VTLTokenDetailsListener) {
        CoroutineScope(Dispatchers.IO).launch {

            // On a false result the helper has already sent exactly one failure callback, so this
            // path must return without notifying again.
            if (!checkPayloadAndListTokens(requestObj.encPayload, listTokenListener)) {
                return@launch
            }

            // The list request carries the same encrypted payload that was just validated, plus
            // optional metadata.
            val listTokensRequest = listTokensRequest(requestObj)
            val tokenDetailsResponse = listService.listTokens(listTokensRequest)
            // Only Failure, Success and SuccessEmpty are handled; if the result is none of these,
            // the listener hears nothing.
            if (tokenDetailsResponse is NetworkResult.Failure) {
                withContext(Dispatchers.Main) {
                    listTokenListener.listTokenDetailsFailure(
                        this@TokenLifecycleManager,
                        ErrorMapper.toVtlError(VTLErrorType.ApiError, tokenDetailsResponse.error)
                    )
                }
            } else if (tokenDetailsResponse is NetworkResult.Success) {
                // The success body is converted entry by entry into VTLTokenDetails before
                // delivery.
                withContext(Dispatchers.Main) {
                    listTokenListener.listTokenDetailsSuccess(
                        this@TokenLifecycleManager,
                        this@TokenLifecycleManager.tokenDetailsResponse(tokenDetailsResponse.result)
                    )
                }
            } else if (tokenDetailsResponse is NetworkResult.SuccessEmpty) {
                // An empty response is reported as success with an empty details object, not as a
                // failure.
                withContext(Dispatchers.Main) {
                    listTokenListener.listTokenDetailsSuccess(
                        this@TokenLifecycleManager, VTLTokenDetailsResponse()
                    )
                }
            }

        }
    }

    /**
     * Returns true only when validation succeeds and one filtered feature's code matches the
     * decoded value. It does not itself call the list service. Every false return has already sent
     * exactly one failure callback on Main, and a true return sends none, which is the contract
     * listTokenDetails relies on.
     */
    suspend fun checkPayloadAndListTokens(
        encPayload: String,
        listTokenListener: VTLTokenDetailsListener
    ): Boolean {
        // An empty payload fails before any orchestrator or network work is done.
        if (encPayload.isEmpty()) {
            withContext(Dispatchers.Main) {
                listTokenListener.listTokenDetailsFailure(
                    this@TokenLifecycleManager, ErrorMapper.toVtlError(
                        VTLErrorType.EmptyEncryptedPayload
                    )
                )
            }
            return false
        }

        // A new orchestrator is created on every call from the current configuration.
        val orchestrator = ValidatePayloadOrchestratorFactory.createValidatePayloadOrchestrator(
            configInterface.getEnvironmentConfiguration(), configInterface.httpConfiguration
        )
        // Stays false unless the feature loop finds a match, so the Failed and fallback branches
        // also make this method return false.
        var featureSupported = false
        // The request pairs a decoded identifier with the caller's encrypted payload.
        val validatePayloadApiRequest =
            ValidatePayloadRequest(
                decryptString(intArrayOf(), 8 - (ViewConfiguration.getJumpTapTimeout() shr 16)).intern(),
                encPayload
            )
        val validatePayloadResponse = orchestrator.validatePayload(
            validatePayloadApiRequest,
            decryptString(intArrayOf(), 5 - KeyEvent.normalizeMetaState(0)).intern()
        )

        if (validatePayloadResponse is ValidatePayloadState.Success) {
            val validatePayloadResponseSuccess = validatePayloadResponse
            Logger.log(decryptString(intArrayOf(), Color.green(0) + 44).intern())
            // Features are first narrowed by isPlatformSupported; only those are compared by code.
            val supportedFeatures = validatePayloadResponseSuccess.success.supportedFeatures

            for (feature in supportedFeatures.filter { isPlatformSupported(it.supportivePlatforms) }) {
                // The expected code is decoded again for each feature examined.
                val featureCode = unscrambleString(
                    (ViewConfiguration.getEdgeSlop() shr 16) + 2,
                    ViewConfiguration.getScrollFriction().compareTo(0.0f) + 98,
                    "",
                    false,
                    5 - SystemClock.currentThreadTimeMillis().compareTo(-1L)
                ).intern()
                if (feature.code != featureCode) {
                    continue
                }
                Logger.log(
                    unscrambleString(
                        ExpandableListView.getPackedPositionChild(0L) + 4,
                        View.MeasureSpec.getSize(0) + 113,
                        "",
                        false,
                        (ViewConfiguration.getEdgeSlop() shr 16) + 23
                    ).intern()
                )
                // The first matching feature ends the search; later features are not examined.
                featureSupported = true
                break
            }

            // Also taken when the success carries no features, or when none pass the platform
            // filter.
            if (!featureSupported) {
                Logger.log(
                    decryptString(intArrayOf(), 27 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).intern()
                )
                withContext(Dispatchers.Main) {
                    listTokenListener.listTokenDetailsFailure(
                        this@TokenLifecycleManager,
                        ErrorMapper.toVtlError(VTLErrorType.FeatureNotSupported)
                    )
                }
            }

        } else if (validatePayloadResponse is ValidatePayloadState.Failed) {
            // The underlying orchestrator error is passed to ErrorMapper, unlike the fallback
            // branch below.
            withContext(Dispatchers.Main) {
                listTokenListener.listTokenDetailsFailure(
                    this@TokenLifecycleManager,
                    ErrorMapper.toVtlError(VTLErrorType.ApiError, validatePayloadResponse.error)
                )
            }
            // Logging happens only after the failure callback has completed on Main.
            Logger.log(decryptString(intArrayOf(), ImageFormat.getBitsPerPixel(0) + 44).intern())

        } else {
            // Any validation state other than Success or Failed is reported as a generic ApiError
            // with no underlying error attached.
            withContext(Dispatchers.Main) {
                listTokenListener.listTokenDetailsFailure(
                    this@TokenLifecycleManager, ErrorMapper.toVtlError(VTLErrorType.ApiError)
                )
            }
            Logger.log(
                unscrambleString(
                    11 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 115,
                    "",
                    true,
                    51 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                ).intern()
            )
        }

        return featureSupported
    }

    /**
     * Returns true if any platform's first component equals the decoded platform value; an empty
     * list gives false. The comparison value is decoded afresh for each element.
     */
    fun isPlatformSupported(platforms: List<SupportedPlatform>): Boolean {
        for (p in platforms) {
            if (p.component1() == decryptString(intArrayOf(), 11 - View.resolveSizeAndState(0, 0, 0)).intern()) return true
        }
        return false
    }

    /**
     * Input validation runs synchronously on the calling thread. An invalid type/reason pair is
     * therefore reported on the caller's thread, whereas network results arrive on Main.
     */
    override fun updateTokenStatus(
        updateTokenRequest: VTLUpdateTokenStatusRequest,
        updateTokenStatusListener: VTLUpdateTokenStatusListener
    ) {
        // Rejecting here keeps operationTypeName and operationReasonName from being reached with
        // unlisted codes, which would yield empty names.
        if (!isValidOperation(
                updateTokenRequest.operationType, updateTokenRequest.operationReason
            )
        ) {
            updateTokenStatusListener.updateTokenStatusFailure(
                this@TokenLifecycleManager, ErrorMapper.toVtlError(
                    VTLErrorType.InvalidOperationInput
                )
            )
            return
        }

        // Like listing, this uses a fresh, unretained IO scope per call.
        CoroutineScope(Dispatchers.IO).launch {

            val applyTokenLifeCycleRequest =
                applyTokenLifeCycleRequest(updateTokenRequest)
            val updateTokenStatusApiResponse =
                updateService.updateTokenStatus(
                    applyTokenLifeCycleRequest
                )

            // Results are delivered to the listener on the main thread
            if (updateTokenStatusApiResponse is NetworkResult.Failure) {
                withContext(Dispatchers.Main) {
                    updateTokenStatusListener.updateTokenStatusFailure(
                        this@TokenLifecycleManager,
                        ErrorMapper.toVtlError(VTLErrorType.ApiError, updateTokenStatusApiResponse.error)
                    )
                }

            } else if (updateTokenStatusApiResponse is NetworkResult.Success) {
                // The success body is ignored; both Success and SuccessEmpty produce the same
                // callback.
                withContext(Dispatchers.Main) {
                    updateTokenStatusListener.updateTokenStatusSuccess(this@TokenLifecycleManager)
                }

            } else if (updateTokenStatusApiResponse is NetworkResult.SuccessEmpty) {
                withContext(Dispatchers.Main) {
                    updateTokenStatusListener.updateTokenStatusSuccess(this@TokenLifecycleManager)
                }
            }

        }
    }

    /**
     * Metadata is mapped only when present; a null tokenMetaData gives a request with null
     * metadata.
     */
    private fun listTokensRequest(
        request: VTLListTokenDetailsRequest
    ): ListTokensRequest {
        val metaData = request.tokenMetaData?.let {
            TokenMetaData(
                it.clientWalletAccountId,
                it.tokenLast4
            )
        }
        return ListTokensRequest(request.encPayload, metaData)
    }

    /**
     * Preserves the order of the response list; an empty list gives an empty details object, the
     * same result the SuccessEmpty branch sends.
     */
    internal fun tokenDetailsResponse(
        tokensList: ListTokenResponse
    ): VTLTokenDetailsResponse {
        val details = VTLTokenDetailsResponse()
        tokensList.forEach {
            details.add(tokenDetails(it))
        }
        return details
    }

    /**
     * Copies five fields by position into VTLTokenDetails; the constructor's parameter order must
     * match this order.
     */
    private fun tokenDetails(
        tokenDetailInfo: ListToken
    ): VTLTokenDetails {
        return VTLTokenDetails(
            tokenDetailInfo.tokenRequestorId,
            tokenDetailInfo.tokenRequestorName,
            tokenDetailInfo.tokenReferenceId,
            tokenDetailInfo.tokenType,
            tokenDetailInfo.tokenStatus
        )
    }

    /**
     * Converts the integer operation type and reason to their string names. It relies on
     * isValidOperation having passed, since unknown codes map to empty strings.
     */
    private fun applyTokenLifeCycleRequest(
        updateTokenRequest: VTLUpdateTokenStatusRequest
    ): ApplyTokenLifeCycleRequest {
        return ApplyTokenLifeCycleRequest(
            updateTokenRequest.tokenRequestorId,
            updateTokenRequest.tokenReferenceId,
            operationTypeName(updateTokenRequest.operationType),
            operationReasonName(updateTokenRequest.operationReason),
            updateTokenRequest.encPayload
        )
    }

    /**
     * Each operation type has its own reason range. Type 1 accepts reasons 1 to 3, type 2 accepts
     * 11 and 12, and type 3 accepts 21 to 23. For example, (2, 12) is valid, while (2, 3) and (4,
     * 1) are not. These ranges match the cases in operationReasonName.
     */
    fun isValidOperation(
        operationType: Int,
        operationReason: Int
    ): Boolean {
        return when (operationType) {
            1 -> operationReason > 0 && operationReason <= 3
            2 -> operationReason >= 11 && operationReason <= 12
            3 -> operationReason >= 21 && operationReason <= 23
            else -> false
        }
    }

    /**
     * Types 1 to 3 map to decoded names; any other value gives an empty string.
     */
    fun operationTypeName(operationType: Int): String {
        return when (operationType) {
            1 -> decryptString(intArrayOf(), 7 - Color.blue(0)).intern()
            2 -> unscrambleString(
                5 - TextUtils.indexOf("", '0', 0, 0),
                Process.getElapsedCpuTime().compareTo(0L) + 99,
                "",
                false,
                6 - View.MeasureSpec.makeMeasureSpec(0, 0)
            ).intern()
            3 -> unscrambleString(
                4 - (KeyEvent.getMaxKeyCode() shr 16),
                95 - TextUtils.getCapsMode("", 0, 0),
                "",
                false,
                7 - SystemClock.elapsedRealtimeNanos().compareTo(0L)
            ).intern()
            else -> ""
        }
    }

    /**
     * Reason codes 1–3, 11–12 and 21–23 map to decoded names, mirroring isValidOperation; any
     * other value gives an empty string.
     */
    fun operationReasonName(operationReson: Int): String {
        return when (operationReson) {
            1 -> unscrambleString(
                5 - TextUtils.lastIndexOf("", '0', 0),
                101 - AudioTrack.getMaxVolume().compareTo(0.0f),
                "",
                false,
                View.getDefaultSize(0, 0) + 24
            ).intern()
            2 -> decryptString(intArrayOf(), (KeyEvent.getMaxKeyCode() shr 16) + 21).intern()
            3 -> decryptString(
                intArrayOf(),
                ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 21
            ).intern()
            11 -> unscrambleString(
                (Process.myTid() shr 22) + 14,
                101 - KeyEvent.normalizeMetaState(0),
                "",
                false,
                19 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
            ).intern()
            12 -> decryptString(
                intArrayOf(),
                20 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)
            ).intern()
            21 -> decryptString(intArrayOf(), AudioTrack.getMaxVolume().compareTo(0.0f) + 18).intern()
            22 -> decryptString(intArrayOf(), 20 - TextUtils.getTrimmedLength("")).intern()
            23 -> decryptString(intArrayOf(), 20 - TextUtils.getOffsetBefore("", 0)).intern()
            else -> ""
        }
    }

    /**
     * Holds the two string decoders and their constants; every reflective method they call is
     * looked up once and then reused from ReflectionCache.
     */
    private companion object {

        /**
         * Passed with each shifted char code to the reflected per-char transform in
         * unscrambleString.
         */
        private val shiftKey = -845744181
        /**
         * Source table from which decryptString derives its round keys through the reflected int
         * transform.
         */
        private val keyTable = intArrayOf()

        // Decodes a string packed as 32-bit blocks through a 16-round Feistel network
        private fun decryptString(data: IntArray, length: Int): String {
            // The cipher state carries the block index and the left and right halves, and is
            // handed by reference to the reflected round and advance methods.
            val state = CipherState()
            val block = CharArray(4)
            // Each input int yields two 16-bit chars, so the output holds twice as many chars as
            // data has ints.
            val result = CharArray(data.size * 2)

            // Each key table entry is passed through a reflected static int-to-int method. The
            // method is resolved on first use and cached under a fixed key, so later calls skip
            // the class lookup.
            var firstPass = keyTable
            val firstDecoded = IntArray(firstPass.size)
            for (index in firstPass.indices) {
                val value = try {
                    var method = ReflectionCache.cache[-374351133]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            ViewConfiguration.getPressedStateDuration() shr 16,
                            (41506 - TextUtils.getTrimmedLength("")).toChar(),
                            50 - View.MeasureSpec.getMode(0)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        ReflectionCache.cache[-374351133] = method
                    }
                    (method as Method).invoke(null, firstPass[index]) as Int
                } catch (e: Throwable) {
                    // Rethrows the cause when present, so an exception from the invoked method
                    // surfaces instead of its InvocationTargetException wrapper.
                    throw e.cause ?: e
                }
                firstDecoded[index] = value
            }
            firstPass = firstDecoded

            // Only the size of the first pass feeds keyCount; the key values themselves are taken
            // from the second pass below.
            val keyCount = firstPass.size
            val keys = IntArray(keyCount)
            var secondPass = keyTable
            val secondDecoded = IntArray(secondPass.size)
            // The second pass transforms keyTable again with the same cached method key; its
            // output becomes the working key schedule.
            for (index in secondPass.indices) {
                val value = try {
                    var method = ReflectionCache.cache[-374351133]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            KeyEvent.normalizeMetaState(0),
                            (TextUtils.lastIndexOf("", '0', 0) + 41507).toChar(),
                            50 - Color.alpha(0)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        ReflectionCache.cache[-374351133] = method
                    }
                    (method as Method).invoke(null, secondPass[index]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                secondDecoded[index] = value
            }
            secondPass = secondDecoded
            System.arraycopy(secondPass, 0, keys, 0, keyCount)

            state.index = 0
            // Nothing in this loop body assigns state.index; it advances only through the
            // reflected call at the end of each block, which receives the state.
            while (state.index < data.size) {
                var position = state.index
                // Unpacking splits each int into a high and a low 16-bit char. For example,
                // 0x00410042 gives 'A' and 'B'. Chars 0 and 1 come from data[i], and chars 2 and 3
                // from data[i+1].
                val first = data[position]
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                position++
                block[3] = data[position].toChar()
                // Recombining high and low chars rebuilds the two 32-bit halves, which equal
                // data[i] and data[i+1].
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The key array is reordered in place before and after each block, so the round
                // keys seen by each block depend on how many blocks came before it.
                CipherState.reorderKeys(keys)
                // Each of the 16 rounds XORs the left half with that round's key and mixes it with
                // roundMix. The reflected method then combines the mixed value with the state, and
                // the halves swap: right becomes left and the computed value becomes right.
                for (round in 0 until 16) {
                    state.left = state.left xor keys[round]
                    val mixed = CipherState.roundMix(state.left)
                    val value = try {
                        var method = ReflectionCache.cache[-952944945]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                1 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                                (41506 - View.getDefaultSize(0, 0)).toChar(),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 50
                            ) as Class<*>).getMethod(
                                "",
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ReflectionCache.cache[-952944945] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                }
                val left = state.left
                val right = state.right
                // After the rounds the halves are swapped once more and whitened with keys[16] and
                // keys[17].
                val newRight = left xor keys[16]
                state.right = newRight
                val newLeft = right xor keys[17]
                state.left = newLeft
                // The unsigned shift keeps sign bits out of the high char when a half is negative.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.reorderKeys(keys)
                // Four chars are written starting at state.index * 2, which lines up with the two
                // ints read at that index.
                val offset = state.index
                result[offset * 2] = block[0]
                result[offset * 2 + 1] = block[1]
                result[offset * 2 + 2] = block[2]
                result[offset * 2 + 3] = block[3]
                try {
                    var method = ReflectionCache.cache[1102413033]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            ViewConfiguration.getKeyRepeatDelay() shr 16,
                            (41506 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                            ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 49
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.cache[1102413033] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are returned, so trailing chars produced by the last
            // block are dropped.
            return String(result, 0, length)
        }

        // Decodes a string by shifting each char, then rotating and optionally reversing the result
        private fun unscrambleString(
            rotation: Int,
            offset: Int,
            encoded: String?,
            reverse: Boolean,
            length: Int
        ): String {
            // A null encoded value gives a null array, which the non-null assertion in the loop
            // rejects as soon as a char is read.
            val source = encoded?.toCharArray()
            val state = ShiftState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                state.current = source!![position]
                // The shift wraps to 16 bits on conversion to Char. For example, 'a' (97) with
                // offset 3 becomes 'd' (100).
                val shifted = (offset + state.current.code).toChar()
                result[position] = shifted
                // The shifted code and shiftKey go to a cached reflected transform, whose char
                // result replaces the shifted one at this position.
                val value = try {
                    var method = ReflectionCache.cache[1623683776]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            TextUtils.indexOf("", ""),
                            (41506 - AudioTrack.getMinVolume().compareTo(0.0f)).toChar(),
                            CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 50
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.cache[1623683776] = method
                    }
                    (method as Method).invoke(null, shifted.code, shiftKey) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[position] = value
                // This reflected call receives the state and is the only step in the loop that can
                // move state.index forward.
                try {
                    var method = ReflectionCache.cache[795766463]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            MotionEvent.axisFromString("") + 1,
                            (((Process.getThreadPriority(0) + 20) shr 6) + 41506).toChar(),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 50
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.cache[795766463] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by rotation places. For example, "abcde" with rotation 2 becomes
            // "cdeab": the first two chars move to the end. Rotation must not exceed length, or
            // the array copies go out of bounds.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            // Reversal runs after rotation. For example, "cdeab" becomes "baedc". The loop again
            // advances through the same cached method key used above.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    reversed[position] = result[length - position - 1]
                    try {
                        var method = ReflectionCache.cache[795766463]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                View.resolveSizeAndState(0, 0, 0),
                                (CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 41506).toChar(),
                                MotionEvent.axisFromString("") + 51
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.cache[795766463] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            return String(result)
        }
    }

}
