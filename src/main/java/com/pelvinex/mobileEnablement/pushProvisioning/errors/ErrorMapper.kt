/*
 * Converts failures from the in-app core layer, the payload and token layer, and network calls
 * into VPError values, each carrying the shared correlationId. mapVICError and mapPayloadError
 * mostly translate type codes one to one. mapVICError sends a no-network condition or an
 * authorization failure through mapNetworkError. mapNetworkError chooses by the kind of network
 * error: it clears session data on HTTP 401, and otherwise hands a server body to mapJsonError,
 * which may pass the detail list on to mapErrorResponse. Reason strings and a default message are
 * built at runtime by decrypt, which steps a DecodeState6 through transforms loaded by reflection.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.errors

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.pelvinex.mobileEnablement.inAppCore.VICError
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.decode.DecodeState6
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.ErrorCode
import com.pelvinex.mobileEnablement.pushProvisioning.tokens2.PlugError
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ApiErrorDetail
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError

import java.lang.reflect.Method

/**
 * Object responsible for transforming the errors into [VPError].
 *
 */
object ErrorMapper {
    /**
     * decrypt XORs this with a second constant to form the mask it strips from every transformed
     * character value, so changing it changes every decoded string.
     */
    private const val DECODE_SEED = 2294713257926368414L

    /**
     * Read once, when the object is first initialized, and then passed to every VPError built
     * here, so all mapped errors share that value.
     */
    private val correlationId = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.correlationId

    /**
     * This function maps InAppCoreError object into a VPError object.
     * @param VICErrorObject -  VICError object
     * @return VPError
     */
    fun mapVICError(VICErrorObject : VICError) : VPError {

        // A no-network error takes priority over the core error type: even an EmptyAppId error
        // that carries NoNetwork becomes NetworkFailure. Other network error kinds fall through to
        // the type mapping below.
        VICErrorObject.networkError?.let {
            if (VICErrorObject.networkError is NetworkError.NoNetwork) {
                return VPErrorType.NetworkFailure.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
        }

        // This when is an expression with no else branch, so it must cover every VICErrorType
        // value, and a new value needs a branch here before the code compiles.
        return when(VICErrorObject.errorType) {
            VICErrorType.EmptyAppId -> {
                VPErrorType.EmptyAppId.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            // Registration and authentication failures both collapse into the same
            // DeviceAuthenticationFailed result.
            VICErrorType.DeviceAuthenticationFailed, VICErrorType.DeviceRegistrationFailed -> {
                VPErrorType.DeviceAuthenticationFailed.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            VICErrorType.DeviceRootDetection -> {
                VPErrorType.DeviceRootDetection.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            VICErrorType.HookDetection -> {
                VPErrorType.HookDetection.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            // NoNetwork was already handled above, so the network error here is null or another
            // kind. For example, a Server error with status 401 yields SessionExpired and clears
            // session data, while a null error yields ApiError.
            VICErrorType.DeviceAuthorizationFailed -> {
                // Mapped via the attached network error
                mapNetworkError(VPErrorType.ApiError, VICErrorObject.networkError
                )
            }
            VICErrorType.PlayIntegrityCheckFailed -> {
                VPErrorType.PlayIntegrityCheckFailed.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
        }
    }

    /**
     * This function maps Encryption Payload Error object into a VPError object.
     * @param payloadError -  PlugError object
     * @return VPError
     */
    fun mapPayloadError(payloadError: PlugError): VPError {
        // Exhaustive when with no else, so each ErrorCode value needs its own branch.
        return when(payloadError.type) {
            ErrorCode.EmptyAppId -> {
                VPErrorType.EmptyAppId.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            ErrorCode.DeviceAuthenticationFailed -> {
                VPErrorType.DeviceAuthenticationFailed.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            ErrorCode.DeviceRootDetection -> {
                VPErrorType.DeviceRootDetection.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            ErrorCode.PlayIntegrityCheckFailed -> {
                VPErrorType.PlayIntegrityCheckFailed.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            ErrorCode.HookDetection -> {
                VPErrorType.HookDetection.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            ErrorCode.EmptyEncryptedPayload -> {
                VPErrorType.EmptyEncryptedPayload.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            ErrorCode.PayloadDecryptionFailed -> {
                VPErrorType.PayloadDecryptionFailed.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            ErrorCode.InvalidNonce -> {
                VPErrorType.InvalidNonce.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            ErrorCode.InvalidCardId -> {
                VPErrorType.InvalidCardId.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            // ErrorCode names without the TLCM prefix map to the TLCM-prefixed VPErrorType values
            // in this branch and the four after it.
            ErrorCode.InvalidOperationInput -> {
                VPErrorType.TLCMInvalidOperationInput.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            ErrorCode.InvalidRequest -> {
                VPErrorType.TLCMInvalidRequest.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            ErrorCode.TokenNotFound -> {
                VPErrorType.TLCMTokenNotFound.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            ErrorCode.FeatureNotSupported -> {
                VPErrorType.TLCMFeatureNotSupported.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            ErrorCode.TokenStatusExists -> {
                VPErrorType.TLCMTokenStatusExists.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            ErrorCode.SDKLockout -> {
                VPErrorType.SDKLockout.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            ErrorCode.NetworkFailure -> {
                VPErrorType.NetworkFailure.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            ErrorCode.SessionExpired -> {
                VPErrorType.SessionExpired.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
            ErrorCode.ApiError -> {
                VPErrorType.ApiError.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            }
        }
    }

    /**
     * This function maps Network Error object into a VPError object.
     * @param networkError -  NetworkError object
     * @param errorType - VPErrorType
     * @return VPError
     */
    fun mapNetworkError(
        errorType: VPErrorType,
        networkError: NetworkError? = null
    ): VPError {

        // Branch order decides the result, and because only NoNetwork, Server, Timeout and Unknown
        // are tested, a null or any other subtype reaches the final fallback.
        return if (networkError is NetworkError.NoNetwork) {
            VPErrorType.NetworkFailure.run {
                VPError(this, this.code, this.description, correlationId)
            }
        } else if (networkError is NetworkError.Server) {
            // Session data is cleared as a side effect before SessionExpired is returned, so any
            // caller of mapNetworkError can trigger it.
            if(networkError.httpStatusCode == 401){
                // Session expired
                VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.clearSessionData()
                VPErrorType.SessionExpired.run {
                    VPError(this, this.code, this.description, correlationId)
                }
            } else {
                // For any server status other than 401, the error message is treated as a JSON
                // body and mapped by its reason field.
                mapJsonError(networkError.message)
            }
        } else if(networkError is NetworkError.Timeout || networkError is NetworkError.Unknown ){
            // Default ApiError
            VPErrorType.ApiError.run {
                VPError(this, this.code, this.description, correlationId)
            }
        } else{
            // Fallback uses the caller's type, so mapNetworkError(VPErrorType.ApiError) with no
            // network error returns ApiError with that type's code and description.
            VPError(
                errorType,
                errorType.code,
                errorType.description,
                correlationId
            )
        }
    }

    /**
     * This function map error response into a VPError object.
     * @param apiErrorDetail - ApiErrorDetail
     * @return VPError
     */
    private fun mapErrorResponse(apiErrorDetail: ApiErrorDetail): VPError {
        val msg = StringBuilder()
        // A missing or empty message list still yields InvalidInfo, with a decoded default
        // description in place of server text.
        return if (apiErrorDetail.errorMessages.isNullOrEmpty()) {
            VPError(
                VPErrorType.InvalidInfo,
                VPErrorType.InvalidInfo.code,
                decrypt("", 38317),
                correlationId
            )
        } else {
            // Messages with null text are skipped, and each message after index 0 is appended
            // after a separator, so the description joins the server messages in list order.
            for (i in 0 until apiErrorDetail.errorMessages!!.size) {
                apiErrorDetail.errorMessages!![i].message?.let {
                    if (i == 0) {
                        msg.append(it)
                    } else {
                        msg.append("").append(it)
                    }
                }
            }
            // Type and code stay InvalidInfo, and only the description carries the server's
            // messages.
            VPError(
                VPErrorType.InvalidInfo,
                VPErrorType.InvalidInfo.code,
                msg.toString(),
                correlationId
            )
        }
    }

    /**
     * This function map error response into a VPError object.
     * @param response - String
     * @return VPError
     */
    private fun mapJsonError(response: String?): VPError {
        // A null body skips parsing and reaches the ApiError default at the end.
        if (response != null) {
            try {
                val apiErrorDetail =
                    Gson().fromJson(response, ApiErrorDetail::class.java)
                // The return inside let leaves mapJsonError directly, and a null parse result or a
                // null reason falls through to the ApiError default.
                apiErrorDetail?.reason?.let {
                    // Each branch compares the reason against a string decoded at call time, so
                    // every comparison runs decrypt again and unmatched reasons become ApiError.
                    return when (apiErrorDetail.reason) {
                        decrypt("", 16763) -> {
                            VPErrorType.InvalidCardId.run {
                                VPError(this, this.code, this.description, correlationId)
                            }
                        }
                        decrypt("", 2549) -> {
                            VPErrorType.InvalidNonce.run {
                                VPError(this, this.code, this.description, correlationId)
                            }
                        }
                        // This reason keeps the parsed detail, turning its messages into an
                        // InvalidInfo description.
                        decrypt("", 44887) -> {
                            mapErrorResponse(apiErrorDetail)
                        }
                        decrypt("", 1973) -> {
                            VPErrorType.SDKLockout.run {
                                VPError(this, this.code, this.description, correlationId)
                            }
                        }
                        decrypt("", 23473) -> {
                            VPErrorType.PayloadDecryptionFailed.run {
                                VPError(this, this.code, this.description, correlationId)
                            }
                        }
                        else -> {
                            VPError(VPErrorType.ApiError, VPErrorType.ApiError.code, VPErrorType.ApiError.description, correlationId)
                        }
                    }
                }
            } catch (e: JsonSyntaxException) {
                // Malformed JSON is only logged, and control continues to the ApiError default
                // below.
                Logger.log(e.stackTrace.toString())
            }
        }
        return VPError(VPErrorType.ApiError, VPErrorType.ApiError.code, VPErrorType.ApiError.description, correlationId)
    }

    /**
     * Decodes an encoded string literal with the given key, using the
     * transformations loaded reflectively through [ReflectionCache].
     */
    private fun decrypt(encoded: String, key: Int): String {
        // First pass turns each input char into a masked long, and second pass narrows those longs
        // to chars, so the output always has the input's length.
        val chars = encoded.toCharArray()
        val state = DecodeState6()
        // Key must be set before the first transform call, because that call receives the state.
        state.key = key
        val length = chars.size
        val decoded = LongArray(length)
        state.index = 0
        // This loop ends only once advance moves state.index past the last char, so the step
        // method must keep doing so.
        while (state.index < chars.size) {
            val index = state.index
            val value = try {
                val cache = ReflectionCache.methodCache
                // The transform is looked up by reflection once and then reused from methodCache
                // under this fixed key.
                var transform = cache[2118262480]
                if (transform == null) {
                    transform = (ReflectionCache.loadClass(0, 41506.toChar(), 50) as Class<*>)
                        .getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache[2118262480] = transform
                }
                (transform as Method).invoke(null, chars[index].code, state, state) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException, so the cause is rethrown to surface the original
                // error.
                throw e.cause ?: e
            }
            // The result is XORed with a mask derived from DECODE_SEED, and only its low 16 bits
            // survive the conversion to char.
            decoded[index] = value xor (DECODE_SEED xor 0x5f0fa6fe9cebb634L)
            advance(state)
        }
        val result = CharArray(length)
        // Index is reset because the first pass left it at the end.
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            result[index] = decoded[index].toInt().toChar()
            advance(state)
        }
        // Interning makes equal decoded strings share one instance, while the comparisons in
        // mapJsonError still use equals.
        return String(result).intern()
    }

    /**
     * Moves the decoding state on to the next character.
     */
    private fun advance(state: DecodeState6) {
        try {
            val cache = ReflectionCache.methodCache
            // Like the transform, the step method is cached under its own fixed key after the
            // first reflective lookup.
            var step = cache[-1497967375]
            if (step == null) {
                step = (ReflectionCache.loadClass(0, 41506.toChar(), 50) as Class<*>)
                    .getMethod("", Any::class.java, Any::class.java)
                cache[-1497967375] = step
            }
            (step as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            // The target's own exception is rethrown instead of the reflection wrapper, matching
            // decrypt.
            throw e.cause ?: e
        }
    }

}
