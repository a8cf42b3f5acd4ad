/*
 * Connects one card's details to the Samsung Pay wallet. It loads the wallet's card list through
 * ProvisionService, matches cards by last four digits and brand, and maps the service's numeric
 * status codes and error reasons to VPProvisionStatus values. It also runs the push-provisioning
 * call. findProvisionableCard stores the loaded wallet callback in cachedProvisionData, which
 * loadProvisioningInfo and resolveProvisionStatus read only after calling it.
 * requestProvisionResult is the top-level path: it checks the service configuration, calls
 * checkProvisionStatus and turns the result into a SamsungPayWalletInfo. Bundle keys and messages
 * are built at run time by two companion helpers that write their result into a one-element output
 * array.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.samsung.android.sdk.samsungpay.v2.SpaySdk
import com.samsung.android.sdk.samsungpay.v2.card.Card
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.state.Marker
import com.pelvinex.mobileEnablement.pushProvisioning.state.CharArrayDecoder
import com.pelvinex.mobileEnablement.pushProvisioning.state.CharState
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel.SamsungPayWalletInfo
import com.pelvinex.mobileFoundation.dataProvider.Logger

import java.lang.reflect.Method

/**
 * Holds the target card details and the service configuration, and sends every wallet operation
 * through provisionService with the current context.
 */
class SamsungPayProvisioner(
    var context: Context,
    private val cardDetails: ProvisionModel.CardDetails,
    private val serviceConfig: ProvisionModel.ProvisionCard,
    private val provisionService: ProvisionService
) : Marker, ProvisioningMarker {

    /**
     * Set only by findProvisionableCard, even when that call returns null. Reading it earlier
     * throws UninitializedPropertyAccessException, so every reader here runs a card lookup first.
     */
    private lateinit var cachedProvisionData: SamsungPaySdkCallbackInfo

    /**
     * Returns the first card in wallet order that passes matchesCard. It returns null when the
     * list is null or empty, or when no card matches. The wallet result is cached before the list
     * is examined.
     */
    suspend fun findProvisionableCard(): Card? {
        val resolvedProvisionData = provisionService.loadWallet(context)
        this.cachedProvisionData = resolvedProvisionData

        val cardList = resolvedProvisionData.listOfCards
        // A missing card list still leaves cachedProvisionData set, so callers can read its status
        // afterwards.
        if (cardList == null) {
            return null
        }

        for (card in cardList) {
            // Logs every inspected card, not only the one that matches.
            Logger.log("card : $card")
            if (matchesCard(card)) {
                Logger.log("SamsungPay : " + card + " to Provision")
                return card
            }
        }

        return null
    }

    /**
     * The shown body never returns null. With a matching card, last4 is read from the card's info
     * bundle under a key built at run time. Without one, last4 is null. The status always comes
     * from the wallet result cached by the lookup.
     */
    suspend fun loadProvisioningInfo(): CardInfoResult? {
        val card = findProvisionableCard()
        if (card != null) {
            val cardInfo = card.cardInfo
            // The helper returns nothing; its result arrives in slot 0 of this array and is cast
            // to String.
            val keyOut = arrayOfNulls<Any>(1)
            decodeString(
                9 - Color.alpha(0),
                (63 - AudioTrack.getMinVolume().compareTo(0.0F)).toByte(),
                "",
                keyOut
            )
            // getString on a Bundle yields null when the key is absent, so last4 can be null even
            // for a matched card.
            return CardInfoResult(
                last4 = cardInfo.getString((keyOut[0] as String).intern()),
                provisionStatus = cachedProvisionData.status
            )
        }

        // No matching card: the status is still reported from the cached wallet result so callers
        // can tell why.
        return CardInfoResult(
            last4 = null,
            provisionStatus = cachedProvisionData.status
        )
    }

    /**
     * Maps the service status code. Code 1 goes to an error-reason check, code 2 goes to a
     * card-level lookup, code 0 means NotInstalled, and any other code means NotAvailable.
     * walletId concatenates status and data; for example, status 0 with null data gives "0null".
     */
    suspend fun checkProvisionStatus(): ProvisionStatusResult? {
        val status = provisionService.checkStatus(context)
        return when (status.status) {
            1 -> buildStatusFromResult(status)
            2 -> resolveProvisionStatus()
            else -> {
                // Codes 1 and 2 are already handled above, so only 0 needs a separate test here.
                if (status.status == 0) {
                    return ProvisionStatusResult(
                        status = VPProvisionStatus.NotInstalled,
                        walletId = "" + status.status + status.data
                    )
                } else {
                    return ProvisionStatusResult(
                        status = VPProvisionStatus.NotAvailable,
                        walletId = "" + status.status + status.data
                    )
                }
            }
        }
    }

    /**
     * Makes its own service call and leaves cachedProvisionData untouched. It is true only for
     * status code 2.
     */
    suspend fun isProvisioned(): Boolean {
        val status = provisionService.checkStatus(context)
        return status.status == 2
    }

    /**
     * Classifies a status-1 result by comparing its data string with two strings built at run
     * time. The first match wins. When neither matches it returns null, which
     * requestProvisionResult reports as NotAvailable.
     */
    private fun buildStatusFromResult(callbackInfo: SamsungPaySdkCallbackInfo): ProvisionStatusResult? {
        val errorReason = callbackInfo.data

        val setupOut = arrayOfNulls<Any>(1)
        decodeString(
            30 - (ViewConfiguration.getTapTimeout() shr 16),
            (TypedValue.complexToFloat(0).compareTo(0.0F) + 28).toByte(),
            "",
            setupOut
        )
        // Kotlin == on strings compares content, so a null errorReason never matches and falls
        // through.
        if (errorReason == (setupOut[0] as String).intern()) {
            return ProvisionStatusResult(
                status = VPProvisionStatus.WalletSetupNotCompleted,
                walletId = "" + callbackInfo.status + callbackInfo.data
            )
        }

        val updateOut = arrayOfNulls<Any>(1)
        decodeString(
            View.resolveSize(0, 0) + 29,
            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toByte(),
            "",
            updateOut
        )
        if (errorReason == (updateOut[0] as String).intern()) {
            return ProvisionStatusResult(
                status = VPProvisionStatus.WalletAppUpdateAvailable,
                walletId = "" + callbackInfo.status + callbackInfo.data
            )
        }

        // An unrecognised error reason yields null instead of a status.
        return null
    }

    /**
     * Resolution order: a matching card gives AlreadyProvisioned. Otherwise, non-null data in the
     * cached wallet result gives NotAvailable with its status code. Otherwise a second service
     * call, loadWalletInfo, is made, and its wallet bundle gives ReadyToProvision. If it has no
     * bundle but has data, the result is NotAvailable; with neither, the method returns null.
     */
    private suspend fun resolveProvisionStatus(): ProvisionStatusResult? {
        val card = findProvisionableCard()
        if (card != null) {
            return ProvisionStatusResult(
                status = VPProvisionStatus.AlreadyProvisioned
            )
        }

        // cachedProvisionData was just refreshed by the lookup above, so this reflects the current
        // wallet load.
        if (cachedProvisionData.data != null) {
            return ProvisionStatusResult(
                status = VPProvisionStatus.NotAvailable,
                walletId = "" + cachedProvisionData.status + cachedProvisionData.data,
                statusCode = cachedProvisionData.status
            )
        }

        // Reached only when no card matched and the cached wallet result carried no data.
        val walletInfo = provisionService.loadWalletInfo(context)

        if (walletInfo.walletData != null) {
            val dPanBundle = walletInfo.walletData
            // cardDPan and deviceId are both read from the same walletData bundle under keys built
            // by the indexed helper. Either may be null when its key is missing;
            // requestProvisionResult checks them later.
            val cardDPan = if (dPanBundle != null) {
                val keyOut = arrayOfNulls<Any>(1)
                decodeIndexedString("", true, intArrayOf(), keyOut)
                dPanBundle.getString((keyOut[0] as String).intern())
            } else {
                null
            }
            val deviceBundle = walletInfo.walletData
            var deviceId: String? = null
            if (deviceBundle != null) {
                val keyOut = arrayOfNulls<Any>(1)
                decodeIndexedString("", false, intArrayOf(), keyOut)
                deviceId = deviceBundle.getString((keyOut[0] as String).intern())
            }
            // ReadyToProvision is returned even if cardDPan or deviceId is null;
            // requestProvisionResult rejects that case.
            return ProvisionStatusResult(
                status = VPProvisionStatus.ReadyToProvision,
                cardDPan = cardDPan,
                deviceId = deviceId
            )
        } else if (walletInfo.data != null) {
            // walletId again joins status and data into one string for display and logging.
            return ProvisionStatusResult(
                status = VPProvisionStatus.NotAvailable,
                walletId = "" + walletInfo.status + walletInfo.data
            )
        }

        return null
    }

    /**
     * A card matches only when its info bundle exists, its stored last four digits equal
     * cardDetails.last4digits, and the brand names agree. For example, a Mastercard ending in 1234
     * matches only details with last4digits "1234" and brand MASTER_CARD.
     */
    fun matchesCard(card: Card): Boolean {
        val cardInfo = card.cardInfo ?: return false

        val last4digits = cardDetails.last4digits
        val keyOut = arrayOfNulls<Any>(1)
        decodeIndexedString("", false, intArrayOf(), keyOut)
        // != on strings is null-safe, so a missing bundle entry matches only a null last4digits.
        if (last4digits != cardInfo.getString((keyOut[0] as String).intern())) {
            return false
        }

        // Brands are compared by enum name as strings, through brandToName.
        return cardDetails.cardBrand.name == brandToName(card.cardBrand)
    }

    /**
     * Every brand other than MASTERCARD maps to VISA, so VISA card details also match cards of any
     * other non-Mastercard brand.
     */
    private fun brandToName(brand: SpaySdk.Brand) = when (brand) {
        SpaySdk.Brand.MASTERCARD -> ProvisionModel.CardBrand.MASTER_CARD.name
        else -> ProvisionModel.CardBrand.VISA.name
    }

    /**
     * Success means the response carries a card; its cardId becomes the dPan. Otherwise errors
     * holds status and data concatenated, for example status 5 with data "E" gives "5E".
     */
    suspend fun provisionCard(requestId: String, cardId: String, webViewData: String): ProvisionResult {
        val provisionResponse = provisionService.provision(requestId, cardId, webViewData, context)

        val card = provisionResponse.card
        if (card != null) {
            Logger.log("SamsungPay : $provisionResponse Provisioned Success")
            return ProvisionResult(dPan = card.cardId)
        }

        // Status and data are logged joined with an empty separator, matching the errors string
        // returned below.
        Logger.log("SamsungPay : Provision Failed " + provisionResponse.status + "" + provisionResponse.data)

        return ProvisionResult(errors = "" + provisionResponse.status + provisionResponse.data)
    }

    /**
     * Forwards to the service with the current context; the shown code does not enforce any
     * start/stop order.
     */
    fun startService() {
        provisionService.start(context)
    }

    fun stopService() {
        provisionService.stop(context)
    }

    /**
     * Same result as requestProvisionResult; it only delegates.
     */
    suspend fun fetchProvisionResult(): SamsungPayWalletInfo = requestProvisionResult()

    /**
     * Checks configuration before touching the wallet. A missing or empty service ID or issuer
     * name returns NotAvailable with a message built at run time. Otherwise it gets the status
     * from checkProvisionStatus and maps it to SamsungPayWalletInfo, adding an error message only
     * in the failure branches that carry one.
     */
    suspend fun requestProvisionResult(): SamsungPayWalletInfo {
        val serviceId = serviceConfig.samsungPayServiceId
        // isNullOrEmpty treats null and "" alike, and both stop here before any service call.
        if (serviceId.isNullOrEmpty()) {
            val messageOut = arrayOfNulls<Any>(1)
            decodeString(
                Drawable.resolveOpacity(0, 0) + 44,
                (TypedValue.complexToFloat(0).compareTo(0.0F) + 90).toByte(),
                "",
                messageOut
            )
            return SamsungPayWalletInfo(
                VPProvisionStatus.NotAvailable,
                (messageOut[0] as String).intern()
            )
        }

        val clientName = serviceConfig.samsungPayTspIssuerName
        // Checked after the service ID, so when both are missing only the service ID message is
        // returned.
        if (clientName.isNullOrEmpty()) {
            val messageOut = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 53,
                (KeyEvent.getDeadChar(0, 0) + 78).toByte(),
                "",
                messageOut
            )
            return SamsungPayWalletInfo(
                VPProvisionStatus.NotAvailable,
                (messageOut[0] as String).intern()
            )
        }

        // Null comes back when a status-1 error reason is unrecognised, or when
        // resolveProvisionStatus finds nothing to report.
        val provisioningData = checkProvisionStatus()
        if (provisioningData == null) {
            val logOut = arrayOfNulls<Any>(1)
            decodeIndexedString("", false, intArrayOf(), logOut)
            Logger.log((logOut[0] as String).intern())
            val messageOut = arrayOfNulls<Any>(1)
            decodeIndexedString("", true, intArrayOf(), messageOut)
            return SamsungPayWalletInfo(
                VPProvisionStatus.NotAvailable,
                (messageOut[0] as String).intern()
            )
        }

        // Each branch builds the final wallet info from the resolved status. Failure branches log
        // and pass walletId on as the error message.
        return when (provisioningData.status) {

            VPProvisionStatus.AlreadyProvisioned -> {
                val logOut = arrayOfNulls<Any>(1)
                decodeIndexedString("", false, intArrayOf(), logOut)
                Logger.log((logOut[0] as String).intern())
                SamsungPayWalletInfo(
                    provisionStatus = VPProvisionStatus.AlreadyProvisioned
                )
            }

            VPProvisionStatus.ReadyToProvision -> {
                val cardDPan = provisioningData.cardDPan
                val deviceId = provisioningData.deviceId

                // Both the device PAN and the device ID must be present and non-empty; missing
                // either one is downgraded to NotAvailable.
                if (!cardDPan.isNullOrEmpty() && !deviceId.isNullOrEmpty()) {
                    SamsungPayWalletInfo(provisionStatus = VPProvisionStatus.ReadyToProvision)
                } else {
                    val messageOut = arrayOfNulls<Any>(1)
                    decodeIndexedString(null, true, intArrayOf(), messageOut)
                    SamsungPayWalletInfo(
                        VPProvisionStatus.NotAvailable,
                        (messageOut[0] as String).intern()
                    )
                }
            }

            VPProvisionStatus.WalletSetupNotCompleted -> {
                Logger.log("SamsungPay VPErrorType : VPProvisionStatus.WALLET_SETUP_NOT_COMPLETED: " + provisioningData.walletId)
                SamsungPayWalletInfo(
                    provisionStatus = VPProvisionStatus.WalletSetupNotCompleted,
                    errorMessage = provisioningData.walletId
                )
            }

            VPProvisionStatus.WalletAppUpdateAvailable -> {
                Logger.log("SamsungPay VPErrorType : VPProvisionStatus.WALLET_APP_UPDATE_AVAILABLE: " + provisioningData.walletId)
                SamsungPayWalletInfo(
                    provisionStatus = VPProvisionStatus.WalletAppUpdateAvailable,
                    errorMessage = provisioningData.walletId
                )
            }

            // Treated as AlreadyProvisioned; the set-as-default detail is not passed on to the
            // caller.
            VPProvisionStatus.AlreadyProvisionedAndSetAsDefault -> {
                SamsungPayWalletInfo(
                    provisionStatus = VPProvisionStatus.AlreadyProvisioned
                )
            }

            VPProvisionStatus.NotAvailable -> {
                Logger.log("SamsungPay VPErrorType : VPProvisionStatus.NOT_AVAILABLE: " + provisioningData.walletId)
                SamsungPayWalletInfo(
                    provisionStatus = VPProvisionStatus.NotAvailable,
                    errorMessage = provisioningData.walletId
                )
            }

            // Unlike the other failure branches, walletId is logged but not returned as an error
            // message.
            VPProvisionStatus.NotInstalled -> {
                Logger.log("SamsungPay VPErrorType : VPProvisionStatus.NOT_INSTALLED: " + provisioningData.walletId)
                SamsungPayWalletInfo(
                    provisionStatus = VPProvisionStatus.NotInstalled
                )
            }
        }
    }

    companion object {
        /**
         * Source table for decodeString. Each use builds a transformed local copy, and this field
         * itself is never reassigned here.
         */
        private var primaryKeyTable: CharArray? = charArrayOf()

        /**
         * Passed through the same reflective transform as the table. The code of the result is
         * used as the grid width in row * width + column index arithmetic.
         */
        private val decodeSeedChar: Char = '\uCA5A'

        /**
         * Source table for decodeIndexedString, handled like primaryKeyTable but through a
         * different cached method.
         */
        private var secondaryKeyTable: CharArray? = charArrayOf()

        // Decodes a string by digraph substitution over the key table, then an XOR mask.
        // Helper methods are resolved reflectively and cached by id.
        private fun decodeString(length: Int, key: Byte, encoded: String?, out: Array<Any?>) {
            // The transformed table, the width derived from the seed, and the subtracted key all
            // feed the pair rules below.
            val source = encoded?.toCharArray()
            val state = CharState()
            // Each table char goes through one cached static method. The seed lookup below uses
            // the same cache id, so whichever runs first stores the method and the other reuses
            // it.
            var table = primaryKeyTable
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val tableChar = table[index]
                    val charValue = try {
                        val args = arrayOf<Any?>(tableChar.code)
                        val cache = ReflectionCache.cache
                        var method: Any? = cache[-373963850]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                ViewConfiguration.getKeyRepeatTimeout() shr 16,
                                (41506 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                                50 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[-373963850] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps callee exceptions in InvocationTargetException;
                        // rethrowing the cause gives callers the original exception.
                        throw e.cause ?: e
                    }
                    mapped[index] = charValue
                }
                table = mapped
            }

            val seed = decodeSeedChar
            val seedValue = try {
                val args = arrayOf<Any?>(seed.code)
                val cache = ReflectionCache.cache
                var method: Any? = cache[-373963850]
                if (method == null) {
                    method = (ReflectionCache.resolveClass(
                        TypedValue.complexToFloat(0).compareTo(0.0F),
                        (TextUtils.lastIndexOf("", '0', 0) + 41507).toChar(),
                        AndroidCharacter.getMirror('0').code + 2
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[-373963850] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // For an odd length, the last char is handled alone by subtracting key, and pairs
            // cover only the even prefix. For example, length 5 gives pairLength 4: index 4 is
            // done by subtraction and pairs (0,1) and (2,3) go through the grid rules.
            val decoded = CharArray(length)
            val pairLength: Int
            if (length % 2 != 0) {
                pairLength = length - 1
                decoded[pairLength] = (source!![pairLength].code - key).toChar()
            } else {
                pairLength = length
            }

            if (pairLength > 1) {
                state.position = 0
                while (true) {
                    val position = state.position
                    if (position >= pairLength) {
                        break
                    }
                    val first = source!![position]
                    state.firstChar = first
                    val second = source[position + 1]
                    state.secondChar = second
                    // Two equal chars have no grid position to compare, so each simply has key
                    // subtracted.
                    if (first == second) {
                        decoded[position] = (first.code - key).toChar()
                        decoded[position + 1] = (second.code - key).toChar()
                    } else {
                        val cache = ReflectionCache.cache
                        // This call receives the shared state and the width and returns the first
                        // char's column. The code then reads secondColumn, firstRow and secondRow
                        // from the same state object, which carries the positions used below.
                        val firstColumn = try {
                            val args = arrayOf<Any?>(
                                state, state, seedValue.code, state, state, seedValue.code, state,
                                state, seedValue.code, state, state, seedValue.code, state
                            )
                            var method: Any? = cache[-686980292]
                            if (method == null) {
                                val holder = ReflectionCache.resolveClass(
                                    TextUtils.indexOf("", ""),
                                    (Drawable.resolveOpacity(0, 0) + 41506).toChar(),
                                    (android.os.Process.myTid() shr 22) + 50
                                ) as Class<*>
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                    objectType, intType, objectType, objectType, intType, objectType
                                )
                                method = holder.getMethod("", *parameterTypes)
                                cache[-686980292] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // Same column: the first output index comes from another cached call, and
                        // the second is computed as secondRow * width + secondColumn.
                        if (firstColumn == secondColumn) {
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, seedValue.code, seedValue.code, state, state,
                                    seedValue.code, seedValue.code, state, seedValue.code, state
                                )
                                var method: Any? = cache[-524935502]
                                if (method == null) {
                                    val holder = ReflectionCache.resolveClass(
                                        Color.alpha(0),
                                        (ExpandableListView.getPackedPositionType(0L) + 41506).toChar(),
                                        ExpandableListView.getPackedPositionType(0L) + 50
                                    ) as Class<*>
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    method = holder.getMethod("", *parameterTypes)
                                    cache[-524935502] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * seedValue.code + state.secondColumn
                            val pairPosition = state.position
                            decoded[pairPosition] = table!![firstIndex]
                            decoded[pairPosition + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: both columns move one step left with wraparound. With
                            // width 5, column 0 becomes (0 + 5 - 1) % 5 = 4, and column 3 becomes
                            // 2.
                            if (firstRow == secondRow) {
                                state.firstColumn = (state.firstColumn + seedValue.code - 1) % seedValue.code
                                val newFirstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + seedValue.code - 1) % seedValue.code
                                val newSecondColumn = state.secondColumn
                                val pairPosition = state.position
                                decoded[pairPosition] = table!![firstRow * seedValue.code + newFirstColumn]
                                decoded[pairPosition + 1] = table[secondRow * seedValue.code + newSecondColumn]
                            } else {
                                val secondIndex = secondRow * seedValue.code + state.firstColumn
                                val pairPosition = state.position
                                decoded[pairPosition] = table!![firstRow * seedValue.code + secondColumn]
                                decoded[pairPosition + 1] = table[secondIndex]
                            }
                        }
                    }
                    // Advances one pair. The loop ends once position reaches pairLength, which is
                    // always even.
                    state.position += 2
                }
            }

            // The mask is applied after substitution to every char, including the odd tail, so the
            // order of these two stages matters.
            for (index in 0 until length) {
                decoded[index] = (decoded[index].code xor 0x359a).toChar()
            }
            // Callers read slot 0 and intern the string.
            out[0] = String(decoded)
        }

        // Decodes a slice of the key table, then applies per-char transforms, rotation, reversal and shift.
        private fun decodeIndexedString(encoded: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            val bytes = encoded?.toByteArray(Charsets.ISO_8859_1)
            val state = CharArrayDecoder()
            // params is read as offset, length, shift and rotation, in that order.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            // The secondary table is transformed char by char through its own cached method id, as
            // in decodeString.
            var table = secondaryKeyTable
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val tableChar = table[index]
                    val charValue = try {
                        val args = arrayOf<Any?>(tableChar.code)
                        val cache = ReflectionCache.cache
                        var method: Any? = cache[-374440506]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                TextUtils.getTrimmedLength(""),
                                (41506 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                49 - TextUtils.indexOf("", '0')
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[-374440506] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = charValue
                }
                table = mapped
            }

            var chars = CharArray(length)
            // Takes length chars starting at offset, so offset + length must not exceed the table
            // size.
            System.arraycopy(table, offset, chars, 0, length)

            if (bytes != null) {
                val decoded = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = state.index
                    if (index >= length) {
                        break
                    }
                    if (bytes[index].toInt() == 1) {
                        val current = chars[index]
                        val charValue = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectionCache.cache
                            var method: Any? = cache[101581605]
                            if (method == null) {
                                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val holder = ReflectionCache.resolveClass(
                                    elapsedCpuTime.compareTo(0L) - 1,
                                    (quartSecDegrees.compareTo(0.0) + 41506).toChar(),
                                    elapsedRealtimeNanos.compareTo(0L) + 49
                                ) as Class<*>
                                method = holder.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[101581605] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = charValue
                    } else {
                        val current = chars[index]
                        val charValue = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectionCache.cache
                            var method: Any? = cache[-1673425757]
                            if (method == null) {
                                val holder = ReflectionCache.resolveClass(
                                    AudioTrack.getMinVolume().compareTo(0.0F),
                                    ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 41506).toChar(),
                                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 50
                                ) as Class<*>
                                method = holder.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-1673425757] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = charValue
                    }
                    // previous is taken from the new output before the step call below.
                    previous = decoded[state.index]
                    // state.index is not incremented in this loop body. Progress relies on this
                    // call, which receives state twice.
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = ReflectionCache.cache
                        var method: Any? = cache[-2104187420]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                TypedValue.complexToFloat(0).compareTo(0.0F),
                                (41506 - AudioTrack.getMinVolume().compareTo(0.0F)).toChar(),
                                51 - AudioTrack.getMaxVolume().compareTo(0.0F)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[-2104187420] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = decoded
            }

            // Rotates left by rotation. For example, "abcde" with rotation 2 copies "ab" to
            // positions 3 and 4 and "cde" to positions 0 to 2, giving "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }

            // Reversal runs after rotation, so swapping these two steps would change the result.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    state.index++
                }
                chars = reversed
            }

            // Subtracts params[2], the same value as shift, from every char; this is the last
            // transform before output.
            if (shift > 0) {
                state.index = 0
                while (state.index < length) {
                    chars[state.index] = (chars[state.index].code - params[2]).toChar()
                    state.index++
                }
            }

            // The result goes into slot 0; callers cast and intern it.
            out[0] = String(chars)
        }
    }
}
