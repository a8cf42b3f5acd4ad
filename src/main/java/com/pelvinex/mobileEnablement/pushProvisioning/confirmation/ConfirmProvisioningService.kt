/*
 * Sends the push-provisioning confirmation to the backend and returns the parsed response.
 * confirmProvisioning delegates to postConfirmation, which builds a relative path from the
 * environment configuration, serializes the request with Gson and posts it with the default
 * headers plus one authorization header. The header's name and the key given to createAuthHeader
 * come from decodeString. decodeString fetches helper methods through ReflectionCache, whose
 * methodCache is shared by all calls, then decodes characters pair by pair through a character
 * grid and finishes with an XOR mask.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.confirmation

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.CharState
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ConfirmRequest
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ConfirmResponse
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method

/**
 * Service layer for confirming the push provisioning process.
 *
 * @param configuration EnvironmentConfiguration object with the environment details of the
 *                      service infrastructure.
 * @param httpConfiguration HTTP configuration used by the data provider.
 */
internal class ConfirmProvisioningService(
    configuration: EnvironmentConfiguration,
    httpConfiguration: HttpConfiguration
) : BaseService(configuration, httpConfiguration) {

    // ConfirmProvisioning api
    suspend fun confirmProvisioning(request: ConfirmRequest): NetworkResult<ConfirmResponse>? {
        // Although the return type is nullable, the delegate's declared type is non-null, so
        // callers get whatever dataProvider.post produces.
        return postConfirmation(request)
    }

    private suspend fun postConfirmation(request: ConfirmRequest): NetworkResult<ConfirmResponse> {

        // This relative path is used twice, once appended to baseUrl for the endpoint and once
        // passed to createAuthHeader, so both always describe the same route; for example
        // apiProductPath "/v1" and externalAppId "abc" give
        // "/v1/apps/abc/androidConfirmProvisioning".
        val uri =
            StringBuilder()
                .append(environmentConfig.apiProductPath)
                .append("/")
                .append("apps")
                .append("/")
                .append(environmentConfig.externalAppId)
                .append("/")
                .append("androidConfirmProvisioning")
                .toString()
        return dataProvider.post(
            endpoint = Endpoint(
                StringBuilder()
                    .append(environmentConfig.baseUrl)
                    .append(uri)
                    .toString()
            ),
            headers = defaultHeaders
                .newBuilder()
                .add(
                    decodeString(
                        Gravity.getAbsoluteGravity(0, 0) + 13,
                        ((KeyEvent.getMaxKeyCode() shr 16) + 111).toByte(),
                        ""
                    ).intern(),
                    createAuthHeader(
                        decodeString(
                            4 - View.combineMeasuredStates(0, 0),
                            (TextUtils.lastIndexOf("", '0', 0) + 50).toByte(),
                            ""
                        ).intern(),
                        uri
                    )
                )
                .build(),
            content = Content(GsonBuilder().disableHtmlEscaping().create().toJson(request)),
            type = ConfirmResponseToken().type
        )
    }

    /**
     * The anonymous-subclass pattern keeps the generic ConfirmResponse type at runtime, so the
     * data provider can deserialize into it.
     */
    internal class ConfirmResponseToken : TypeToken<ConfirmResponse>()

    /**
     * The companion's table and seed are shared by every instance and every decodeString call.
     */
    companion object {
        /**
         * This is the character grid read by row * width + column; each call maps it entry by
         * entry into a fresh array and does not modify this field.
         */
        private val charTable: CharArray? = charArrayOf()
        /**
         * This seed is passed through the same cached helper as the table entries, and the
         * resulting char code becomes the grid width.
         */
        private val gridWidthSeed = '\uca59'

        /**
         * Decodes an encoded string constant: character pairs are looked up in a character grid,
         * then every character is XOR-ed with a fixed mask.
         */
        private fun decodeString(length: Int, key: Byte, encoded: String?): String {
            // If encoded is null, a length of 0 still returns an empty result, but any positive
            // length reaches a !! below and throws NullPointerException.
            val encodedChars = encoded?.toCharArray()
            // CharState holds the current pair position, both characters, and the row and column
            // fields that the branches below read. The same object is passed to the reflective
            // helpers.
            val state = CharState()
            var table = charTable
            if (table != null) {
                val mappedTable = CharArray(table.size)
                for (index in table.indices) {
                    val mapped = try {
                        val cache = ReflectionCache.methodCache
                        // The Method is resolved once, stored under this integer key and reused
                        // afterwards. The grid-width lookup below uses the same key, so both steps
                        // share one cached Method.
                        var method: Any? = cache[-373963850]
                        if (method == null) {
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            method = (ReflectionCache.resolveClass(
                                -1 - TextUtils.lastIndexOf("", '0', 0, 0),
                                ((ViewConfiguration.getTapTimeout() shr 16) + 41506).toChar(),
                                (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 49
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[-373963850] = method
                        }
                        (method as Method).invoke(null, table[index].code) as Char
                    } catch (e: Throwable) {
                        // This unwraps the reflective invocation wrapper so the caller sees the
                        // exception thrown inside the helper; when there is no cause, the original
                        // is rethrown.
                        throw e.cause ?: e
                    }
                    mappedTable[index] = mapped
                }
                table = mappedTable
            }
            // The width must come from the same helper as the table mapping, because both index
            // the grid with it.
            val gridWidth = try {
                val cache = ReflectionCache.methodCache
                var method: Any? = cache[-373963850]
                if (method == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    method = (ReflectionCache.resolveClass(
                        if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1,
                        (41505 - TextUtils.lastIndexOf("", '0')).toChar(),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 50
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[-373963850] = method
                }
                (method as Method).invoke(null, gridWidthSeed.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val width = gridWidth.code
            val decoded = CharArray(length)
            val evenLength: Int
            // An odd length leaves the last character without a partner. It is decoded alone by
            // subtracting key and excluded from the pair loop; length 5 gives evenLength 4,
            // decodes index 4 here and pairs (0,1) and (2,3).
            if (length % 2 != 0) {
                evenLength = length - 1
                decoded[evenLength] = (encodedChars!![evenLength].code - key).toChar()
            } else {
                evenLength = length
            }
            // The pair loop runs only when at least two characters remain.
            if (evenLength > 1) {
                state.index = 0
                while (state.index < evenLength) {
                    val index = state.index
                    state.firstChar = encodedChars!![index]
                    state.secondChar = encodedChars[index + 1]
                    // When both characters of a pair are identical, no grid lookup is done and
                    // each is simply shifted down by key.
                    if (state.firstChar == state.secondChar) {
                        decoded[index] = (state.firstChar.code - key).toChar()
                        decoded[index + 1] = (state.secondChar.code - key).toChar()
                    } else {
                        val objectType = Any::class.java
                        val intType = Int::class.javaPrimitiveType
                        // The int returned by this helper is compared with state.secondColumn to
                        // choose among the three grid cases below.
                        val located = try {
                            val cache = ReflectionCache.methodCache
                            var method: Any? = cache[-686980292]
                            if (method == null) {
                                val locatorClass = ReflectionCache.resolveClass(
                                    TextUtils.indexOf("", '0', 0) + 1,
                                    (AndroidCharacter.getMirror('0').code + 41458).toChar(),
                                    50 - (ViewConfiguration.getEdgeSlop() shr 16)
                                ) as Class<*>
                                method = locatorClass.getMethod(
                                    "",
                                    objectType, objectType, intType, objectType, objectType, intType,
                                    objectType, objectType, intType, objectType, objectType, intType,
                                    objectType
                                )
                                cache[-686980292] = method
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width, state, state, width,
                                state, state, width, state, state, width,
                                state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // In this case the first index comes from a second helper, and the second
                        // is computed directly; width 5, secondRow 2 and secondColumn 3 give 2 * 5
                        // + 3 = 13.
                        if (located == secondColumn) {
                            val firstIndex = try {
                                val cache = ReflectionCache.methodCache
                                var method: Any? = cache[-524935502]
                                if (method == null) {
                                    val indexClass = ReflectionCache.resolveClass(
                                        ViewConfiguration.getScrollBarSize() shr 8,
                                        (Color.alpha(0) + 41506).toChar(),
                                        KeyEvent.normalizeMetaState(0) + 50
                                    ) as Class<*>
                                    method = indexClass.getMethod(
                                        "",
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    cache[-524935502] = method
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, width, width, state, state,
                                    width, width, state, width, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width + state.secondColumn
                            val pairIndex = state.index
                            decoded[pairIndex] = table!![firstIndex]
                            decoded[pairIndex + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // When both characters share a row, each column moves one step left
                            // with wraparound. Adding width - 1 before % keeps the value
                            // non-negative: with width 5, column 0 becomes (0 + 4) % 5 = 4.
                            if (firstRow == secondRow) {
                                state.firstColumn = (state.firstColumn + width - 1) % width
                                state.secondColumn = (secondColumn + width - 1) % width
                                val pairIndex = state.index
                                decoded[pairIndex] = table!![firstRow * width + state.firstColumn]
                                decoded[pairIndex + 1] = table[secondRow * width + state.secondColumn]
                            } else {
                                val secondIndex = secondRow * width + state.firstColumn
                                val pairIndex = state.index
                                decoded[pairIndex] = table!![firstRow * width + secondColumn]
                                decoded[pairIndex + 1] = table[secondIndex]
                            }
                        }
                    }
                    // Each pass consumes exactly two characters, so the loop ends at evenLength
                    // and never reads the odd tail.
                    state.index += 2
                }
            }
            // The mask is applied to every output character, including the odd tail and identical
            // pairs, and only after all grid and key steps are done.
            for (index in 0 until length) {
                decoded[index] = (decoded[index].code xor 0x359a).toChar()
            }
            // A new String is built on every call; postConfirmation interns it before use.
            return String(decoded)
        }
    }
}
