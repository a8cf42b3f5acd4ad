/*
 * Translates core-layer VICError values and their NetworkError causes into VDCError values stamped
 * with this mapper's appId. mapError picks a result from the core error type and, for
 * authorization failures, hands the network cause to mapNetworkError. That method turns an HTTP
 * 401 into a session expiry after clearing session data, and passes other server errors to
 * parseApiError, which reads a JSON error body with Gson and matches its reason. Reason text is
 * compared against strings built by the companion's decodeFromTable and decodeWithKey helpers.
 * Every method advances the shared companion counters modulo 128, and their parity chooses
 * branches, so outcomes depend on the order of earlier calls.
 */
package com.pelvinex.mobileEnablement.displayCardService.errors

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.strings.decode.DecodeBuffer
import com.strings.decode.DecodeContext
import com.pelvinex.mobileEnablement.displayCardService.model.APIErrorDetail
import com.pelvinex.mobileEnablement.displayCardService.model.ErrorMessage
import com.pelvinex.mobileEnablement.displayCardService.model.VDCError
import com.pelvinex.mobileEnablement.displayCardService.model.VDCErrorType
import com.pelvinex.mobileEnablement.inAppCore.VICError
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import java.lang.reflect.Method
import unnamed.MethodLookup

/**
 * Holds only the appId copied into every VDCError it builds; all other state lives in the
 * companion and is shared by every instance.
 */
class ErrorMapper(appId: String) {
    private val appId: String = appId

    /**
     * NoNetwork wins over any errorType and gives NetworkFailure; otherwise the when decides.
     * Because it has no else branch and is used as an expression, Kotlin requires it to cover
     * every VICErrorType value.
     */
    fun mapError(error: VICError): VDCError {
        // With the starting counters (branchCounter 0), seed is 29, so branchToggle becomes 29 and
        // the odd parity skips the throw below.
        val seed = branchCounter + 29
        branchToggle = seed % 128
        // An even seed reads networkError and then throws NullPointerException to the caller
        // instead of returning a mapping.
        if (seed % 2 == 0) {
            error.networkError
            throw NullPointerException()
        }
        // This check runs before errorType is examined, so losing connectivity masks root, hook or
        // integrity errors reported alongside it.
        error.networkError?.let {
            if (it is NetworkError.NoNetwork) {
                return VDCError(type = VDCErrorType.NetworkFailure, appId = appId)
            }
            // Reached only for causes other than NoNetwork; the counter update does not change
            // what is returned.
            val step = branchCounter + 95
            branchToggle = step % 128
        }

        return when (error.errorType) {
            // Registration failures are reported with the same DeviceAuthenticationFailed type as
            // authentication failures.
            VICErrorType.DeviceAuthenticationFailed, VICErrorType.DeviceRegistrationFailed ->
                VDCError(
                    type = VDCErrorType.DeviceAuthenticationFailed,
                    appId = appId
                )
            VICErrorType.EmptyAppId ->
                VDCError(
                    type = VDCErrorType.EmptyAppId,
                    appId = appId
                )
            VICErrorType.DeviceRootDetection -> {
                val result = VDCError(
                    type = VDCErrorType.DeviceRootDetection,
                    appId = appId
                )
                // The counter update happens after the result is built and does not affect it.
                val step = branchToggle + 51
                branchCounter = step % 128
                result
            }
            VICErrorType.HookDetection ->
                VDCError(
                    type = VDCErrorType.HookDetection,
                    appId = appId
                )
            // This is the only error type that looks at the network cause in detail. ApiError is
            // the fallback type that mapNetworkError uses when the cause is null or an unlisted
            // subtype.
            VICErrorType.DeviceAuthorizationFailed ->
                return mapNetworkError(VDCErrorType.ApiError, error.networkError)
            VICErrorType.PlayIntegrityCheckFailed -> VDCError(type = VDCErrorType.PlayIntegrityCheckFailed, appId = appId)
        }
    }

    /**
     * type is used only by the else branch, for a null or unlisted cause. Timeout and Unknown
     * always yield ApiError, and NoNetwork always yields NetworkFailure, whatever type is passed.
     */
    fun mapNetworkError(type: VDCErrorType, networkError: NetworkError? = null): VDCError {
        val seed = branchCounter + 45
        branchToggle = seed % 128
        return when (networkError) {
            is NetworkError.Server -> {
                val step = branchToggle + 1
                branchCounter = step % 128
                // Mapping a 401 has a side effect: session data is cleared on the in-app SDK
                // config interface before SessionExpired is returned. Every other status code goes
                // to body parsing.
                if (networkError.httpStatusCode == 401) {
                    VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.clearSessionData()
                    VDCError(type = VDCErrorType.SessionExpired, appId = appId)
                } else {
                    // The message carries the API error detail as JSON
                    parseApiError(networkError.message)
                }
            }
            is NetworkError.NoNetwork -> {
                // mapError returns before reaching here when its cause is NoNetwork, so this
                // branch matters only to direct callers of mapNetworkError.
                val result = VDCError(type = VDCErrorType.NetworkFailure, appId = appId)
                val step = branchToggle + 65
                branchCounter = step % 128
                result
            }
            is NetworkError.Timeout -> {
                val step = branchToggle + 9
                branchCounter = step % 128
                VDCError(type = VDCErrorType.ApiError, appId = appId)
            }
            is NetworkError.Unknown -> VDCError(type = VDCErrorType.ApiError, appId = appId)
            else -> VDCError(type = type, appId = appId)
        }
    }

    /**
     * Null input, JSON that Gson maps to null, a missing reason, an unmatched reason and a
     * JsonSyntaxException all end in a plain ApiError. Only a recognised reason yields a specific
     * type.
     */
    private fun parseApiError(s: String?): VDCError {
        s ?: return VDCError(type = VDCErrorType.ApiError, appId = appId)
        return try {
            // A new Gson instance is created on each call; nothing is kept between parses.
            val gson = Gson()
            val apiError = gson.fromJson(s, APIErrorDetail::class.java)
                ?: return VDCError(type = VDCErrorType.ApiError, appId = appId)
            val reason = apiError.reason ?: return VDCError(type = VDCErrorType.ApiError, appId = appId)
            // For example, branchCounter 0 gives seed 31, which is odd, so parsing continues. An
            // even seed throws NullPointerException before any reason is matched.
            val seed = branchCounter + 31
            branchToggle = seed % 128
            if (seed % 2 == 0) {
                throw NullPointerException()
            }
            // Reasons are matched by hash first, then against the decoded reason text
            when (reason.hashCode()) {
                -1536510080 -> {
                    // A matching hash alone is not enough. If the decoded text differs, control
                    // leaves the when and reaches the generic ApiError below. Here compareTo adds
                    // -1, 0 or 1 to the table offset.
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    if (reason == decodeFromTable(null, null, packedPositionForChild.compareTo(0L) + 128, "").intern()) {
                        return VDCError(type = VDCErrorType.PayloadDecryptionFailed, appId = appId)
                    }
                }
                -1536510079 -> {
                    // TextUtils.lastIndexOf on an empty string feeds into the offset given to
                    // decodeFromTable.
                    if (reason == decodeFromTable(null, null, 126 - TextUtils.lastIndexOf("", '0', 0), "").intern()) {
                        return VDCError(type = VDCErrorType.SDKLockout, appId = appId)
                    }
                }
                -1536510072 -> {
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    // Six of these hash cases, each with its own decoded text, map to
                    // InvalidCardRequest.
                    if (reason == decodeWithKey("", 3947 - packedPositionForGroup.compareTo(0L)).intern()) {
                        return VDCError(type = VDCErrorType.InvalidCardRequest, appId = appId)
                    }
                }
                -1296699399 -> {
                    // Only the sign of the elapsed CPU time, from compareTo, adjusts the key.
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    if (reason == decodeWithKey("", elapsedCpuTime.compareTo(0L) + 51202).intern()) {
                        // When the reason matches, a non-empty errorMessages list is joined into
                        // the message. A null or empty list falls through to the InvalidInfo
                        // without a message below.
                        apiError.errorMessages?.let { errorMessages ->
                            val step = branchCounter + 3
                            branchToggle = step % 128
                            // An even step evaluates isEmpty and then throws ArithmeticException,
                            // so the joined message is built only on odd steps.
                            if (step % 2 == 0) {
                                errorMessages.isEmpty()
                                throw ArithmeticException("/ by zero")
                            }
                            if (errorMessages.isNotEmpty()) {
                                val result = VDCError(
                                    type = VDCErrorType.InvalidInfo,
                                    message = joinMessages(errorMessages),
                                    appId = appId
                                )
                                // This parity check runs after the result is built; an even value
                                // throws NullPointerException instead of returning it.
                                val after = branchCounter + 105
                                branchToggle = after % 128
                                if (after % 2 == 0) {
                                    throw NullPointerException()
                                }
                                return result
                            }
                        }
                        return VDCError(type = VDCErrorType.InvalidInfo, appId = appId)
                    }
                }
                -1296669606 -> {
                    val length = PointF.length(0.0f, 0.0f)
                    // The point's length is reduced to its sign before it adjusts the key.
                    val lengthSign = if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1
                    if (reason == decodeWithKey("", 45053 - lengthSign).intern()) {
                        return VDCError(type = VDCErrorType.InvalidNonce, appId = appId)
                    }
                }
                -1296669578 -> {
                    // View.combineMeasuredStates contributes to the table offset in the same way
                    // the other cases use platform calls.
                    if (reason == decodeFromTable(null, null, View.combineMeasuredStates(0, 0) + 127, "").intern()) {
                        return VDCError(type = VDCErrorType.InvalidFeatureCode, appId = appId)
                    }
                }
                106734111 -> {
                    // shr 16 keeps only the high bits of the tap timeout before they are
                    // subtracted from the key.
                    if (reason == decodeWithKey("", 42649 - (ViewConfiguration.getTapTimeout() shr 16)).intern()) {
                        return VDCError(type = VDCErrorType.InvalidCardId, appId = appId)
                    }
                }
                -1534663998 -> {
                    if (reason == decodeWithKey("", TextUtils.getTrimmedLength("") + 44119).intern()) {
                        return VDCError(type = VDCErrorType.ProfileInformationNotSupported, appId = appId)
                    }
                }
                -1534663997 -> {
                    // The fading edge length is shifted right by 16 so that only its high bits
                    // move the key.
                    if (reason == decodeWithKey("", (ViewConfiguration.getFadingEdgeLength() shr 16) + 6199).intern()) {
                        return VDCError(type = VDCErrorType.InvalidCardRequest, appId = appId)
                    }
                }
                -1534663996 -> {
                    if (reason == decodeWithKey("", TextUtils.getOffsetBefore("", 0) + 24767).intern()) {
                        return VDCError(type = VDCErrorType.InvalidCardRequest, appId = appId)
                    }
                }
                -1534663995 -> {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    // Only the sign of the zoom controls timeout, from compareTo, changes the key.
                    if (reason == decodeWithKey("", zoomControlsTimeout.compareTo(0L) + 54600).intern()) {
                        return VDCError(type = VDCErrorType.InvalidCardRequest, appId = appId)
                    }
                }
                -1534663994 -> {
                    // The key repeat timeout is shifted right by 16 before it is subtracted from
                    // the table offset.
                    if (reason == decodeFromTable(null, null, 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), "").intern()) {
                        return VDCError(type = VDCErrorType.InvalidCardRequest, appId = appId)
                    }
                }
                -1534663993 -> {
                    val length = PointF.length(0.0f, 0.0f)
                    val lengthSign = if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1
                    // This case reuses the length-sign step from above, but here it adjusts a
                    // table offset rather than a key.
                    if (reason == decodeFromTable(null, null, 127 - lengthSign, "").intern()) {
                        return VDCError(type = VDCErrorType.InvalidCardRequest, appId = appId)
                    }
                }
            }
            // Reached when no hash matched, or when a hash matched but the decoded text did not.
            val result = VDCError(type = VDCErrorType.ApiError, appId = appId)
            val step = branchCounter + 61
            branchToggle = step % 128
            result
        } catch (ex: JsonSyntaxException) {
            // Only JsonSyntaxException is caught. Exceptions thrown by the decoders or the
            // reflective calls propagate to the caller.
            Logger.log(decodeWithKey("", 29851 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).intern() + ex.stackTrace)
            VDCError(type = VDCErrorType.ApiError, appId = appId)
        }
    }

    /**
     * Entries with a null message are skipped. The separator is left out only at index 0, so for
     * [null, "a", "b"] the result is separator+"a"+separator+"b".
     */
    private fun joinMessages(errorMessages: List<ErrorMessage>): String {
        var message = ""
        val size = errorMessages.size
        for (i in 0 until size) {
            // The counter moves once per entry, including entries whose message is null.
            val step = branchToggle + 65
            branchCounter = step % 128
            errorMessages[i].message?.let {
                message += if (i == 0) {
                    it
                } else {
                    buildString {
                        append(decodeWithKey("", 61687 - (ViewConfiguration.getTouchSlop() shr 8)).intern())
                        append(it)
                    }
                }
            }
        }
        // An empty list, or one whose messages are all null, falls back to the InvalidInfo
        // description, so the result is never the empty join.
        if (message.isEmpty()) {
            val step = branchToggle + 117
            branchCounter = step % 128
            message = VDCErrorType.InvalidInfo.description
            val after = branchToggle + 89
            branchCounter = after % 128
        } else {
            val step = branchCounter + 65
            branchToggle = step % 128
        }
        return message
    }

    companion object {
        // Parity counters steering the branch checks of the string decoders
        private var decoderToggle = 0
        /**
         * Together with decoderToggle, these are updated modulo 128 on every decode.
         */
        private var decoderCounter = 1
        /**
         * decodeFromTable checks decodeFromBytes first, then decodeFromChars; when both are false
         * it decodes the int codes.
         */
        private var decodeFromChars = false
        private var decodeFromBytes = false
        /**
         * Each character is remapped through a looked-up method on every decode before it is
         * indexed. The array stored here is never replaced by the mapped copy.
         */
        private var charTable: CharArray? = null
        /**
         * Passed to a looked-up method whose Int result is the shift subtracted from every decoded
         * character.
         */
        private var tableSeed = 0

        // Parity counters steering the branch checks of the mapper
        private var branchCounter = 0
        /**
         * Folded into each value in decodeWithKey, in a different way on each parity branch.
         */
        private var xorKey = 0L
        private var branchToggle = 1

        /**
         * Field initializers run before this block, and initDecoderState then sets the decoder
         * state. The platform calls that follow have their results discarded, and branchToggle
         * ends at 53, from branchCounter 0 plus 53.
         */
        init {
            initDecoderState()
            ViewConfiguration.getJumpTapTimeout()
            ExpandableListView.getPackedPositionGroup(0L)
            Gravity.getAbsoluteGravity(0, 0)
            TypedValue.complexToFloat(0)
            ViewConfiguration.getKeyRepeatTimeout()
            AudioTrack.getMaxVolume()
            View.resolveSizeAndState(0, 0, 0)
            TextUtils.getOffsetAfter("", 0)
            ViewConfiguration.getPressedStateDuration()
            SystemClock.uptimeMillis()
            Color.alpha(0)
            android.os.Process.myPid()
            SystemClock.currentThreadTimeMillis()
            val step = branchCounter + 53
            branchToggle = step % 128
        }

        @JvmStatic
        internal fun initDecoderState() {
            decodeFromBytes = true
            decodeFromChars = true
            tableSeed = 272525672
            charTable = charArrayOf()
            xorKey = -2709117524051165554L
        }

        // Decodes a string by reading its source backwards through the character table
        private fun decodeFromTable(charSource: String?, codes: IntArray?, offset: Int, byteSource: String?): String {
            var bytes: ByteArray? = null
            // The bytes are needed only by the byte path, which initDecoderState selects.
            if (byteSource != null) {
                val step = decoderCounter + 21
                decoderToggle = step % 128
                // An odd step converts the string and then throws NullPointerException; only an
                // even step keeps the bytes.
                if (step % 2 != 0) {
                    byteSource.toByteArray(charset(""))
                    throw NullPointerException()
                }
                bytes = byteSource.toByteArray(charset(""))
            }
            var charInput: CharArray? = null
            if (charSource != null) {
                val step = decoderCounter + 7
                decoderToggle = step % 128
                charInput = charSource.toCharArray()
                // The char array is created before the parity check, so an odd step throws after
                // the conversion.
                if (step % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
            }
            val buffer = DecodeBuffer()
            var table = charTable
            // Each entry is replaced by the Char returned for its code, building a fresh local
            // array for this call only.
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (index in 0 until length) {
                    val step = decoderCounter + 123
                    decoderToggle = step % 128
                    val tableChar = table[index]
                    val charValue: Char = try {
                        // Each Method is stored under a fixed int key after the first load, so
                        // later calls skip the class lookup.
                        val cache = MethodLookup.cache
                        var method = cache[-1690147318]
                        if (method == null) {
                            method = (MethodLookup.loadClass(
                                7 - TextUtils.indexOf("", "", 0, 0),
                                (Color.rgb(0, 0, 0) + 16777216).toChar(),
                                TextUtils.getTrimmedLength("")
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[-1690147318] = method
                        }
                        (method as Method).invoke(null, tableChar.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions from the target in
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // exception, and one without a cause is rethrown as it is.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    mapped[index] = charValue
                }
                table = mapped
            }
            // The shift is computed once per call from tableSeed and applied to every output
            // character.
            val shift: Int = try {
                val cache = MethodLookup.cache
                var method = cache[-1690028154]
                if (method == null) {
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val classIndex = elapsedRealtimeNanos.compareTo(0L) + 6
                    val classChar = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val frictionSign = if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1
                    method = (MethodLookup.loadClass(classIndex, classChar, frictionSign - 1) as Class<*>)
                        .getMethod("", Int::class.javaPrimitiveType)
                    cache[-1690028154] = method
                }
                (method as Method).invoke(null, tableSeed) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // The char path needs a non-null charSource and the codes path needs non-null codes;
            // the !! operators throw NullPointerException otherwise.
            if (!decodeFromBytes) {
                if (decodeFromChars) {
                    val input = charInput!!
                    buffer.length = input.size
                    val out = CharArray(buffer.length)
                    buffer.index = 0
                    while (buffer.index < buffer.length) {
                        val index = buffer.index
                        // Output position i reads the input from the end, at length-1-i, so for
                        // length 3 out[0] comes from input[2]. The offset is subtracted to index
                        // the table, and then the shift is subtracted.
                        out[index] = (table!![input[buffer.length - 1 - index].code - offset].code - shift).toChar()
                        // buffer.index is not advanced in this loop, so it ends only if the
                        // reflective call on buffer moves the index.
                        try {
                            val cache = MethodLookup.cache
                            var method = cache[-8191458]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val volumeSign = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
                                method = (MethodLookup.loadClass(
                                    volumeSign + 7,
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                    TextUtils.lastIndexOf("", '0') + 1
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[-8191458] = method
                            }
                            (method as Method).invoke(null, buffer, buffer)
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                    }
                    return String(out)
                }
                val input = codes!!
                buffer.length = input.size
                val out = CharArray(buffer.length)
                buffer.index = 0
                val step = decoderCounter + 71
                decoderToggle = step % 128
                while (buffer.index < buffer.length) {
                    val index = buffer.index
                    out[index] = (table!![input[buffer.length - 1 - index] - offset].code - shift).toChar()
                    // Unlike the other paths, this loop advances the index itself.
                    buffer.index = index + 1
                }
                return String(out)
            }
            val input = bytes!!
            buffer.length = input.size
            val out = CharArray(buffer.length)
            buffer.index = 0
            while (buffer.index < buffer.length) {
                val index = buffer.index
                val length = buffer.length
                val step = decoderCounter + 49
                decoderToggle = step % 128
                // The parity of each step chooses the formula for this character. Since length % 1
                // is always 0, the odd branch always reads input[0], modulo offset.
                if (step % 2 != 0) {
                    out[index] = (table!![input[(length % 1) ushr index] % offset].code - shift).toChar()
                    try {
                        val cache = MethodLookup.cache
                        var method = cache[-8191458]
                        if (method == null) {
                            val classIndex = View.MeasureSpec.getSize(0) + 7
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val floatSign = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
                            method = (MethodLookup.loadClass(
                                classIndex,
                                (-1 - packedPositionForChild.compareTo(0L)).toChar(),
                                floatSign
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[-8191458] = method
                        }
                        (method as Method).invoke(null, buffer, buffer)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                } else {
                    // The even branch reads the input from the end, as the other paths do, but
                    // adds offset instead of subtracting it.
                    out[index] = (table!![input[length - 1 - index] + offset].code - shift).toChar()
                    try {
                        val cache = MethodLookup.cache
                        var method = cache[-8191458]
                        if (method == null) {
                            method = (MethodLookup.loadClass(
                                (ViewConfiguration.getTouchSlop() shr 8) + 7,
                                View.MeasureSpec.getMode(0).toChar(),
                                TextUtils.indexOf("", '0', 0, 0) + 1
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[-8191458] = method
                        }
                        (method as Method).invoke(null, buffer, buffer)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                }
            }
            return String(out)
        }

        // Decodes a string character by character with the given key
        private fun decodeWithKey(source: String?, key: Int): String {
            val seed = decoderCounter + 27
            decoderToggle = seed % 128
            // A null source becomes null here, and chars!! then throws NullPointerException.
            val chars = source?.toCharArray()
            val context = DecodeContext()
            // The key is stored in the context so the reflective calls that receive the context
            // can read it.
            context.key = key
            val length = chars!!.size
            val values = LongArray(length)
            context.index = 0
            // The first pass computes one Long per character through a looked-up method. Neither
            // pass advances context.index itself; each depends on a reflective call on the context
            // to move it.
            while (context.index < chars.size) {
                val index = context.index
                val turn = decoderToggle + 1
                decoderCounter = turn % 128
                val sourceChar = chars[index]
                val cache = MethodLookup.cache
                // The parity of turn chooses the branch: even adds xorKey divided by a constant to
                // the value, and odd XORs the value with xorKey combined with a constant.
                if (turn % 2 == 0) {
                    val value: Long = try {
                        var method = cache[1497573581]
                        if (method == null) {
                            method = (MethodLookup.loadClass(
                                7 - View.getDefaultSize(0, 0),
                                KeyEvent.normalizeMetaState(0).toChar(),
                                Color.alpha(0)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache[1497573581] = method
                        }
                        (method as Method).invoke(null, sourceChar.code, context, context) as Long
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    values[index] = value + xorKey / 5028839762035530065L
                    try {
                        var method = cache[-1702778346]
                        if (method == null) {
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val classIndex = 8 - elapsedCpuTime.compareTo(0L)
                            val classChar = Color.argb(0, 0, 0, 0).toChar()
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val fractionSign = if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1
                            method = (MethodLookup.loadClass(classIndex, classChar, fractionSign) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                            cache[-1702778346] = method
                        }
                        (method as Method).invoke(null, context, context)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                } else {
                    val value: Long = try {
                        var method = cache[1497573581]
                        if (method == null) {
                            method = (MethodLookup.loadClass(
                                (ViewConfiguration.getScrollBarSize() shr 8) + 7,
                                (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                                -1 - TextUtils.lastIndexOf("", '0')
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache[1497573581] = method
                        }
                        (method as Method).invoke(null, sourceChar.code, context, context) as Long
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // As in the even branch, the context is passed on after the value is stored,
                    // which is where the index must move.
                    values[index] = value xor (xorKey xor 0x45ca071ea07cd951L)
                    try {
                        var method = cache[-1702778346]
                        if (method == null) {
                            val classIndex = 7 - ExpandableListView.getPackedPositionType(0L)
                            val minVolume = AudioTrack.getMinVolume()
                            val volumeSign = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
                            method = (MethodLookup.loadClass(
                                classIndex,
                                volumeSign.toChar(),
                                android.os.Process.myTid() shr 22
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[-1702778346] = method
                        }
                        (method as Method).invoke(null, context, context)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                }
            }
            // The second pass starts again from index 0 and turns each stored Long into a
            // character.
            val out = CharArray(length)
            context.index = 0
            val turn = decoderToggle + 19
            decoderCounter = turn % 128
            while (context.index < chars.size) {
                val index = context.index
                // toInt and then toChar keep only the low 16 bits of each value.
                out[index] = values[index].toInt().toChar()
                try {
                    val cache = MethodLookup.cache
                    var method = cache[-1702778346]
                    if (method == null) {
                        val classIndex = 7 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        val classChar = (android.os.Process.getGidForName("") + 1).toChar()
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        method = (MethodLookup.loadClass(
                            classIndex,
                            classChar,
                            1 - currentThreadTimeMillis.compareTo(-1L)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1702778346] = method
                    }
                    (method as Method).invoke(null, context, context)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            return String(out)
        }
    }
}
