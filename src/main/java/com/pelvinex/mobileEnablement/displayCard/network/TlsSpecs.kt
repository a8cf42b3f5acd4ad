/*
 * Builds OkHttp client builders whose TLS trusts what the platform's default trust store trusts,
 * and supplies three connection specs that share one cipher-suite list but pin TLS 1.0, 1.1 or
 * 1.2. Object initialization fills the name table, the character key and the trust-manager wrapper
 * before any method can run. createOkHttpBuilder gets its SSLContext protocol name from decode,
 * which rebuilds a string one character at a time through static helpers found by reflection and
 * cached in ReflectionCache. Every public method, and verifyHost, also advances the shared
 * flowEven and flowOdd counters and throws when their parity check fails.
 */
package com.pelvinex.mobileEnablement.displayCard.network

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache

import java.lang.reflect.Method
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

object TlsSpecs {

    /**
     * Byte table that readName walks to build helper method names; set by initNameTable during
     * object initialization.
     */
    @JvmField
    var nameBytes: ByteArray? = null

    @JvmField
    var nameSeed = 0

    /**
     * Passed as the second argument to the first reflective helper for every character decode
     * produces; set by initCharKey.
     */
    private var charKey = 0
    /**
     * decodeEven and decodeOdd form a parity pair: decode throws when decodeEven + 69 is even, so
     * decodeEven must stay even; it starts at 0 and is only reassigned to decodeOdd + 63 mod 128,
     * where decodeOdd is odd.
     */
    private var decodeEven = 0
    private var decodeOdd = 0
    /**
     * flowEven must stay even and flowOdd odd: every update adds an odd constant to the other
     * counter and reduces mod 128, which keeps parity, so the guarded throws below stay unreached
     * while that holds. Example: init leaves flowOdd at 1, then createOkHttpBuilder sets flowEven
     * to (1 + 63) % 128 = 64.
     */
    private var flowEven = 0
    private var flowOdd = 0

    /**
     * Holds one wrapper around the platform's default X509TrustManager; the same instance goes to
     * the SSLContext and to OkHttp so both validate chains with the same trust manager.
     */
    lateinit var trustManagers: Array<X509TrustManager>

    /**
     * All three specs carry the same cipher-suite list and differ only in the pinned TLS version;
     * createOkHttpBuilder does not attach any of them.
     */
    private val tls12Spec: ConnectionSpec
    private val tls10Spec: ConnectionSpec
    private val tls11Spec: ConnectionSpec

    fun createOkHttpBuilder(): OkHttpClient.Builder {
        val okHttpBuilder = try {
            // These three values become the length, per-character offset and rotation that decode
            // applies; reversal is off.
            val s2 = ExpandableListView.getPackedPositionChild(0L) + 4
            val s1 = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 82
            val s3 = 3 - TextUtils.indexOf("", "", 0)
            val ret = arrayOfNulls<Any>(1)
            decode("", s2, s1, false, s3, ret)
            // decode leaves its result in ret[0]; that name is the SSLContext protocol, and an
            // unknown one makes getInstance throw, which the catch below wraps.
            val sslContext = SSLContext.getInstance((ret[0] as String).intern())
            // Null key managers means no client certificate is offered; server chains are checked
            // by the wrapper in trustManagers.
            sslContext.init(null, trustManagers, SecureRandom())
            val socketFactory = sslContext.socketFactory
            val builder = OkHttpClient.Builder()
            // OkHttp needs the trust manager that backs this socket factory, so trustManagers[0]
            // is passed again here.
            builder.sslSocketFactory(socketFactory, trustManagers[0])
            builder.hostnameVerifier(HostnameVerifier { hostname, session -> verifyHost(hostname, session) })
            builder
        } catch (e: Exception) {
            // Any failure from the SSLContext lookup or init surfaces as an unchecked
            // RuntimeException with the original as its cause.
            throw RuntimeException(e)
        }
        // With flowOdd odd the sum is even, so flowEven stays even and the builder is returned.
        val step = flowOdd + 63
        flowEven = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return okHttpBuilder
    }

    /**
     * Leaves the decision to the platform's default HTTPS hostname verifier after advancing
     * flowOdd; throws only if flowEven has become odd.
     */
    private fun verifyHost(hostname: String, session: SSLSession): Boolean {
        val even = flowEven
        flowOdd = (even + 39) % 128
        val step = even + 61
        flowOdd = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }

    init {
        initNameTable()
        decodeEven = 0
        decodeOdd = 1
        flowEven = 0
        flowOdd = 1
        initCharKey()

        // Initializing with a null KeyStore loads the platform's default trust store; first throws
        // NoSuchElementException if no X509TrustManager is offered.
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        val platformTrustManager =
            trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        // Each callback forwards unchanged, so chains the platform rejects fail here with the same
        // CertificateException.
        trustManagers = arrayOf<X509TrustManager>(object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
                platformTrustManager.checkClientTrusted(chain, authType)
            }

            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                platformTrustManager.checkServerTrusted(chain, authType)
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> {
                return platformTrustManager.acceptedIssuers
            }
        })

        // Each spec starts from OkHttp's MODERN_TLS and then overrides both the TLS versions and
        // the cipher suites.
        val tls12Extensions = ConnectionSpec.MODERN_TLS
        tls12Spec = ConnectionSpec.Builder(tls12Extensions)
            .tlsVersions(TlsVersion.TLS_1_2)
            .cipherSuites(
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256)
            .build()

        tls10Spec = ConnectionSpec.Builder(tls12Extensions)
            .tlsVersions(TlsVersion.TLS_1_0)
            .cipherSuites(
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256)
            .build()

        tls11Spec = ConnectionSpec.Builder(tls12Extensions)
            .tlsVersions(TlsVersion.TLS_1_1)
            .cipherSuites(
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256)
            .build()

        // Last step of initialization: flowOdd is 1 here, so step is 20 and flowEven ends at 20,
        // even, with no throw.
        val step = flowOdd + 19
        flowEven = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Rebuilds an encoded string: shifts each char, maps it through a reflectively
    // resolved helper, then optionally rotates and reverses the result
    private fun decode(s: String?, length: Int, offset: Int, reverse: Boolean, shift: Int, ret: Array<Any?>) {
        // Whenever length is above zero, s must be non-null and hold at least length characters,
        // since each index below reads chars directly.
        val chars: CharArray?
        if (s != null) {
            // Advances decodeOdd; the throw is reached only if decodeEven is odd, which the paired
            // updates prevent.
            val step = decodeEven + 69
            decodeOdd = step % 128
            if (step % 2 == 0) {
                s.toCharArray()
                throw NullPointerException()
            }
            chars = s.toCharArray()
        } else {
            chars = null
        }
        // cursor carries the loop index and current char between this loop and the reflective
        // helpers, which receive it as their arguments.
        val cursor = CharCursor()
        var result = CharArray(length)
        cursor.index = 0
        // The loop body never increments cursor.index itself; progress depends on the second
        // reflective call below.
        while (cursor.index < length) {
            val index = cursor.index
            cursor.current = chars!![index]
            // Each character is first shifted by offset, e.g. offset 3 turns 'a' (97) into 'd'
            // (100); the shifted char is stored, then overwritten by the helper's result.
            val shifted = (offset + cursor.current.code).toChar()
            result[index] = shifted
            val key = charKey
            val cache = ReflectionCache.methodCache
            val decoded = try {
                val callArgs = arrayOfNulls<Any>(2)
                callArgs[1] = key
                callArgs[0] = shifted.code
                // The helper Method is resolved once, stored in ReflectionCache.methodCache under
                // this fixed key and reused for every later character and call.
                var method: Any? = cache[-2080689191]
                if (method == null) {
                    val owner = ReflectionCache.resolveClass(
                        48 - ExpandableListView.getPackedPositionGroup(0L),
                        (51596 - TextUtils.indexOf("", "", 0)).toChar(),
                        2131 - (ViewConfiguration.getEdgeSlop() shr 16)) as Class<*>
                    val nameStart: Byte = 0
                    val nameLength: Byte = nameStart
                    val nameOut = arrayOfNulls<Any>(1)
                    // readName supplies the helper's name; getMethod needs a public method taking
                    // two ints, and invoking it with a null receiver requires it to be static.
                    readName(nameStart.toInt(), nameLength.toInt(), (nameLength + 1).toByte().toShort(), nameOut)
                    method = owner.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType)
                    cache[-2080689191] = method
                }
                (method as Method).invoke(null, *callArgs) as Char
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's own exception in InvocationTargetException;
                // rethrowing the cause lets callers see the original exception.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            result[index] = decoded
            try {
                val callArgs = arrayOf<Any?>(cursor, cursor)
                // Same cache key as in the reversal loop below, so whichever path resolves the
                // method first serves both.
                var method: Any? = cache[1654512762]
                if (method == null) {
                    val classIndex = Color.alpha(0) + 46
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val owner = ReflectionCache.resolveClass(
                        classIndex,
                        ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 13273).toChar(),
                        710 - (Process.myPid() shr 22)) as Class<*>
                    val nameStart: Byte = 0
                    val nameLength: Byte = nameStart
                    val nameOut = arrayOfNulls<Any>(1)
                    readName(nameStart.toInt(), nameLength.toInt(), nameLength.toShort(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[1654512762] = method
                }
                (method as Method).invoke(null, *callArgs)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
        // Rotates left by shift, which must not exceed length: for length 5 and shift 2, abcde
        // becomes cdeab, the first two chars moving to the end.
        if (shift > 0) {
            cursor.shift = shift
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            val tail = cursor.shift
            System.arraycopy(copy, 0, result, length - tail, tail)
            val head = cursor.shift
            System.arraycopy(copy, head, result, 0, length - head)
        }
        // Writes result back to front, e.g. cdeab becomes baedc, still stepping through the
        // reflective helper on each iteration.
        if (reverse) {
            val step = decodeOdd + 63
            decodeEven = step % 128
            val reversed = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                reversed[index] = result[length - index - 1]
                try {
                    val callArgs = arrayOf<Any?>(cursor, cursor)
                    val cache = ReflectionCache.methodCache
                    var method: Any? = cache[1654512762]
                    if (method == null) {
                        val owner = ReflectionCache.resolveClass(
                            46 - (KeyEvent.getMaxKeyCode() shr 16),
                            (13273 - ImageFormat.getBitsPerPixel(0)).toChar(),
                            View.resolveSize(0, 0) + 710) as Class<*>
                        val nameStart: Byte = 0
                        val nameLength: Byte = nameStart
                        val nameOut = arrayOfNulls<Any>(1)
                        readName(nameStart.toInt(), nameLength.toInt(), nameLength.toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[1654512762] = method
                    }
                    (method as Method).invoke(null, *callArgs)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            result = reversed
        }
        // The decoded text is delivered only through ret[0]; decode itself returns nothing.
        ret[0] = String(result)
    }

    @JvmStatic
    internal fun initCharKey() {
        charKey = -377411334
    }

    /**
     * Both initializers run from init, before decode or readName can read these values.
     */
    @JvmStatic
    internal fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSeed = 198
    }

    // Builds a method name from the byte table, one running sum per character
    private fun readName(start: Int, count: Int, base: Short, ret: Array<Any?>) {
        // Output has count * 3 + 1 bytes: the first is base * 3 + 102, and each later byte adds
        // the next table byte to a running sum, read as ISO-8859-1.
        var i1 = start * 4 + 4
        val bytes = nameBytes
        var i2 = base * 3 + 102
        val i3 = count * 3
        val s = ByteArray(i3 + 1)
        var i4 = -1
        if (bytes == null) {
            i2 += i1
            i1++
        }
        while (true) {
            i4++
            s[i4] = i2.toByte()
            // With count 0 the loop returns after the first byte and never reads the table.
            if (i4 == i3) {
                ret[0] = String(s, Charsets.ISO_8859_1)
                return
            }
            val b5 = bytes!![i1]
            i1++
            i2 += b5
        }
    }

    /**
     * Returns the TLS 1.2 spec; throws only if flowOdd has become even.
     */
    fun getTls12Spec(): ConnectionSpec {
        val odd = flowOdd
        flowEven = (odd + 51) % 128
        val spec = this.tls12Spec
        val step = odd + 45
        flowEven = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return spec
    }

    /**
     * Returns the TLS 1.0 spec; throws only if flowEven has become odd.
     */
    fun getTls10Spec(): ConnectionSpec {
        val even = flowEven
        flowOdd = (even + 29) % 128
        val spec = this.tls10Spec
        val step = even + 123
        flowOdd = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return spec
    }

    /**
     * Returns the TLS 1.1 spec; throws only if flowOdd has become even.
     */
    fun getTls11Spec(): ConnectionSpec {
        val step = flowOdd + 45
        flowEven = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return this.tls11Spec
    }

}
