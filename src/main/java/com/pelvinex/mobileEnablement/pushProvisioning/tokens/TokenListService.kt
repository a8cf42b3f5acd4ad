/*
 * Sends a list-tokens request to the configured app's tokens endpoint and returns the reply
 * decoded as ListTokenResponse. doTokenRequest builds the path and URL from
 * EnvironmentConfiguration, adds one header whose name and input value are rebuilt at run time by
 * the companion's decrypt, encrypts the body, posts it and decodes the answer. decrypt gets a
 * string's length and first character from methods found by reflection and cached in
 * ReflectionCache.methodCache, then builds the rest from the byte table. The companion fields are
 * static and shared by every instance, and decrypt assigns none of them.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokens

import android.graphics.PointF
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.decode
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.DecodeState2
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListTokenResponse
import com.pelvinex.mobileEnablement.tlcmService.remote.data.ListTokensRequest
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method

class TokenListService(
    environmentConfig: EnvironmentConfiguration,
    httpConfig: HttpConfiguration
) : BaseService(environmentConfig, httpConfig) {

    companion object {
        /**
         * Each table entry and each key is xored with this mask as a Long and narrowed back to
         * Int, Byte or Short before use.
         */
        private const val XOR_MASK = 0x3eba2021e8f9349bL

        /**
         * Never assigned here; it is read only on the branches taken when encryptedTable is null.
         */
        private var shortTable: ShortArray? = null
        private var lengthKey: Int = -386321199
        private var charKey: Int = -39440467
        private var indexKey: Int = 869070721
        /**
         * Holds the source bytes for rebuilt strings; decrypt transforms only local copies and
         * reads characters from this array backwards.
         */
        private var encryptedTable: ByteArray? = byteArrayOf(
            23, 8, 25, 59, -17, 5, 31, 11, 15, 26, 23, 90, -108, -119, -106, -16, -30, -14, -24, -31,
            -22, -20, 27, 44, -73, -13, -28, -3, 80, -10, -83, -11, -21, -10, -25, -30, 45, -32, -76, -4, -20, -26, -18,
            -20, 45, -10, -83, -9, -9, -19, 25, -4, 36, -32, -66, -12, 83, -77, -17, -28, -23, -101, -101, -101
        )

        // Decodes a string hidden in the byte table and stores it in out[0].
        private fun decrypt(
            key: Byte,
            lengthSeed: Int,
            offsetSeed: Int,
            stateSeed: Int,
            shift: Short,
            out: Array<Any?>
        ) {
            // decrypt puts its result in out[0]; when the computed length is zero or negative, the
            // loop is skipped and out[0] gets an empty string.
            val state = DecodeState2()
            val builder = StringBuilder()
            // The length comes from the static method x(lengthSeed, lengthKey) on a class returned
            // by ReflectionCache.loadClass. The Method is cached under a fixed id that the index
            // lookup below also uses, so whichever lookup runs first supplies the Method for both.
            var length: Int = try {
                val args = arrayOf<Any?>(lengthSeed, lengthKey)
                val cache = ReflectionCache.methodCache
                var method = cache[529234932]
                if (method == null) {
                    val decoderClass = ReflectionCache.loadClass(
                        PointF.length(0.0f, 0.0f).compareTo(0.0f),
                        (41505 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 50
                    ) as Class<*>
                    method = decoderClass.getMethod("x", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[529234932] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // A length of -1 from x means the real length must be read from a table; useTable also
            // adds one to the start position computed below.
            val useTable = if (length == -1) 1 else 0
            if (useTable != 0) {
                var table = encryptedTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    // Each byte is passed through the reflected method v(Int); the result replaces
                    // only the local table, and encryptedTable itself stays unchanged.
                    for (index in 0 until size) {
                        val value = table[index]
                        val result: Byte = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = ReflectionCache.methodCache
                            var method = cache[-373874477]
                            if (method == null) {
                                method = (ReflectionCache.loadClass(
                                    ViewConfiguration.getMaximumFlingVelocity() shr 16,
                                    (41505 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                                    View.resolveSizeAndState(0, 0, 0) + 50
                                ) as Class<*>).getMethod("v", Int::class.javaPrimitiveType)
                                cache[-373874477] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        decoded[index] = result
                    }
                    table = decoded
                }
                if (table != null) {
                    val source = encryptedTable
                    // x(offsetSeed, indexKey) gives the index of the table byte that holds the
                    // length.
                    val index: Int = try {
                        val args = arrayOf<Any?>(offsetSeed, indexKey)
                        val cache = ReflectionCache.methodCache
                        var method = cache[529234932]
                        if (method == null) {
                            val decoderClass = ReflectionCache.loadClass(
                                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 1,
                                (41506 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                                PointF.length(0.0f, 0.0f).compareTo(0.0f) + 50
                            ) as Class<*>
                            method = decoderClass.getMethod("x", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[529234932] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // The length is (table byte xor mask) plus (lengthKey xor mask), wrapped to a
                    // signed byte, so it lies between -128 and 127 and only a positive value
                    // yields characters.
                    length = ((source!![index].toLong() xor XOR_MASK).toInt().toByte() +
                            (lengthKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![offsetSeed + (indexKey.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                        .toInt().toShort() + (lengthKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                // Characters after the first are read from this index downwards, one entry per
                // character.
                state.position = offsetSeed + length - 2 + (indexKey.toLong() xor XOR_MASK).toInt() + useTable
                // Method B receives the state, stateSeed, charKey and builder and returns the
                // builder; state.currentChar is then taken as the first character.
                val appended: Any? = try {
                    val args = arrayOf<Any?>(state, stateSeed, charKey, builder)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1129032930]
                    if (method == null) {
                        val decoderClass = ReflectionCache.loadClass(
                            View.resolveSizeAndState(0, 0, 0),
                            (41506 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                            ExpandableListView.getPackedPositionGroup(0L) + 50
                        ) as Class<*>
                        method = decoderClass.getMethod(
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
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                (appended as StringBuilder).append(state.currentChar)
                state.previousChar = state.currentChar
                // This xored copy serves only to set hasTable, which picks whether the byte table
                // or shortTable feeds the loop; the loop re-reads encryptedTable directly.
                var table = encryptedTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        decoded[index] = (table[index].toLong() xor XOR_MASK).toInt().toByte()
                    }
                    table = decoded
                }
                val hasTable = if (table != null) 1 else 0
                state.count = 1
                // Each further character is the previous one plus ((table value + shift) xor key);
                // for example, previous code 100, value + shift = 7 and key 2 give 100 + 5 = 105.
                // Because the sum runs on, one wrong character shifts every later one.
                while (state.count < length) {
                    if (hasTable != 0) {
                        val value = (encryptedTable!![state.position--].toLong() xor XOR_MASK).toInt().toByte()
                        state.currentChar =
                            (state.previousChar.code + ((value + shift).toByte().toInt() xor key.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.position--].toLong() xor XOR_MASK).toInt().toShort()
                        state.currentChar =
                            (state.previousChar.code + ((value + shift).toShort().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(state.currentChar)
                    state.previousChar = state.currentChar
                    state.count++
                }
            }
            out[0] = builder.toString()
        }
    }

    /**
     * Public entry point that only delegates to doTokenRequest.
     */
    suspend fun listTokens(paramListTokensRequest: ListTokensRequest): NetworkResult<ListTokenResponse> {
        return doTokenRequest(paramListTokensRequest)
    }

    private suspend fun doTokenRequest(paramListTokenRequest: ListTokensRequest): NetworkResult<ListTokenResponse> {
        // The same path string goes into the URL and into createAuthHeader, so both change
        // together if the route changes.
        val path = "/${environmentConfig.apiProductPath}/apps/${environmentConfig.externalAppId}/tokens"
        val url = environmentConfig.baseUrl + path
        val endpoint = Endpoint(url)
        val builder = defaultHeaders.newBuilder()
        val nameOut = arrayOfNulls<Any>(1)
        // Rebuilds the header name; the arguments come from framework calls on fixed inputs, and
        // the third one positions the read in the byte table.
        decrypt(
            (ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) - 1).toByte(),
            -61 - View.resolveSize(0, 0),
            617233638 - Gravity.getAbsoluteGravity(0, 0),
            ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) - 358554358,
            (116 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toShort(),
            nameOut
        )
        // The cast relies on decrypt always filling out[0], which it does, possibly with an empty
        // string.
        val headerName = (nameOut[0] as String).intern()
        val valueOut = arrayOfNulls<Any>(1)
        // Rebuilds the input for createAuthHeader the same way, with different seeds.
        decrypt(
            (MotionEvent.axisFromString("") + 1).toByte(),
            Gravity.getAbsoluteGravity(0, 0) - 70,
            (ViewConfiguration.getTouchSlop() shr 8) + 617233650,
            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 358554343,
            (View.MeasureSpec.getMode(0) - 14).toShort(),
            valueOut
        )
        // The header value is computed from the rebuilt string together with the request path, so
        // it is tied to this route.
        val headers = builder.add(headerName, createAuthHeader((valueOut[0] as String).intern(), path)).build()
        val provider = dataProvider
        // The body is sent in the form produced by encryptBody, and the reply is read as
        // BaseEncDataModel, then turned into ListTokenResponse by decode.
        val content = encryptBody(paramListTokenRequest)
        val type = BaseEncDataModelType().type
        val response = provider.post<BaseEncDataModel>(endpoint, headers, content, type)
        return decode(response, ListTokenResponse::class.java)
    }
}
