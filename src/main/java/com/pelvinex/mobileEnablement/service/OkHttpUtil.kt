/*
 * Configures an OkHttpClient.Builder with network logging and an optional authenticated HTTP
 * proxy. The proxy host and header name come from decode, and the proxy username and password are
 * looked up by name in system properties or the environment. decode builds each string one
 * character at a time. It calls two helper methods that are looked up by reflection and kept in
 * ReflectionCache, so each one is resolved once and reused.
 */
package com.pelvinex.mobileEnablement.service

import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

object OkHttpUtil {

    // Seed handed to the reflected character transform
    private const val DECODE_KEY = -377411517

    // Encoded names of the reflected helper methods
    private val nameData = byteArrayOf()

    /**
     * Adds the logging interceptor as a network interceptor, so it sees each request and response
     * as sent on the wire.
     */
    fun OkHttpClient.Builder.applyLogging(debug: Boolean): OkHttpClient.Builder {
        val interceptor = HttpLoggingInterceptor().apply {
            // In debug mode the level left in effect is BODY, which in OkHttp also logs headers;
            // otherwise nothing is logged.
            if (debug) {
                level = HttpLoggingInterceptor.Level.HEADERS
                level = HttpLoggingInterceptor.Level.BODY
            } else
                level = HttpLoggingInterceptor.Level.NONE
        }
        return addNetworkInterceptor(interceptor)
    }

    fun OkHttpClient.Builder.applyProxy(
        useProxy: Boolean,
        proxyPort: Int = 80
    ): OkHttpClient.Builder {

        // When useProxy is false the builder is returned untouched, with no proxy or proxy
        // authenticator set.
        if (useProxy) {

            val proxyHost = decode("", 18, 290, false, 9).intern()
            // Both credentials resolve to an empty string when neither a system property nor an
            // environment variable of that name exists.
            val proxyUsername = decode("", 20, 264, false, 11).intern().getValue()
            val proxyPassword = decode("", 20, 265, false, 1).intern().getValue()

            fun getAuthenticator(): Authenticator {
                return Authenticator { route, response ->
                    val credential = Credentials.basic(proxyUsername, proxyPassword)
                    // OkHttp calls this after a proxy challenge and retries the original request
                    // with the basic credential attached under the decoded header name.
                    response.request().newBuilder().header(decode("", 19, 291, true, 4).intern(), credential).build()
                }
            }

            // The port defaults to 80 unless the caller passes another.
            val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress(proxyHost, proxyPort))
            return this.proxy(proxy).proxyAuthenticator(getAuthenticator())
        }

        return this
    }

    private fun String.getValue(): String {
        // A system property takes priority over an environment variable of the same name; the
        // empty string is the final fallback.
        return System.getProperty(this) ?: System.getenv(this) ?: ""
    }

    // Restores an encoded string: shifts and transforms each char, then optionally rotates and reverses the result
    private fun decode(encoded: String, length: Int, offset: Int, reverse: Boolean, shift: Int): String {
        val source = encoded.toCharArray()
        val cursor = CharCursor()
        var chars = CharArray(length)
        cursor.position = 0
        // The loop ends only because advance moves cursor.position forward; each output char is
        // the source char plus offset, then passed through transformChar.
        while (cursor.position < length) {
            val index = cursor.position
            cursor.current = source[index]
            chars[index] = (offset + cursor.current.code).toChar()
            chars[index] = transformChar(chars[index])
            advance(cursor)
        }
        // Rotates the result left by shift places: for length 5, shift 2, "abcde" becomes "cdeab",
        // since copy[0..1] moves to the tail and copy[2..4] to the front.
        if (shift > 0) {
            cursor.shift = shift
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            System.arraycopy(copy, 0, chars, length - cursor.shift, cursor.shift)
            System.arraycopy(copy, cursor.shift, chars, 0, length - cursor.shift)
        }
        // Reversal runs after the rotation, so the order of these two steps changes the result.
        if (reverse) {
            val reversed = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                reversed[cursor.position] = chars[length - cursor.position - 1]
                advance(cursor)
            }
            chars = reversed
        }
        return String(chars)
    }

    /**
     * Maps one char through a static method looked up by reflection, passing its code and
     * DECODE_KEY and casting the returned value to Char.
     */
    private fun transformChar(value: Char): Char {
        try {
            val cache = ReflectionCache.cache
            var method = cache[-2080689191]
            // The method is resolved on first use only and stored under a fixed key, so later
            // calls skip the reflective lookup.
            if (method == null) {
                val owner = ReflectionCache.loadClass(48, 51596.toChar(), 2131) as Class<*>
                val first = nameData[0]
                val second = (first + 1).toByte()
                method = owner.getMethod(
                    decodeName(first, second, (-second).toByte()),
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                cache.put(-2080689191, method)
            }
            return (method as Method).invoke(null, value.code, DECODE_KEY) as Char
        } catch (e: Throwable) {
            // Rethrowing the cause unwraps the reflection wrapper, so callers see the exception
            // thrown inside the invoked method.
            throw e.cause ?: e
        }
    }

    /**
     * Calls a reflected static method with the cursor as both arguments; decode relies on it to
     * advance cursor.position.
     */
    private fun advance(cursor: CharCursor) {
        try {
            val cache = ReflectionCache.cache
            var method = cache[1654512762]
            if (method == null) {
                val owner = ReflectionCache.loadClass(46, 13274.toChar(), 710) as Class<*>
                val first = nameData[0]
                method = owner.getMethod(
                    decodeName(first, first, (first - 1).toByte()),
                    Any::class.java,
                    Any::class.java
                )
                cache.put(1654512762, method)
            }
            (method as Method).invoke(null, cursor, cursor)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Builds a reflected method name from the encoded name bytes
    private fun decodeName(first: Byte, second: Byte, third: Byte): String {
        // The result has 1 - count bytes, so first must be zero or negative: for first = -2, count
        // is -8 and nine bytes are produced.
        val count = first * 4
        var index = third + 4
        var value = second * 3 + 102
        val result = ByteArray(1 - count)
        val last = 0 - count
        var position = 0
        // Each byte after the first adds the next nameData entry to the running value, reading
        // from index third + 5 onward.
        while (true) {
            index++
            result[position] = value.toByte()
            if (position == last) break
            position++
            value += nameData[index]
        }
        // ISO_8859_1 maps each byte to the char with the same code, one to one.
        return String(result, Charsets.ISO_8859_1)
    }
}
