/*
 * Sends a provisioning request as an encrypted POST and returns the typed network result.
 * sendProvision builds the path from the environment configuration and gets two strings from the
 * companion's decode: the header name and the argument to createAuthHeader. It then encrypts the
 * request and hands endpoint, headers, body and response type to the inherited dataProvider.
 * decode relies on invokeCached, which resolves helper methods reflectively once and keeps them in
 * the shared ReflectionCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.confirmation

import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.reflect.TypeToken

import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.DecodeState
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel
import com.pelvinex.mobileEnablement.pushProvisioningService.model.provision.StartProvisionRequest
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

import java.lang.reflect.Method

import kotlin.math.sign

class SendProvisionRequest(environmentConfig: EnvironmentConfiguration, httpConfig: HttpConfiguration) :
    BaseService(environmentConfig, httpConfig) {

    /**
     * /{apiProductPath}/apps/{externalAppId}/vcehProvision
     *
     */

    suspend fun sendProvision(request : StartProvisionRequest) : NetworkResult<ProvisionModel.ProvisionResponse2> {

        //endpoint
        val sendProvisionPath = "/" + environmentConfig.apiProductPath + "/apps/" + environmentConfig.externalAppId + "/vcehProvision"

        // The path alone, without baseUrl, is also passed to createAuthHeader, so changing it
        // changes both the request URL and the header input.
        val endpoint = Endpoint(environmentConfig.baseUrl + sendProvisionPath)

        // Starting from a builder over the inherited default headers keeps them, with the auth
        // header added on top.
        val headerBuilder = defaultHeaders.newBuilder()
        // The arguments are computed from Android framework calls at run time rather than written
        // as literals; they are the seed, the length and the offset into encodedChars, in that
        // order.
        val authHeaderName = decode(
            KeyEvent.normalizeMetaState(0).toChar(),
            13 - View.getDefaultSize(0, 0),
            ViewConfiguration.getLongPressTimeout() shr 16
        ).intern()
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        // Same scheme for the string passed to createAuthHeader; here the length also depends on
        // the sign of the packed group position.
        val authParameter = decode(
            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
            4 - packedPositionForGroup.sign,
            13 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        ).intern()
        val headers = headerBuilder
            .add(authHeaderName, createAuthHeader(authParameter, sendProvisionPath))
            .build()

        val body: Content = encryptBody(request)

        // Specify the expected response type using the custom TypeToken
        val responseType = ProvisionResponseTypeToken().type

        // Perform the post operation with the prepared parameters
        val result: NetworkResult<ProvisionModel.ProvisionResponse2> = dataProvider.post(
            endpoint,
            headers,
            body,
            responseType
        )
        requestCounter = (requestToggle + 85) % 128
        return result
    }

    // Custom TypeToken class for ProvisionResponse
    private class ProvisionResponseTypeToken : TypeToken<ProvisionModel.ProvisionResponse2>()

    /**
     * These counters live in the companion, so they are shared by every instance and call; taking
     * them mod 128 keeps them in 0..127.
     */
    private companion object {
        private var decodeToggle = 0
        private var decodeCounter = 1
        private var requestCounter = 1
        private var requestToggle = 0
        private val encodedChars = charArrayOf()
        /**
         * Passed unchanged to the second helper for every character that decode produces.
         */
        private const val DECODE_KEY = -665465057018972223L

        // Rebuilds an obfuscated string from encodedChars through reflectively resolved helpers
        private fun decode(seed: Char, length: Int, offset: Int): String {
            // decode runs two passes: the first maps each char of encodedChars from offset onward
            // to a long, and the second narrows each long to a Char.
            val state = DecodeState()
            val values = LongArray(length)
            state.index = 0
            decodeCounter = (decodeToggle + 117) % 128
            // Nothing else in the loop changes state.index, so the loop advances and ends only
            // through the helper call at key 437692912.
            while (state.index < length) {
                val position = state.index
                decodeToggle = (decodeCounter + 55) % 128
                val charValue = invokeCached(
                    -373993641,
                    arrayOf<Class<*>>(Int::class.java),
                    encodedChars[offset + position].code
                ) as Long
                val index = state.index.toLong()
                // For position p this combines the first helper's result with p, DECODE_KEY and
                // the seed's code.
                values[position] = invokeCached(
                    -1491767186,
                    arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java, Int::class.java),
                    charValue,
                    index,
                    DECODE_KEY,
                    seed.code
                ) as Long
                invokeCached(437692912, arrayOf<Class<*>>(Any::class.java, Any::class.java), state, state)
            }
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                // toInt keeps the low 32 bits of the long, then toChar keeps the low 16 bits of
                // that Int.
                chars[position] = values[position].toInt().toChar()
                invokeCached(437692912, arrayOf<Class<*>>(Any::class.java, Any::class.java), state, state)
            }
            return String(chars)
        }

        // Looks up (and caches) a static helper method and invokes it, unwrapping reflection exceptions
        private fun invokeCached(key: Int, parameterTypes: Array<Class<*>>, vararg args: Any): Any? {
            // Methods are found by key in the shared cache; on a miss they are resolved from the
            // class returned by resolveClass, stored, then invoked with a null receiver, as static
            // methods.
            try {
                val cache = ReflectionCache.cache
                var method: Any? = cache[key]
                if (method == null) {
                    method = (ReflectionCache.resolveClass(0, 41506.toChar(), 50) as Class<*>)
                        .getMethod("", *parameterTypes)
                    cache[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (thrown: Throwable) {
                // Reflection wraps errors from the target in InvocationTargetException; rethrowing
                // the cause passes the helper's own exception on, and an exception with no cause
                // is rethrown as is.
                throw thrown.cause ?: thrown
            }
        }
    }
}
