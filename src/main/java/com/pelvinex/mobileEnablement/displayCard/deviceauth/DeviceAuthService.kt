/*
 * Sends a device authentication request to the backend and returns the parsed
 * DeviceAuthenticationDetails. The public suspend method assembles headers, the endpoint path and
 * the content type, and takes several literal pieces from the private decodeString helper, which
 * writes its result into a one-element output array. decodeString finds its helper methods by
 * reflection through ReflectionCache and stores each Method under a fixed integer key. It builds
 * those method names with decodeMethodName. The companion fields charTable, charKey,
 * decodeFromBytes and decodeFromChars are shared by every call and decide which decoding path
 * runs.
 */
package com.pelvinex.mobileEnablement.displayCard.deviceauth

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.cipher.Bounds
import com.pelvinex.mobileEnablement.dms.model.DeviceAuthenticationDetails
import com.pelvinex.mobileEnablement.dms.model.DeviceAuthenticationRequest
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.JsonUtil
import com.pelvinex.mobileEnablement.service.buildEndpoint
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.encodeFormUrl
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Relies on BaseService for defaultHeaders, environmentConfig and dataProvider, because the
 * constructor parameters here are passed up and not kept as properties.
 */
class DeviceAuthService(
    environmentConfig: EnvironmentConfiguration,
    httpConfiguration: HttpConfiguration
) : BaseService(environmentConfig, httpConfiguration) {
    companion object {
        @JvmField
        val methodNameData: ByteArray? = byteArrayOf()

        @JvmField
        val methodNameKey: Int = 178

        /**
         * decodeString reads bytes when decodeFromBytes is true. Otherwise it reads chars when
         * decodeFromChars is true, and otherwise it reads the int codes.
         */
        private var decodeFromBytes: Boolean = true
        private var decodeFromChars: Boolean = true
        /**
         * Passed through a reflectively found method to get the shift that is subtracted from
         * every table entry.
         */
        private var charKey: Int = 229503019
        /**
         * When non-null, each entry is mapped through a reflective char method and the mapped copy
         * becomes the lookup table. The field itself is never reassigned.
         */
        private var charTable: CharArray? = charArrayOf()

        // Decodes an encoded string literal into out[0].
        private fun decodeString(offset: Int, chars: String?, codes: IntArray?, bytes: String?, out: Array<Any?>) {
            // Each source is converted here, but only the array for the chosen path is read, with
            // !!. The caller must therefore supply the argument that matches the current flag
            // values.
            var byteData: ByteArray? = null
            if (bytes != null) {
                byteData = (bytes as java.lang.String).getBytes("")
            }
            val charData: CharArray? = chars?.toCharArray()
            // Bounds holds the loop index and length so that a reflective step method can read and
            // advance them.
            val bounds = Bounds()
            var table = charTable
            if (table != null) {
                val length = table.size
                val decoded = CharArray(length)
                for (index in 0 until length) {
                    val code = table[index]
                    val charValue: Char
                    try {
                        val args = arrayOf<Any?>(code.code)
                        val cache = ReflectionCache.cache
                        // The Method is kept in ReflectionCache.cache under this key. Later calls
                        // reuse it and skip loadClass and getMethod while the entry is present.
                        var method: Any? = cache[-1987954893]
                        if (method == null) {
                            val nameLength = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 47
                            val key = TextUtils.getOffsetBefore("", 0).toChar()
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            // The third argument uses the sign of the elapsed CPU time: a positive
                            // time gives 1 + 1136 = 1137, and zero gives 1136.
                            val clazz = ReflectionCache.loadClass(
                                nameLength, key,
                                (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 1136
                            ) as Class<*>
                            val first: Byte = 1
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(first, second.toShort(), second.toInt(), name)
                            method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-1987954893] = method
                        }
                        // The null receiver means the resolved method is static. It maps one char
                        // code to one char.
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the target, so the cause is
                        // rethrown to surface the original error. A Throwable with no cause is
                        // rethrown unchanged.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    decoded[index] = charValue
                }
                table = decoded
            }
            val key = charKey
            val shift: Int
            try {
                val args = arrayOf<Any?>(key)
                val cache = ReflectionCache.cache
                var method: Any? = cache[1987393137]
                if (method == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val clazz = ReflectionCache.loadClass(
                        (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 46,
                        ((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 46731).toChar(),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1660
                    ) as Class<*>
                    // With methodNameKey 178, first is 2 and second is 0, so decodeMethodName gets
                    // 2, 0 and 0.
                    val first = (methodNameKey and 0xf).toByte()
                    val second = (first - 2).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(first, second.toShort(), second.toInt(), name)
                    method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[1987393137] = method
                }
                // The reflective result is the shift applied to every decoded character below.
                shift = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // The three paths differ only in their source array, in whether the offset is
            // subtracted or added, and in how the index advances.
            if (!decodeFromBytes) {
                if (decodeFromChars) {
                    val source = charData!!
                    bounds.length = source.size
                    val decoded = CharArray(bounds.length)
                    bounds.index = 0
                    while (bounds.index < bounds.length) {
                        val index = bounds.index
                        val last = bounds.length - 1
                        // The source is read from its end, so the output is reversed: with length
                        // 3, index 0 reads source[2]. The source code minus offset indexes the
                        // table, and that entry minus shift becomes the output char.
                        decoded[index] = (table!![source[last - index].code - offset].code - shift).toChar()
                        try {
                            // This loop never changes bounds.index itself. Progress depends on the
                            // reflective call, which receives bounds as both arguments.
                            val args = arrayOf<Any?>(bounds, bounds)
                            val cache = ReflectionCache.cache
                            var method: Any? = cache[1430570393]
                            if (method == null) {
                                val nameLength = 47 - View.getDefaultSize(0, 0)
                                val classKey = (9130 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val clazz = ReflectionCache.loadClass(
                                    nameLength, classKey,
                                    233 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
                                ) as Class<*>
                                val first: Byte = 0
                                val second = first
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(first, second.toShort(), second.toInt(), name)
                                method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[1430570393] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                    }
                    out[0] = String(decoded)
                    return
                }
                val source = codes!!
                bounds.length = source.size
                val decoded = CharArray(bounds.length)
                bounds.index = 0
                while (bounds.index < bounds.length) {
                    val index = bounds.index
                    val last = bounds.length - 1
                    // The int codes path advances the index directly, so it makes no reflective
                    // call per character.
                    decoded[index] = (table!![source[last - index] - offset].code - shift).toChar()
                    bounds.index = index + 1
                }
                out[0] = String(decoded)
                return
            }
            val source = byteData!!
            bounds.length = source.size
            val decoded = CharArray(bounds.length)
            bounds.index = 0
            while (bounds.index < bounds.length) {
                val index = bounds.index
                val last = bounds.length - 1
                // Here the offset is added, and Kotlin bytes are signed. A byte of -1 with offset
                // 128 therefore indexes table entry 127.
                decoded[index] = (table!![source[last - index] + offset].code - shift).toChar()
                try {
                    val args = arrayOf<Any?>(bounds, bounds)
                    val cache = ReflectionCache.cache
                    var method: Any? = cache[1430570393]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            47 - Color.red(0),
                            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 9130).toChar(),
                            TextUtils.getTrimmedLength("") + 233
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(first, second.toShort(), second.toInt(), name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1430570393] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            out[0] = String(decoded)
        }

        // Decodes the name of a reflectively called method into out[0].
        private fun decodeMethodName(first: Byte, second: Short, third: Int, out: Array<Any?>) {
            // The output holds 1 - 3 * third bytes. With third 0, last is 0, so the loop stores
            // the single byte first + 108 and returns before reading data.
            var value = first + 108
            var position = 3 - second * 4
            val data = methodNameData
            val count = third * 3
            val result = ByteArray(1 - count)
            val last = 0 - count
            var index = -1
            if (data == null) {
                // With null data, the running value is raised by -last before the first byte is
                // written.
                value += -last
                index = -1
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    // The two-argument java.lang.String constructor uses 0 as the high byte of
                    // each char, so each byte becomes one char.
                    out[0] = java.lang.String(result, 0) as String
                    return
                }
                // position starts at 3 - 4 * second and is incremented before each read, so the
                // first element read is data[4 - 4 * second].
                position++
                value += -data!![position]
            }
        }
    }

    /**
     * Posts the device authentication request as a form-encoded body,
     * adding the device session header when one is given.
     */
    suspend fun postDeviceAuthentication(
        request: DeviceAuthenticationRequest,
        deviceSession: String? = null
    ): NetworkResult<DeviceAuthenticationDetails> {
        // The builder starts from the service's defaultHeaders. The session header is added only
        // when deviceSession is non-null.
        val builder = defaultHeaders.newBuilder()
        if (deviceSession != null) {
            val headerName = arrayOfNulls<Any>(1)
            // The offset comes from a runtime call, and bytes is the chosen source under the
            // default flags. The result is the header name used for the session value.
            decodeString(TextUtils.indexOf("", '0') + 128, null, null, "", headerName)
            builder.add((headerName[0] as String).intern(), deviceSession)
        }
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val prefix = arrayOfNulls<Any>(1)
        // A positive global action key timeout gives offset 127, and zero gives 128.
        decodeString(
            128 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
            null, null, "", prefix
        )
        val pathPrefix = (prefix[0] as String).intern()
        val apiAuthPath = environmentConfig.apiAuthPath
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val suffix = arrayOfNulls<Any>(1)
        // A positive scroll friction gives offset 127, zero gives 126, and a negative value gives
        // 125.
        decodeString(
            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 126,
            null, null, "", suffix
        )
        // The path is the decoded prefix, then environmentConfig.apiAuthPath, then the decoded
        // suffix, in that order.
        val path = pathPrefix + apiAuthPath + (suffix[0] as String).intern()
        // buildEndpoint combines the configured base URL and context path with the assembled path.
        val endpoint = buildEndpoint(environmentConfig.baseUrl, environmentConfig.contextPath, path)
        val headers = builder.build()
        // The request object is turned into a map by JsonUtil and then form-url-encoded to form
        // the body.
        val body = encodeFormUrl(JsonUtil.convertObjectToMap(request))
        val contentType = arrayOfNulls<Any>(1)
        // Thread priorities run from -20 to 19, so adding 20 gives 0 to 39. Shifting right by 6
        // then gives 0, and the offset is 127.
        decodeString(127 - ((android.os.Process.getThreadPriority(0) + 20) shr 6), null, null, "", contentType)
        val content = Content(body, (contentType[0] as String).intern())
        // The anonymous TypeToken subclass keeps the generic type at runtime, so the provider can
        // parse the reply into DeviceAuthenticationDetails.
        val type: Type = object : TypeToken<DeviceAuthenticationDetails>() {}.type
        // The NetworkResult from dataProvider.post is returned as is, with no handling of failures
        // in this method.
        return dataProvider.post(endpoint, headers, content, type)
    }
}
