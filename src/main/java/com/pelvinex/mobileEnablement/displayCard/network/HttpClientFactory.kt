/*
 * Builds OkHttp clients from an HttpConfiguration and converts headers, request bodies and query
 * parameters between OkHttp and the foundation types. Each client entry point picks a starting
 * builder and hands it to configureClient, which applies timeouts, logging, TLS specs and cache in
 * turn, or to configureOffline, which adds only logging and the offline interceptor. buildUrl gets
 * its pair separator at run time from decryptString, which calls helper methods resolved through
 * ReflectionCache and mixes in xorKey. The init block must set xorKey and stringData before any of
 * this runs, and all calls share the object's mutable fields.
 */
package com.pelvinex.mobileEnablement.displayCard.network

import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState3
import com.pelvinex.mobileEnablement.displayCard.payload.RequestFactory
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.io.File
import java.lang.reflect.Method
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer

object HttpClientFactory {

    /**
     * counterA and counterB are advanced only inside decryptString. Every update is taken modulo
     * 128, and the counters start at 0 and 1 and only have positive constants added, so they stay
     * within 0..127.
     */
    private var counterA: Int = 0
    private var counterB: Int = 1
    /**
     * stateA and stateB are shared by the other methods in the same way: each update adds a
     * constant to the other field and reduces it modulo 128, so both stay within 0..127.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1

    /**
     * Mask that decryptString XORs into every decoded value together with a fixed literal. It is
     * zero until initXorKey runs.
     */
    private var xorKey: Long = 0

    /**
     * Byte source that decodeName can read. initStringData sets it before any name is decoded.
     */
    private var stringData: ByteArray? = null
    private var stringDataSize: Int = 0

    /**
     * Runs once, the first time the object is used, so xorKey and stringData are ready before any
     * caller reaches buildUrl or decodeName.
     */
    init {
        initStringData()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        initXorKey()
        stateB = (stateA + 35) % 128
        if ((stateA + 35) % 2 == 0) {
            throw NullPointerException()
        }
    }


    /**
     * Starts from the builder that TlsSpecs provides rather than a plain OkHttpClient.Builder, so
     * the result keeps whatever TlsSpecs preset and then gets the full configureClient setup.
     */
    fun createClient(config: HttpConfiguration): OkHttpClient {
        stateB = (stateA + 91) % 128
        val client: OkHttpClient
        if ((stateA + 91) % 2 == 0) {
            client = configureClient(config, TlsSpecs.createOkHttpBuilder())
            72 / 0
        } else {
            client = configureClient(config, TlsSpecs.createOkHttpBuilder())
        }
        stateA = (stateB + 9) % 128
        if ((stateB + 9) % 2 != 0) {
            throw NullPointerException()
        }
        return client
    }

    /**
     * Same setup as createClient, but on a fresh OkHttpClient.Builder with none of TlsSpecs'
     * presets.
     */
    fun buildClient(config: HttpConfiguration): OkHttpClient {
        val client = configureClient(config, OkHttpClient.Builder())
        stateB = (stateA + 21) % 128
        if ((stateA + 21) % 2 == 0) {
            throw NullPointerException()
        }
        return client
    }

    /**
     * Yields a client with logging and, when the configuration provides one, the offline
     * interceptor. It sets no timeouts, connection specs or cache.
     */
    fun createOfflineClient(config: HttpConfiguration): OkHttpClient {
        val client = configureOffline(config, OkHttpClient.Builder())
        stateB = (stateA + 31) % 128
        return client
    }


    /**
     * Timeouts are set first, then logging, connection specs and cache. build() comes last, so
     * anything added to the builder after this call does not reach the returned client. cacheDir
     * is passed as the cache path and cachePath as the file name.
     */
    fun configureClient(config: HttpConfiguration, builder: OkHttpClient.Builder): OkHttpClient {
        stateA = (stateB + 33) % 128
        builder.connectTimeout(config.connectTimeoutInSec, TimeUnit.SECONDS)
            .readTimeout(config.readTimeoutInSec, TimeUnit.SECONDS)
            .writeTimeout(config.writeTimeoutInSec, TimeUnit.SECONDS)

        addLoggingInterceptor(builder, config.enableHttpLogging)
        setConnectionSpecs(builder, config.isSSL)
        setCache(builder, config.cacheDir, config.cachePath, config.cacheMaxSize)

        val client = builder.build()
        stateA = (stateB + 107) % 128
        return client
    }

    /**
     * Logging is added before the offline interceptor. The offline interceptor is an application
     * interceptor, while logging is a network interceptor, so OkHttp runs the offline one first on
     * each call.
     */
    fun configureOffline(config: HttpConfiguration, builder: OkHttpClient.Builder): OkHttpClient {
        stateA = (stateB + 101) % 128
        val client: OkHttpClient
        if ((stateB + 101) % 2 != 0) {
            addInterceptor(addLoggingInterceptor(builder, config.enableHttpLogging), config.offlineInterceptor)
            client = builder.build()
            84 / 0
        } else {
            addInterceptor(addLoggingInterceptor(builder, config.enableHttpLogging), config.offlineInterceptor)
            client = builder.build()
        }
        stateB = (stateA + 33) % 128
        return client
    }


    /**
     * A null interceptor leaves the builder unchanged and returns it. Otherwise the RequestFactory
     * is wrapped in a CacheInterceptor and added as an application interceptor. The same builder
     * is returned, so calls can be chained.
     */
    fun addInterceptor(builder: OkHttpClient.Builder, interceptor: RequestFactory?
    ): OkHttpClient.Builder {
        stateB = (stateA + 73) % 128
        if ((stateA + 73) % 2 == 0) {
            throw NullPointerException()
        }
        if (interceptor == null) {
            return builder
        }
        builder.addInterceptor(CacheInterceptor(interceptor))
        stateB = (stateA + 109) % 128
        return builder
    }



    /**
     * When enabled, the client may connect only with the three TLS specs, offered in the order
     * 1.2, 1.0, 1.1. When disabled, the builder keeps OkHttp's default connection specs.
     */
    fun setConnectionSpecs(builder: OkHttpClient.Builder, enabled: Boolean): OkHttpClient.Builder {

        if (enabled) {
            val connectionSpecs: Array<ConnectionSpec> = arrayOf(
                TlsSpecs.getTls12Spec(),
                TlsSpecs.getTls10Spec(),
                TlsSpecs.getTls11Spec()
            )
            builder.connectionSpecs(connectionSpecs.toList())
            return builder
        }
        stateA = (stateB + 5) % 128
        if ((stateB + 5) % 2 != 0) {
            4 / 0
        }
        stateA = (stateB + 111) % 128
        return builder
    }

    /**
     * An interceptor is always added, even when logging is off; it is then set to Level.NONE,
     * which logs nothing.
     */
    fun addLoggingInterceptor(
        builder: OkHttpClient.Builder, enabled: Boolean
    ): OkHttpClient.Builder {


        // Initialize HttpLoggingInterceptor
        val interceptor = HttpLoggingInterceptor()

        if (enabled) {
            stateA = (stateB + 1) % 128
            // The second setLevel overrides the first, so enabled logging runs at BODY, which also
            // includes headers.
            interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS)
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
            // Only this branch writes the global flag. The disabled branch leaves it at whatever
            // value it already had.
            Logger.loggingEnabled = true

        } else {
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE)
        }

        builder.addNetworkInterceptor(interceptor)
        stateB = (stateA + 115) % 128
        if ((stateA + 115) % 2 == 0) {
            17 / 0
        }
        return builder
    }


    /**
     * A disk cache is installed only when path, name and size are all non-null; if any is null,
     * the builder is returned unchanged. For example, path "cacheRoot", name "http" and size
     * 10485760 produce a 10 MiB cache stored in cacheRoot/http.
     */
    fun setCache(builder: OkHttpClient.Builder,
                 path: String?, name: String?, size: Long?
    ): OkHttpClient.Builder
     {
        stateB = (stateA + 101) % 128
        if ((stateA + 101) % 2 == 0) {
            85 / 0
        }
        if (path != null) {
            if (name != null) {
                stateB = (stateA + 1) % 128
                if ((stateA + 1) % 2 == 0) {
                    throw NullPointerException()
                }
                if (size != null) {
                    val file = File(path, name)
                    val cache = Cache(file, size)
                    builder.cache(cache)
                }
            }
        }
        stateA = (stateB + 37) % 128
        if ((stateB + 37) % 2 != 0) {
            throw NullPointerException()
        }
        return builder
    }


    /**
     * OkHttp's toMultimap groups values by header name in lower case. Each value is added as its
     * own entry, so a repeated header such as two Set-Cookie lines survives as two entries under
     * one name.
     */
    fun toHeaders(headers: okhttp3.Headers): Headers {
        val newHeadersBuilder = Headers.Builder()
        headers.toMultimap()
            .forEach { (key, values) ->
                stateB = (stateA + 13) % 128
                if ((stateA + 13) % 2 == 0) {
                    values.iterator()
                    throw NullPointerException()
                }
                stateB = (stateA + 27) % 128
                values.forEach({ value ->
                    newHeadersBuilder.add(key, value)
                })
            }
        val result = newHeadersBuilder.build()
        stateA = (stateB + 45) % 128
        if ((stateB + 45) % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Every value is added separately with add rather than set, so a name with several values
     * keeps all of them in the OkHttp headers.
     */
    fun toOkHeaders(headers: Headers): okhttp3.Headers {
        val newHeadersBuilder = okhttp3.Headers.Builder()
        headers.toMultimap().forEach { (key, values) ->
            values.forEach { value ->
                newHeadersBuilder.add(key, value)
            }
            stateA = (stateB + 65) % 128
        }
        val headers = newHeadersBuilder.build()
        stateB = (stateA + 111) % 128
        return headers
    }

    /**
     * The body is streamed into an okio Buffer and read back as UTF-8. A request without a body
     * yields "". A form body holding a=1&b=2 comes back as exactly that text.
     */
    fun requestBodyToString(request: Request): String {
        val copy = request.newBuilder().build()
        val buffer = Buffer()
        copy.body()?.let {
            stateB = (stateA + 29) % 128
            it.writeTo(buffer)
        } ?: run {
            stateA = (stateB + 109) % 128
        }
        val bodyAsString = buffer.readUtf8()
        return bodyAsString
    }

    /**
     * Null or empty params return url untouched. Otherwise each key and value is form-encoded and
     * joined as key=value. A null value passes through Kotlin's toString and becomes the literal
     * text "null". The result is url, then "?", then the joined pairs.
     */
    fun buildUrl(
        url: String, params: Map<String, Any?>?
    ): String {
        stateB = (stateA + 31) % 128
        if ((stateA + 31) % 2 == 0) {
            76 / 0
        }
        if (params != null) {
            if (!params.isEmpty()) {
                val seed = 37897 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                val separator = arrayOfNulls<Any>(1)
                // decryptString writes its result into separator[0]. The cast on the next line
                // relies on it having stored a String there.
                decryptString("", seed, separator)
                val parameters = params.entries.joinToString(
                    separator = (separator[0] as String).intern(),
                ) { (key, value) ->
                    encodeParam(key) + "=" + encodeParam(value.toString())
                }
                return "$url?$parameters"
            }
        }
        stateA = (stateB + 121) % 128
        if ((stateB + 121) % 2 != 0) {
            throw NullPointerException()
        }
        stateA = (stateB + 13) % 128
        if ((stateB + 13) % 2 != 0) {
            86 / 0
        }
        return url
    }

    /**
     * Goes straight to urlEncode, so a null input gives "" rather than "null".
     */
    private fun encodeParam(
        Param: String?
    ): String {
        stateB = (stateA + 27) % 128
        val encode = urlEncode(Param)
        stateB = (stateA + 13) % 128
        if ((stateA + 13) % 2 == 0) {
            throw NullPointerException()
        }
        return encode
    }
    /**
     * Uses form encoding in UTF-8: a space becomes "+" and "&" becomes "%26", so "a b&c" encodes
     * as "a+b%26c".
     */
    private fun urlEncode(
        Param: String?): String {
        stateA = (stateB + 11) % 128
        if (Param == null) {
            stateA = (stateB + 99) % 128
            if ((stateB + 99) % 2 != 0) {
                93 / 0
            }
            return ""
        }
        val encode = URLEncoder.encode(Param, StandardCharsets.UTF_8.toString())
        stateA = (stateB + 119) % 128
        if ((stateB + 119) % 2 != 0) {
            81 / 0
        }
        return encode
    }

    // Decodes an obfuscated string via reflectively resolved helpers and stores it in out[0]
    private fun decryptString(
        encoded: String?, seed: Int, out: Array<Any?>,
    ) {
        // A null encoded leaves chars null, and the chars!! below then throws a
        // NullPointerException.
        val chars: CharArray?
        if (encoded != null) {
            counterB = (counterA + 19) % 128
            chars = encoded.toCharArray()
        } else {
            chars = null
        }
        val state = DecodeState3()
        state.seed = seed
        val length = chars!!.size
        val decoded = LongArray(length)
        state.index = 0
        counterA = (counterB + 57) % 128
        // The loop body never advances state.index itself. The loop ends only because the second
        // reflected call changes state on each pass.
        while (state.index < chars.size) {
            counterB = (counterA + 75) % 128
            val index = state.index
            val ch = chars[index]
            val value: Long
            try {
                // Each Method is looked up once and cached in ReflectionCache.methodCache under a
                // fixed key, so later characters and later calls skip loadClass and getMethod.
                var method: Any? = ReflectionCache.methodCache[1447744431]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        MotionEvent.axisFromString("") + 48,
                        (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                        AudioTrack.getMinVolume().compareTo(0.0f) + 1427
                    ) as Class<*>
                    method = cls.getMethod(decodeName(0, 1, 0), Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    ReflectionCache.methodCache[1447744431] = method
                }
                value = (method as Method).invoke(null, ch.code, state, state) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps errors in an InvocationTargetException. Rethrowing the cause
                // lets callers see the helper's own exception.
                throw e.cause ?: e
            }
            // The reflected result is masked with xorKey XOR a fixed literal, so the output
            // depends on initXorKey having run.
            decoded[index] = value xor (xorKey xor 0xb000bea0ece844e6uL.toLong())
            try {
                var method: Any? = ReflectionCache.methodCache[-764595836]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        PointF.length(0.0f, 0.0f).compareTo(0.0f) + 47,
                        (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                        (KeyEvent.getMaxKeyCode() shr 16) + 756
                    ) as Class<*>
                    method = cls.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                    ReflectionCache.methodCache[-764595836] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val result = CharArray(length)
        state.index = 0
        // In the second pass, each decoded Long is narrowed through toInt and toChar, which keeps
        // only its low 16 bits as the character.
        while (state.index < chars.size) {
            val index = state.index
            counterB = (counterA + 31) % 128
            if ((counterA + 31) % 2 == 0) {
                result[index] = decoded[index].toInt().toChar()
                try {
                    var method: Any? = ReflectionCache.methodCache[-764595836]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            47 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                            AudioTrack.getMaxVolume().compareTo(0.0f) + 755
                        ) as Class<*>
                        method = cls.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-764595836] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                throw NullPointerException()
            }
            result[index] = decoded[index].toInt().toChar()
            try {
                var method: Any? = ReflectionCache.methodCache[-764595836]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        47 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        AudioTrack.getMinVolume().compareTo(0.0f).toChar(),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 756
                    ) as Class<*>
                    method = cls.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                    ReflectionCache.methodCache[-764595836] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val decodedString = String(result)
        counterB = (counterA + 23) % 128
        // The result goes back through the caller's one-element array rather than a return value,
        // which is how buildUrl receives its separator.
        out[0] = decodedString
    }

    private fun initXorKey(
    ) {
        xorKey = -7431078798363478821L
    }

    // Rebuilds a reflected method name from stringData
    private fun decodeName(
        s: Short,
        offset: Int,
        start: Short,
    ): String {
        // Both calls shown pass s = 0. That makes bytes one element long and limit 0, so the loop
        // writes the first value and returns before reading stringData. offset alone decides that
        // single ISO-8859-1 character, so the two call sites get different names.
        var value = 115 - offset * 3
        var dataIndex = 3 - start * 2
        val count = s * 4
        val data = stringData
        val bytes = ByteArray(1 - count)

        val limit = 0 - count
        var position: Int
        if (data == null) {
            value = -value + dataIndex
            position = 0
        } else {
            position = 0
        }
        while (true) {
            bytes[position] = value.toByte()
            val next = position + 1
            if (position == limit) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            dataIndex++
            value = -data!![dataIndex] + value
            position = next
        }
    }

    /**
     * An empty array, so decodeName can run only along paths that return before indexing into it.
     */
    private fun initStringData() {
        stringData = byteArrayOf()
        stringDataSize = 128
    }
}
