/*
 * Turns failures from the network layer and from the in-app core SDK into VTLError values that
 * carry a code, a description, the VTLErrorType and the current correlation id. fromVicError maps
 * each VICErrorType to a matching VTLErrorType, except that a NoNetwork cause always wins and
 * DeviceAuthorizationFailed is routed through toVtlError. toVtlError branches on the NetworkError
 * subtype, clears session data on HTTP 401, and hands other server messages to fromApiErrorJson.
 * That method parses the body with Gson and matches its reason against strings rebuilt at call
 * time by decode, whose round and position steps run through methods looked up reflectively and
 * kept in ReflectionCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.actions

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.pelvinex.mobileEnablement.inAppCore.VICError
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.util.CharBuffer2
import com.pelvinex.mobileEnablement.tlcmFeature.model.APIErrorDetail
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLError
import com.pelvinex.mobileEnablement.tlcmFeature.model.VTLErrorType
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import java.lang.reflect.Method

/**
 * Error mapper converts errors from dependency SDKs and the network layer into [VTLError]
 * for the public API layer.
 */
object ErrorMapper {

    // Round keys and masks used when decoding the reason codes.
    private val roundKey0 = '\u7b32'
    /**
     * roundKey0 feeds the round that updates block[1] and roundKey1 the round that updates
     * block[0]; each mask is XORed with a long constant and cut to a Char before use.
     */
    private val roundKey1 = '\uf1a9'
    private val roundMask0 = '\u2dc4'
    private val roundMask1 = '\u9bff'

    /**
     * The result depends on the subtype of error; type is used only when error is null or a
     * subtype not matched below, so toVtlError(InvalidRequest) with no error yields
     * InvalidRequest's code and description.
     */
    fun toVtlError(type: VTLErrorType, error: NetworkError? = null): VTLError {
        val correlationId = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.correlationId

        return when (error) {
            is NetworkError.NoNetwork -> VTLError(
                VTLErrorType.NetworkFailure.code,
                VTLErrorType.NetworkFailure.description,
                VTLErrorType.NetworkFailure,
                correlationId
            )

            is NetworkError.Server -> {
                // Only status 401 counts as an expired session; any other server status goes to
                // body parsing in fromApiErrorJson.
                if (error.httpStatusCode == 401) {
                    // Mapping a 401 calls clearSessionData as a side effect, so this method is not
                    // a pure lookup and mapping the same error twice calls it twice.
                    VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.clearSessionData()
                    VTLError(
                        VTLErrorType.SessionExpired.code,
                        VTLErrorType.SessionExpired.description,
                        VTLErrorType.SessionExpired,
                        correlationId
                    )
                } else {
                    // The server message is treated as the JSON body; a null message goes straight
                    // to the ApiError fallback.
                    fromApiErrorJson(error.message)
                }
            }

            is NetworkError.Timeout, is NetworkError.Unknown -> VTLError(
                VTLErrorType.ApiError.code,
                VTLErrorType.ApiError.description,
                VTLErrorType.ApiError,
                correlationId
            )

            else -> VTLError(
                type.code, type.description,
                type,
                correlationId
            )
        }
    }

    /**
     * Maps a VIC error to a VTL error.
     */
    fun fromVicError(error: VICError): VTLError {
        val correlationId = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.correlationId

        // A NoNetwork cause takes precedence over the error type, so a HookDetection error with a
        // NoNetwork cause is reported as NetworkFailure.
        error.networkError?.let { networkError ->
            if (networkError is NetworkError.NoNetwork) {
                return VTLError(
                    VTLErrorType.NetworkFailure.code,
                    VTLErrorType.NetworkFailure.description, VTLErrorType.NetworkFailure,
                    correlationId
                )
            }
        }

        // The when is an expression with no else branch, so it must cover every VICErrorType; a
        // new type needs a branch here before this compiles.
        return when (error.errorType) {
            VICErrorType.EmptyAppId -> VTLError(
                VTLErrorType.EmptyAppId.code,
                VTLErrorType.EmptyAppId.description, VTLErrorType.EmptyAppId,
                correlationId
            )

            // Registration and authentication failures collapse into the same
            // DeviceAuthenticationFailed result.
            VICErrorType.DeviceRegistrationFailed, VICErrorType.DeviceAuthenticationFailed -> {
                VTLError(
                    VTLErrorType.DeviceAuthenticationFailed.code,
                    VTLErrorType.DeviceAuthenticationFailed.description,
                    VTLErrorType.DeviceAuthenticationFailed,
                    correlationId
                )
            }

            VICErrorType.DeviceRootDetection -> VTLError(
                VTLErrorType.DeviceRootDetection.code,
                VTLErrorType.DeviceRootDetection.description,
                VTLErrorType.DeviceRootDetection,
                correlationId
            )

            VICErrorType.HookDetection -> VTLError(
                VTLErrorType.HookDetection.code,
                VTLErrorType.HookDetection.description,
                VTLErrorType.HookDetection,
                correlationId
            )

            // Only this type depends on the network cause: toVtlError maps it by NetworkError
            // subtype, and with a null cause the ApiError type passed here is used.
            VICErrorType.DeviceAuthorizationFailed -> toVtlError(
                VTLErrorType.ApiError,
                error.networkError
            )

            VICErrorType.PlayIntegrityCheckFailed -> {
                VTLError(
                    VTLErrorType.PlayIntegrityCheckFailed.code,
                    VTLErrorType.PlayIntegrityCheckFailed.description,
                    VTLErrorType.PlayIntegrityCheckFailed,
                    correlationId
                )
            }
        }
    }

    /**
     * Every path without a matched reason ends in ApiError: null json, JSON that Gson parses to
     * null, an unmatched reason, or a JsonSyntaxException.
     */
    private fun fromApiErrorJson(json: String?): VTLError {
        val correlationId = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.correlationId

        json?.let {
            try {
                // fromJson can return null, for example on an empty body, which skips the let
                // block and falls through to the ApiError return.
                val apiError = Gson().fromJson(json, APIErrorDetail::class.java)
                apiError?.let {
                    //
                    // Mapping the error codes only if the reason matches any of the codes below
                    // other wise ApiError should be assigned.
                    //
                    val errorType =  when (it.reason) {
                        // Branches are tried top to bottom and the first equal string wins; each
                        // decode call runs only when its branch is reached, so a reason matching a
                        // later branch pays for decoding every earlier one.
                        decode("", 10) -> VTLErrorType.InvalidRequest
                        decode("", 10) -> VTLErrorType.InvalidCardId
                        decode("", 10) -> VTLErrorType.FeatureNotSupported
                        decode("", 9) -> VTLErrorType.SDKLockout
                        decode("", 8) -> VTLErrorType.InvalidNonce
                        decode("", 9) -> VTLErrorType.PayloadDecryptionFailed
                        decode("", 10) -> VTLErrorType.FeatureNotSupported
                        decode("", 10) -> VTLErrorType.TokenNotFound
                        decode("", 10) -> VTLErrorType.TokenStatusExists
                        else -> null
                    }
                    if (errorType == null) {
                        return VTLError(
                            VTLErrorType.ApiError.code,
                            VTLErrorType.ApiError.description,
                            VTLErrorType.ApiError,
                            correlationId
                        )
                    } else {
                        return VTLError(
                            errorType.code,
                            errorType.description,
                            errorType,
                            correlationId
                        )
                    }
                }
            } catch (exception: JsonSyntaxException) {
                // Only JsonSyntaxException is caught; after logging, control falls to the ApiError
                // return below.
                Logger.log("" + exception.stackTrace)
            }
        }

        return VTLError(
            VTLErrorType.ApiError.code,
            VTLErrorType.ApiError.description,
            VTLErrorType.ApiError,
            correlationId
        )
    }

    /**
     * Decodes an obfuscated string two characters at a time in 16 rounds; each round step is
     * delegated to a reflectively loaded method.
     */
    private fun decode(encoded: String, length: Int): String {
        // The source is read in pairs starting at position.index; the loop ends only because
        // advance moves that index forward.
        val source = encoded.toCharArray()
        val position = CharBuffer2()
        val decoded = CharArray(source.size)
        position.index = 0
        // block holds the working pair, and both halves are overwritten in place across the
        // rounds.
        val block = CharArray(2)
        while (position.index < source.size) {
            block[0] = source[position.index]
            block[1] = source[position.index + 1]
            // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so the second
            // round uses 17721 and the third -22782.
            var sum = 58224
            repeat(16) {
                val first = block[0].code
                // The second half is updated first from the first half: invokeRound gets the old
                // second half, (first + sum) XOR ((first shl 4) + the unmasked roundMask0), first
                // shifted right by 5 unsigned, and roundKey0.
                block[1] = invokeRound(
                    block[1].code,
                    (first + sum) xor ((first shl 4) + (roundMask0.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code),
                    first ushr 5,
                    roundKey0.code
                )
                val second = block[1].code
                // The first half is then updated from the new second half in the same way with
                // roundMask1 and roundKey1, so swapping these two steps changes the output.
                block[0] = invokeRound(
                    block[0].code,
                    (second + sum) xor ((second shl 4) + (roundMask1.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code),
                    second ushr 5,
                    roundKey1.code
                )
                sum -= 40503
            }
            // The finished pair is written back at the same index it was read from.
            decoded[position.index] = block[0]
            decoded[position.index + 1] = block[1]
            advance(position)
        }
        // Only the first length chars are returned, so trailing chars of the last pair are
        // dropped; length must not exceed the source size.
        return String(decoded, 0, length)
    }

    /**
     * The round method is resolved once, stored in ReflectionCache.methodCache under a fixed key,
     * then invoked as static with a null receiver and four ints, its result cast to Char.
     */
    private fun invokeRound(value: Int, mixed: Int, shifted: Int, key: Int): Char {
        try {
            var method = ReflectionCache.methodCache[-1332471874]
            if (method == null) {
                // getMethod asks for a public method on the resolved class taking four primitive
                // int parameters.
                val type = ReflectionCache.resolveClass(0, 41506.toChar(), 50) as Class<*>
                method = type.getMethod(
                    "",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                ReflectionCache.methodCache[-1332471874] = method
            }
            return (method as Method).invoke(null, value, mixed, shifted, key) as Char
        } catch (e: Throwable) {
            // Reflection wraps a thrown exception in InvocationTargetException, so the cause is
            // rethrown when present to surface the real failure.
            throw e.cause ?: e
        }
    }

    // Moves the decoding position on to the next character pair.
    private fun advance(position: CharBuffer2) {
        try {
            // Uses its own cache key but the same resolved class as invokeRound; the method takes
            // two Object parameters and gets the same CharBuffer2 for both.
            var method = ReflectionCache.methodCache[-592173855]
            if (method == null) {
                method = (ReflectionCache.resolveClass(0, 41506.toChar(), 50) as Class<*>)
                    .getMethod("", Any::class.java, Any::class.java)
                ReflectionCache.methodCache[-592173855] = method
            }
            (method as Method).invoke(null, position, position)
        } catch (e: Throwable) {
            // Unwraps reflective failures the same way as invokeRound.
            throw e.cause ?: e
        }
    }

}
