/*
 * Wraps a push-provisioning listener for one wallet code and rewrites the events it receives
 * before passing them to the delegate inherited from ScenarioListener. Supported-wallet results,
 * whether success or failure, are replaced by a one-wallet response that marks the configured
 * wallet ReadyToProvision. Card-provisioning results, whether success or failure, lead to a
 * blocking wait of about twelve seconds and then a WalletProvisioningInconclusive failure. Strings
 * shown to the delegate or printed through StringDecoder are built at run time by the companion's
 * decodeBlocks and decodeStream, whose inner steps are methods found by reflection and kept in
 * DynamicLoader.methodCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.pushProvisioning.DynamicLoader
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
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.BlockCursor
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.StreamCursor
import com.pelvinex.mobileEnablement.pushProvisioning.log.StringDecoder
import com.pelvinex.mobileEnablement.pushProvisioningService.model.provision.ProvisionResponse
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import java.lang.reflect.Method

/**
 * Both constructor arguments go to ScenarioListener; the delegate and walletCode members read in
 * the methods below are inherited from it.
 */
internal class WalletProvisioningCallback(
    listener: VisaPushProvisioningListener,
    walletCode: VPSupportedWalletCode
) : ScenarioListener(listener, walletCode) {

    /**
     * Prefix for every printed line. The three named wallet codes each get the name of their
     * matching VPTestScenario failure entry, and any other code gets a string built by
     * decodeBlocks.
     */
    private val logTag = when (walletCode) {
        VPSupportedWalletCode.VCEHPushProvision -> "" + VPTestScenario.ClickToPayProvisioningFailed.name
        VPSupportedWalletCode.GooglePayPushProvision -> "" + VPTestScenario.GooglePayCardProvisioningFailed.name
        VPSupportedWalletCode.SamsungPayPushProvision -> "" + VPTestScenario.SamsungPayCardProvisioningFailed.name
        else -> decodeBlocks("", 50 - signOf(ViewConfiguration.getScrollFriction())).intern()
    }

    /**
     * Only the first wallet whose code matches is inspected, and a line is printed only when its
     * status is not ReadyToProvision. The real response is not forwarded: the delegate receives
     * the list built by forwardSupportedWallet instead.
     */
    override fun supportedWalletSuccess(vppi: VisaPushProvisioningInterface, response: VPSupportedWalletResponse) {
        for (wallet in response.wallets) {
            if (wallet.code == walletCode) {
                val walletLabel = decodeWalletCode(walletCode)
                if (wallet.status != VPProvisionStatus.ReadyToProvision)
                    StringDecoder.printLine(logTag + "" + walletLabel + " " + wallet.status.name +
                            "" + walletLabel + " " + VPProvisionStatus.ReadyToProvision.name
                    )
                // Stops at the first match, so a later entry with the same code is never checked.
                break
            }
        }
        // Runs even when no wallet in the response matched, so the delegate sees ReadyToProvision
        // whatever came in.
        forwardSupportedWallet(vppi)
    }

    /**
     * The error is not passed on. The delegate gets the same ready-to-provision response as on
     * success.
     */
    override fun supportedWalletFailure(vppi: VisaPushProvisioningInterface, e: VPError) {
        decodeWalletCode(walletCode)
        e.code
        e.description
        VPProvisionStatus.ReadyToProvision.name

        // forward a corrected event
        forwardSupportedWallet(vppi)
    }

    /**
     * A real success is not reported as one. A line naming UnknownErrorOccured is printed, and
     * control passes to sendProvisioningRequest, which ends in a failure callback.
     */
    override fun cardProvisioningSuccess(
        vppi: VisaPushProvisioningInterface,
        response: VPCardProvisioningResponse
    ) {
        val walletLabel = decodeWalletCode(walletCode)
        StringDecoder.printLine(
            logTag + "" + walletLabel +
                    "" + walletLabel + " " + VPErrorType.UnknownErrorOccured.code +
                    " " + VPErrorType.UnknownErrorOccured.description
        )

        sendProvisioningRequest(vppi)
    }

    /**
     * Handled exactly like a success, so both real outcomes reach the delegate as the same
     * inconclusive failure.
     */
    override fun cardProvisioningFailure(vppi: VisaPushProvisioningInterface, e: VPError) {
        val walletLabel = decodeWalletCode(walletCode)
        StringDecoder.printLine(
            logTag + "" + walletLabel +
                    "" + walletLabel + " " + VPErrorType.UnknownErrorOccured.code +
                    " " + VPErrorType.UnknownErrorOccured.description
        )

        sendProvisioningRequest(vppi)
    }

    /**
     * Forwards a supportedWalletSuccess() response that marks the wallet as ready to provision
     */
    private fun forwardSupportedWallet(vppi: VisaPushProvisioningInterface) {

        // Holds one entry, for the configured walletCode, regardless of which wallets the real
        // response listed.
        val vpWallets = arrayListOf<VPSupportedWallet>()

        // Built from walletCode, the fixed ReadyToProvision status, the name from decodeWalletName
        // and two strings from decodeStream. Each decoded string is interned, so equal results
        // share one instance.
        vpWallets.add(
            VPSupportedWallet(
                walletCode,
                VPProvisionStatus.ReadyToProvision,
                decodeWalletName(walletCode),
                VPReason(
                    decodeStream(
                        TextUtils.getTrimmedLength(""), "", "", "",
                        (32074 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
                    ).intern()
                ),
                decodeStream(
                    ViewConfiguration.getScrollBarSize() shr 8, "", "", "",
                    (signOf(Process.getElapsedCpuTime()) - 1).toChar()
                ).intern()
            )
        )

        val response = VPSupportedWalletResponse(vpWallets)

        // The delegate is called directly, so the wrapped listener's callback runs on the caller's
        // thread before this method returns.
        delegate.supportedWalletSuccess(vppi, response)
    }

    /**
     * Forwards a cardProvisioningFailure() response
     */
    private fun forwardCardProvisioningFailure(vppi: VisaPushProvisioningInterface) {
        // Always reports WalletProvisioningInconclusive with that type's own code and description,
        // whatever the real provisioning result was.
        delegate.cardProvisioningFailure(
            vppi, VPError(
                VPErrorType.WalletProvisioningInconclusive,
                VPErrorType.WalletProvisioningInconclusive.code,
                VPErrorType.WalletProvisioningInconclusive.description, ""
            )
        )
    }

    /**
     * Waits on a stubbed successful provisioning result, then reports an inconclusive provisioning failure
     */
    private fun sendProvisioningRequest(vppi: VisaPushProvisioningInterface) {
        // Headers and body come from decoded strings and are placed in a status-200
        // NetworkResult.Success built locally.
        val headers = Headers.of(
            decodeBlocks("", View.resolveSize(0, 0) + 9).intern(),
            decodeBlocks("", 11 - (ViewConfiguration.getWindowTouchSlop() shr 8)).intern()
        )
        val origResult = NetworkResult.Success(
            200,
            headers,
            ProvisionResponse(
                decodeBlocks("", 3 - signOf(TypedValue.complexToFloat(0))).intern(),
                decodeStream(
                    897887917 - (ViewConfiguration.getLongPressTimeout() shr 16), "", "", "",
                    (KeyEvent.getMaxKeyCode() shr 16).toChar()
                ).intern()
            )
        )

        // Runs twelve times, because 1 until 13 excludes 13. Each runBlocking suspends for one
        // second, so the calling thread is held for about twelve seconds before the failure is
        // forwarded.
        for (attempt in 1 until 13) {
            runBlocking {
                delay(1000L)
                origResult
            }
        }

        // forward a corrected event
        forwardCardProvisioningFailure(vppi)
    }

    /**
     * Returns the wallet label used in log lines. The when has a branch for each of the three
     * codes and no else, so a new wallet code will not compile until it gets a branch here and in
     * decodeWalletName.
     */
    private fun decodeWalletCode(walletCode: VPSupportedWalletCode): String {
        return when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision ->
                decodeStream(
                    signOf(SystemClock.elapsedRealtime()) - 1, "", "", "",
                    Color.alpha(0).toChar()
                ).intern()
            VPSupportedWalletCode.SamsungPayPushProvision ->
                decodeStream(
                    2093613121 - KeyEvent.getDeadChar(0, 0), "", "", "",
                    (1 - signOf(AudioTrack.getMaxVolume())).toChar()
                ).intern()
            VPSupportedWalletCode.VCEHPushProvision ->
                decodeStream(
                    signOf(ViewConfiguration.getScrollFriction()) - 1, "", "", "",
                    (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                ).intern()
        }
    }

    /**
     * Supplies the name placed in the forwarded VPSupportedWallet, with a separately decoded
     * constant for each code.
     */
    private fun decodeWalletName(walletCode: VPSupportedWalletCode): String {
        return when (walletCode) {
            VPSupportedWalletCode.GooglePayPushProvision ->
                decodeBlocks("", ExpandableListView.getPackedPositionGroup(0L) + 6).intern()
            VPSupportedWalletCode.SamsungPayPushProvision ->
                decodeBlocks("", Color.rgb(0, 0, 0) + 16777223).intern()
            VPSupportedWalletCode.VCEHPushProvision ->
                decodeStream(
                    TextUtils.indexOf("", ""), "", "", "",
                    View.MeasureSpec.getMode(0).toChar()
                ).intern()
        }
    }

    /**
     * Holds the key constants and the two decoders. They keep no state of their own apart from the
     * shared DynamicLoader.methodCache, which they fill on first use.
     */
    private companion object {
        /**
         * Keys for decodeBlocks. The first and third are xored with a fixed long and narrowed to a
         * char before use; the second and fourth go straight to the reflected round function.
         */
        private const val BLOCK_KEY_0 = '\u111a'
        private const val BLOCK_KEY_1 = '\ue206'
        private const val BLOCK_KEY_2 = '\u3817'
        private const val BLOCK_KEY_3 = '\ub71a'
        /**
         * Masks for decodeStream. Each is xored with the same fixed long and narrowed to its
         * declared type, and their combination is xored into every output character.
         */
        private const val STREAM_MASK_LONG = 7726473947037204478L
        private const val STREAM_MASK_INT = 1131839486
        private const val STREAM_MASK_CHAR = '\uaa39'

        /**
         * Maps a float to -1, 0 or 1. NaN fails both comparisons and so yields -1.
         */
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /**
         * Same three-way sign for a Long; for example, signOf(5000L) is 1.
         */
        private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

        /**
         * Decodes an obfuscated constant two characters at a time over 16 rounds,
         * using round functions resolved by reflection.
         */
        private fun decodeBlocks(encoded: String, length: Int): String {
            val chars = encoded.toCharArray()
            val cursor = BlockCursor()
            val decoded = CharArray(chars.size)
            cursor.index = 0
            val block = CharArray(2)
            // Consumes two characters per pass, so the input must have even length; an odd length
            // would index past the end on the second read. The cursor is advanced by a reflected
            // call at the end of the pass.
            while (cursor.index < chars.size) {
                var position = cursor.index
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds. It goes
                // negative after the second round: 58224 − 40503 = 17721, then 17721 − 40503 =
                // −22782.
                var sum = 58224
                block[0] = chars[position]
                position++
                block[1] = chars[position]
                // Each round first replaces the right half using the left half, then replaces the
                // left half using the new right half. Swapping the two updates would change every
                // result.
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // Mixes the left half with sum and with itself shifted left by 4 plus a key
                    // derived from BLOCK_KEY_0. leftShift takes the high bits with an unsigned
                    // right shift of 5.
                    val leftMix = (left.code + sum) xor
                            ((left.code shl 4) + (BLOCK_KEY_0.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    val newRight = try {
                        // The round function is resolved once per cache key and reused afterwards.
                        // Its class is loaded through DynamicLoader with arguments computed from
                        // platform calls.
                        val cache = DynamicLoader.methodCache
                        var method = cache[-1332471874]
                        if (method == null) {
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val cls = DynamicLoader.loadClass(
                                TextUtils.indexOf("", ""),
                                ((ViewConfiguration.getLongPressTimeout() shr 16) + 41506).toChar(),
                                50 - signOf(packedPositionForGroup)
                            ) as Class<*>
                            method = cls.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-1332471874] = method
                        }
                        (method as Method).invoke(null, right.code, leftMix, leftShift, BLOCK_KEY_1.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps anything the invoked method throws, so the underlying
                        // cause is rethrown when there is one; otherwise the throwable itself
                        // propagates. Every reflected call below handles errors the same way.
                        val cause = e.cause
                        if (cause != null) throw cause
                        throw e
                    }
                    block[1] = newRight
                    val previousLeft = block[0]
                    val rightMix = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (BLOCK_KEY_2.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val rightShift = newRight.code ushr 5
                    val newLeft = try {
                        val cache = DynamicLoader.methodCache
                        // Both halves of a round use the same cache slot, so whichever lookup runs
                        // first fixes the Method that both halves call.
                        var method = cache[-1332471874]
                        if (method == null) {
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val cls = DynamicLoader.loadClass(
                                signOf(packedPositionForChild) + 1,
                                (Process.getGidForName("") + 41507).toChar(),
                                ImageFormat.getBitsPerPixel(0) + 51
                            ) as Class<*>
                            method = cls.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-1332471874] = method
                        }
                        (method as Method).invoke(null, previousLeft.code, rightMix, rightShift, BLOCK_KEY_3.code) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) throw cause
                        throw e
                    }
                    block[0] = newLeft
                    sum -= 40503
                }
                // Writes the pair back at the positions it was read from, so output order matches
                // input order.
                val blockStart = cursor.index
                decoded[blockStart] = block[0]
                decoded[blockStart + 1] = block[1]
                // advances the cursor to the next block
                try {
                    // The same cursor is passed as both arguments. The while loop depends on this
                    // call to move cursor.index forward; without it the same block would be
                    // processed forever.
                    val cache = DynamicLoader.methodCache
                    var method = cache[-592173855]
                    if (method == null) {
                        val mode = View.MeasureSpec.getMode(0)
                        val key = (ImageFormat.getBitsPerPixel(0) + 41507).toChar()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        method = (DynamicLoader.loadClass(mode, key, 50 - signOf(complexToFloat)) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        cache[-592173855] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) throw cause
                    throw e
                }
            }
            // Only the first length characters are returned, so the buffer must hold at least that
            // many; any characters after that are dropped.
            return String(decoded, 0, length)
        }

        /**
         * Decodes an obfuscated constant with a keyed stream whose steps are resolved by reflection.
         */
        private fun decodeStream(offset: Int, key: String, data: String, table: String, seed: Char): String {
            // Works on char-array copies of key and table, so the seeded edits and per-step
            // replacements below change only these arrays.
            val tableChars = table.toCharArray()
            val dataChars = data.toCharArray()
            val keyChars = key.toCharArray()
            val state = StreamCursor()
            val keyCopy = CharArray(keyChars.size)
            val tableCopy = CharArray(tableChars.size)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyChars.size)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableChars.size)
            // The seed is xored into the first key character and offset is added to the third
            // table character, so key needs at least one character and table at least three.
            keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
            tableCopy[2] = (tableCopy[2].code + offset.toChar().code).toChar()
            val decoded = CharArray(dataChars.size)
            state.index = 0
            while (state.index < dataChars.size) {
                // Two reflected reads of the state give the table position and the key position
                // for this step.
                val tableIndex = try {
                    val cache = DynamicLoader.methodCache
                    var method = cache[304829431]
                    if (method == null) {
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = (DynamicLoader.loadClass(
                            -1 - signOf(packedPositionForChild),
                            (41506 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                            View.MeasureSpec.getSize(0) + 50
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[304829431] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) throw cause
                    throw e
                }
                val keyIndex = try {
                    val cache = DynamicLoader.methodCache
                    var method = cache[938882170]
                    if (method == null) {
                        method = (DynamicLoader.loadClass(
                            View.resolveSize(0, 0),
                            (-16735710 - Color.rgb(0, 0, 0)).toChar(),
                            50 - View.MeasureSpec.makeMeasureSpec(0, 0)
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache[938882170] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) throw cause
                    throw e
                }
                // Scales the key character at index modulo 4 by 32718, so the key needs at least
                // four characters; for example, index 5 uses keyCopy[1].
                val keyProduct = keyCopy[state.index % 4].code * 32718
                val tableChar = tableCopy[tableIndex]
                // Receives the state with keyProduct and the table character, and its return value
                // is not used. It runs before state.current is read below.
                try {
                    val cache = DynamicLoader.methodCache
                    var method = cache[892040091]
                    if (method == null) {
                        val cls = DynamicLoader.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L),
                            (TextUtils.indexOf("", '0') + 41507).toChar(),
                            ExpandableListView.getPackedPositionChild(0L) + 51
                        ) as Class<*>
                        method = cls.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[892040091] = method
                    }
                    (method as Method).invoke(null, state, keyProduct, tableChar.code)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) throw cause
                    throw e
                }
                // The table slot at keyIndex gets a reflected mix of the scaled key and the table
                // character, and the key slot at keyIndex takes state.current. Later steps
                // therefore see both arrays altered.
                val mixedKey = keyCopy[keyIndex].code * 32718
                val mixedTableChar = tableCopy[tableIndex]
                val replacement = try {
                    val cache = DynamicLoader.methodCache
                    var method = cache[-1530874648]
                    if (method == null) {
                        val cls = DynamicLoader.loadClass(
                            TextUtils.indexOf("", '0', 0) + 1,
                            (41506 - TextUtils.indexOf("", "", 0)).toChar(),
                            49 - TextUtils.indexOf("", '0', 0, 0)
                        ) as Class<*>
                        method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-1530874648] = method
                    }
                    (method as Method).invoke(null, mixedKey, mixedTableChar.code) as Char
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) throw cause
                    throw e
                }
                tableCopy[keyIndex] = replacement
                val current = state.current
                keyCopy[keyIndex] = current
                val position = state.index
                // Each output character is the running character xored with the input character
                // and with the three masks, each first xored with the same fixed long. The Long
                // result is cut to Int and then to Char, keeping only its low 16 bits.
                decoded[position] = ((current.code xor dataChars[position].code).toLong() xor
                        (STREAM_MASK_LONG xor 0x6b39f31e43767ffeL) xor
                        (STREAM_MASK_INT.toLong() xor 0x6b39f31e43767ffeL).toInt().toLong() xor
                        (STREAM_MASK_CHAR.code.toLong() xor 0x6b39f31e43767ffeL).toInt().toChar().code.toLong())
                    .toInt().toChar()
                // Advances by exactly one, so each data position is written once.
                state.index = position + 1
            }
            return String(decoded)
        }
    }
}
