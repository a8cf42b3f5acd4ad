/*
 * Runs a card push-provisioning flow into a wallet and reports the outcome to the observer held by
 * ObserverHolder. start() records the start time, raises the liveData busy flag and picks a path
 * from the resolved wallet category. The sync path sends an encrypted-payload request and opens
 * the returned network URL through an intent. The async path sends a provision request and then
 * polls its status every 5000 ms. Each reported outcome of both network paths lowers the flag and
 * clears resultChannel through endFlow, and isRecent reads lastEventTime, so start() must set it
 * before either path runs.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.flow

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import androidx.lifecycle.viewModelScope
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectLoader
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.WalletStatusCategory
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.IndexState
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.PairState
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.PayloadEncryptService
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ProvisionStatusService
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.SendProvisionRequest
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ServiceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ServiceType
import com.pelvinex.mobileEnablement.pushProvisioning.state.ObserverHolder
import com.pelvinex.mobileEnablement.pushProvisioningService.model.provision.ProvisionUrlRequest
import com.pelvinex.mobileEnablement.pushProvisioningService.model.provision.StartProvisionRequest
import com.pelvinex.mobileEnablement.pushProvisioningService.model.provision.WalletFlowType
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VcehViewModel constructor(
    application: Application,
    private val startProvisionService: SendProvisionRequest,
    private val getProvisionStatusService: ProvisionStatusService,
    private val startDispatcher: CoroutineDispatcher,
    private val encPayload: String,
    private val walletName: String,
    private val walletCategory: String?,
    private val eventType: String
) : ProvisionViewModel(application) {

    /**
     * Start time in epoch milliseconds, set by start(). isRecent measures the 60 second window
     * from it.
     */
    @JvmField
    var lastEventTime: Long = 0

    private val tag = VcehViewModel::class.java.simpleName

    /**
     * Decoded once per instance. sendProvision compares the server status against pollStatus to
     * keep polling and against doneStatus to finish.
     */
    private val pollStatus = decodeStream(-1648558557, "", "", "", '\u0000')
    private val doneStatus = decodeStream(1517413823, "", "", "", '\u0000')
    private val spareStatus = decodeStream(0, "", "", "", 3236.toChar())
    /**
     * Used as a delay() argument, so it is 5000 milliseconds between status polls.
     */
    private val TIME_WINDOW_IN_SECONDS = 5000L

    /**
     * Created on first use, which only the sync path reaches. The cast throws ClassCastException
     * if the factory returns a different type.
     */
    private val cardInfo by lazy { ServiceFactory.createService(ServiceType.VCEH_ENCRYPT_PAYLOAD) as PayloadEncryptService }

    override fun start() {
        Logger.log(decodeGrid(20, 87, ""))
        // Set before the time stamp and the branch, so the busy state is visible before any
        // network call starts.
        liveData.value = true
        lastEventTime = System.currentTimeMillis()
        startProvisioning(WalletStatusCategory.resolve(walletCategory))
    }


    /**
     * Only the sync and async flow types start network work. Any other type reports
     * ProvisioningNotAllowed at once, and the callback is skipped if the observer reference yields
     * null.
     */
    private fun startProvisioning(category: WalletFlowType) {
        when (category) {
            WalletFlowType.WALLET_CATEGORY_SYNC_FLOW -> fetchToken()
            WalletFlowType.WALLET_CATEGORY_ASYNC_FLOW -> encryptAndRegister()
            else -> ObserverHolder.getRef().get()?.onVCEHCardProvisionFailure(
                VPErrorType.ProvisioningNotAllowed,
                null
            )
        }
    }


    private fun fetchToken() {
        // Runs on Main, so the result branches below run back on the main thread after the IO call
        // returns.
        CoroutineScope(Dispatchers.Main).launch {
            activatePendingToken(encPayload)
        }
    }


    private suspend fun activatePendingToken(pendingToken: String) {
        // Bundles the pending token with the wallet name and event type.
        val request = ProvisionUrlRequest(
            pendingToken,
            walletName,
            eventType,
            decodeGrid(7, 19, "")
        )
        when (
            val result = withContext(Dispatchers.IO) {
                cardInfo.encryptPayload(request)
            }
        ) {
            is NetworkResult.Success -> {
                // Cleared before branching because every Success branch below ends the flow.
                liveData.value = false
                // An empty URL is reported as WalletProvisioningError without any launch attempt.
                if (result.result.url.isEmpty()) {
                    ObserverHolder.getRef().get()?.onVCEHCardProvisionFailure(
                        VPErrorType.WalletProvisioningError,
                        null
                    )
                    endFlow()
                } else if (URLUtil.isNetworkUrl(result.result.url)) {
                    val intent = Intent(decodeGrid(26, 107, ""))
                    // The activity is started from the Application context rather than an
                    // Activity, which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        intent.data = Uri.parse(result.result.url)
                        // startActivity throws ActivityNotFoundException when no installed
                        // activity handles the intent. The catch turns that into NoBrowserFound.
                        getApplication<Application>().startActivity(intent)
                        // Reached only after the launch succeeded, so analytics and the
                        // success(true) callback never fire for a failed launch.
                        AnalyticsReporter.trackLog(
                            decodeStream(952383154, "", "", "", '\u0000'),
                            decodeStream(329574936, "", "", "", 23949.toChar())
                        )
                        ObserverHolder.getRef().get()?.onVCEHCardProvisionSuccess(true)
                        endFlow()
                    } catch (ex: ActivityNotFoundException) {
                        print(ex.stackTrace)
                        ObserverHolder.getRef().get()?.onVCEHCardProvisionFailure(
                            VPErrorType.NoBrowserFound,
                            null
                        )
                        endFlow()
                    }
                } else {
                    ObserverHolder.getRef().get()?.onVCEHCardProvisionFailure(
                        VPErrorType.WalletProvisioningError,
                        null
                    )
                    endFlow()
                }
            }
            is NetworkResult.Failure -> {
                // A Failure passes its NetworkError to the observer as ApiError. This bypasses
                // handleFailure, so the 60 second window does not change the error type here.
                Logger.log("$tag" + "")
                ObserverHolder.getRef().get()?.onVCEHCardProvisionFailure(
                    VPErrorType.ApiError,
                    result.error
                )
                liveData.value = false
                endFlow()
            }
            else -> handleFailure()
        }
    }

    private fun encryptAndRegister() {
        // Runs on the injected dispatcher within viewModelScope, so the work is cancelled when the
        // view model is cleared.
        viewModelScope.launch(startDispatcher) {
            requestProvision()
        }
    }

    private suspend fun requestProvision() {
        val request = StartProvisionRequest(encPayload, walletName)
        when (val response = withContext(Dispatchers.IO) {
            startProvisionService.sendProvision(request)
        }) {
            is NetworkResult.Success -> {
                // The provision id from the response becomes the token that every status poll
                // uses.
                val token = response.result.provisionId
                sendProvision(token)
            }
            is NetworkResult.Failure -> {
                Logger.log("$tag" + "")
                handleFailure(response.error)
            }
            else -> {
                // Any other result, such as an empty success, is reported without a NetworkError.
                Logger.log(decodeGrid(51, 118, ""))
                handleFailure()
            }
        }
    }


    // Waits, then polls the provision status; polls again while the status asks for it and the flow is recent.
    private suspend fun sendProvision(token: String) {
        when (val provisionResponse = withContext(Dispatchers.IO) {
            // The delay sits inside the IO context, so even the first status check waits 5000 ms
            // after the provision request succeeds.
            delay(TIME_WINDOW_IN_SECONDS)
            getProvisionStatusService.getStatus(token)
        }) {
            is NetworkResult.Failure -> {
                Logger.log("$tag" + "")
                handleFailure(provisionResponse.error)
            }
            is NetworkResult.SuccessEmpty -> {
                Logger.log("$tag" + "")
                handleFailure()
            }
            is NetworkResult.Success -> {
                val status = provisionResponse.result.status
                when {
                    // Each repeat is a recursive suspend call. With the 5000 ms delay, roughly a
                    // dozen polls fit before isRecent turns false. A pending status that arrives
                    // after 60 s falls to handleFailure, which then reports
                    // WalletProvisioningInconclusive.
                    status == pollStatus && isRecent() -> sendProvision(token)
                    // The done status ends the flow through reset, which reports success(false).
                    // The sync path reports success(true) after launching its intent.
                    status == doneStatus -> reset()
                    else -> handleFailure()
                }
            }
            else -> {}
        }
    }

    override fun reset() {
        Logger.log("$tag" + "")
        liveData.value = false
        ObserverHolder.getRef().get()?.onVCEHCardProvisionSuccess(false)
        endFlow()
    }

    /**
     * The error type depends on elapsed time. Within 60 s of start it is WalletProvisioningError,
     * and after that it is WalletProvisioningInconclusive. The optional NetworkError is passed
     * through unchanged.
     */
    private fun handleFailure(networkError: NetworkError? = null) {
        liveData.value = false
        if (isRecent()) ObserverHolder.getRef().get()?.onVCEHCardProvisionFailure(
            VPErrorType.WalletProvisioningError, networkError
        ) else ObserverHolder.getRef().get()?.onVCEHCardProvisionFailure(
            VPErrorType.WalletProvisioningInconclusive, networkError
        )
        endFlow()
    }

    private fun isRecent(): Boolean {
        // Integer division truncates to whole seconds. For example, 59,999 ms gives 59 and counts
        // as recent, while 60,000 ms gives 60 and does not.
        return (System.currentTimeMillis() - lastEventTime) / 1000 < 60
    }


    private fun endFlow() {
        // Clears the shared resultChannel from the base class. Every reported outcome of both
        // network paths ends here.
        resultChannel.clear()
    }

    companion object {
        /**
         * These constants are each XORed with one fixed 64-bit value inside decodeStream before
         * they enter the output mask.
         */
        private val cipherLong = 7726473947037204478L
        private val cipherChar = '\ub417'
        private val cipherInt = 1131839486
        private val gridChars = charArrayOf()
        private val gridWidth = '\uca5a'

        // Looks up a cached helper method by key and invokes it, rethrowing the underlying cause.
        private fun invokeCached(key: Int, types: Array<out Class<*>>, vararg args: Any?): Any? {
            try {
                val cache = ReflectLoader.methodCache
                var method = cache[key]
                if (method == null) {
                    method = (ReflectLoader.loadClass(0, '\ua222', 50) as Class<*>).getMethod("", *types)
                    cache[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Decodes an obfuscated string with a rolling key and a shifted table.
        private fun decodeStream(shift: Int, keyText: String, dataText: String, tableText: String, seed: Char): String {
            // Works on copies of the key and table so the caller's strings are never changed. Only
            // key index 0 and table index 2 are seeded before the loop.
            val objectType = Any::class.java
            val intType = Int::class.java
            val table = tableText.toCharArray()
            val data = dataText.toCharArray()
            val key = keyText.toCharArray()
            val state = IndexState()
            val keyCopy = key.copyOf()
            val tableCopy = table.copyOf()
            keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
            tableCopy[2] = tableCopy[2] + shift
            val out = CharArray(data.size)
            state.index = 0
            // Each pass lets the cached helpers advance the shared IndexState. The helpers use the
            // current key and table entries, and the state value they produce overwrites the key
            // slot the next pass reads.
            while (state.index < data.size) {
                val first = invokeCached(304829431, arrayOf(objectType), state) as Int
                val second = invokeCached(938882170, arrayOf(objectType), state) as Int
                // The key is read cyclically over its first four slots. For example, index 5 reads
                // keyCopy[1].
                val mixed = keyCopy[state.index % 4].code * 32718
                invokeCached(
                    892040091,
                    arrayOf(objectType, intType, intType),
                    state, mixed, tableCopy[first].code
                )
                val product = keyCopy[second].code * 32718
                tableCopy[second] = invokeCached(
                    -1530874648,
                    arrayOf(intType, intType),
                    product, tableCopy[first].code
                ) as Char
                val value = state.value
                keyCopy[second] = value
                val position = state.index
                // Each output char is the state value XORed with the input char at the same
                // position and with the folded companion constants, then narrowed to a Char.
                out[position] = (value.code.toLong() xor data[position].code.toLong() xor
                        (cipherLong xor 0x6b39f31e43767ffeL) xor
                        (cipherInt.toLong() xor 0x6b39f31e43767ffeL).toInt().toLong() xor
                        (cipherChar.code.toLong() xor 0x6b39f31e43767ffeL).toInt().toChar().code.toLong())
                    .toInt().toChar()
                state.index = position + 1
            }
            // Interning returns the pooled instance, so equal decoded strings share one object.
            return String(out).intern()
        }

        // Decodes an obfuscated string pair by pair through a character grid.
        private fun decodeGrid(length: Int, shift: Byte, text: String): String {
            val objectType = Any::class.java
            val intType = Int::class.java
            val source = text.toCharArray()
            val state = PairState()
            // The grid and its width both pass through the same cached helper before use. Grid
            // cells are addressed as row * width + column.
            val grid = CharArray(gridChars.size) { i ->
                invokeCached(-373963850, arrayOf(intType), gridChars[i].code) as Char
            }
            val width = (invokeCached(-373963850, arrayOf(intType), gridWidth.code) as Char).code
            val out = CharArray(length)
            val limit: Int
            // An odd length decodes its last char alone by subtracting shift. For example, length
            // 7 sets limit 6, decodes out[6] directly and leaves pairs 0-1, 2-3 and 4-5 for the
            // loop.
            if (length % 2 != 0) {
                limit = length - 1
                out[limit] = (source[limit].code - shift).toChar()
            } else {
                limit = length
            }
            if (limit > 1) {
                state.index = 0
                while (state.index < limit) {
                    val position = state.index
                    val first = source[position]
                    state.first = first
                    val second = source[position + 1]
                    state.second = second
                    // A pair of identical chars skips the grid and just subtracts shift from both.
                    if (first == second) {
                        out[position] = (first.code - shift).toChar()
                        out[position + 1] = (second.code - shift).toChar()
                    } else {
                        // The helper fills the row and column fields of the shared PairState. Its
                        // Int result is compared with secondCol to choose the branch below.
                        val found = invokeCached(
                            -686980292,
                            arrayOf(
                                objectType, objectType, intType, objectType, objectType, intType,
                                objectType, objectType, intType, objectType, objectType, intType, objectType
                            ),
                            state, state, width, state, state, width,
                            state, state, width, state, state, width, state
                        ) as Int
                        val secondCol = state.secondCol
                        if (found == secondCol) {
                            val index = invokeCached(
                                -524935502,
                                arrayOf(
                                    objectType, objectType, intType, intType, objectType, objectType,
                                    intType, intType, objectType, intType, objectType
                                ),
                                state, state, width, width, state, state,
                                width, width, state, width, state
                            ) as Int
                            // In this branch the second char keeps its own grid cell, and only the
                            // first comes from the helper's index.
                            val other = state.secondRow * width + state.secondCol
                            val at = state.index
                            out[at] = grid[index]
                            out[at + 1] = grid[other]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // For chars in the same row, each column moves one left with
                                // wraparound. With width 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                                state.firstCol = (state.firstCol + width - 1) % width
                                state.secondCol = (secondCol + width - 1) % width
                                val at = state.index
                                out[at] = grid[firstRow * width + state.firstCol]
                                out[at + 1] = grid[secondRow * width + state.secondCol]
                            } else {
                                // For chars in different rows, each keeps its row and takes the
                                // other char's column.
                                val other = secondRow * width + state.firstCol
                                val at = state.index
                                out[at] = grid[firstRow * width + secondCol]
                                out[at + 1] = grid[other]
                            }
                        }
                    }
                    state.index += 2
                }
            }
            // Runs over the full length, so the lone odd tail char is masked as well.
            for (i in 0 until length) {
                out[i] = (out[i].code xor 0x359a).toChar()
            }
            return String(out).intern()
        }
    }
}
