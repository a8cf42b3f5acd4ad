/*
 * Implements MessageSecurity over a KeyMaterial config. decode and hash run JWE encryption and
 * decryption with block 0, encode runs direct encryption with block 3, and sign fills a message
 * builder from block 1, the stored ids and the current session. Each of the three transform
 * methods also rebuilds two strings through decryptInto and logs them before returning. The
 * session Lease is the only mutable instance state, while decryptInto and decodeName share the
 * companion fields keyBytes, keyOffset and xorKey.
 */
package com.pelvinex.mobileEnablement.dms.security

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import com.pelvinex.mobileEnablement.displayCard.crypto2.Lease
import com.pelvinex.mobileEnablement.displayCard.jose.JoseTokens
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.dms.model.AuthenticatedMessage
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlin.math.sign

class AuthMessageHelper(val config: KeyMaterial,
                        private val subjectId: String,
                        private val appInstanceId: String,
                        private var tokenInfo: Lease?) : MessageSecurity
{
    // Returns JoseTokens.encryptJwe of the input under block 0. The two logged strings play no
    // part in the returned value.
    override fun decode(output: String): String
    {
        val decoded = JoseTokens.encryptJwe(output, config.getBlock0())
        val out1 = arrayOfNulls<Any>(1)
        decryptInto("", -1 - TextUtils.lastIndexOf("", '0', 0, 0), out1)
        // The cast relies on decryptInto having set out1[0], which it does on every path that
        // returns normally.
        Logger.log((out1[0] as String).intern())
        val out2 = arrayOfNulls<Any>(1)
        decryptInto("", ViewConfiguration.getLongPressTimeout() shr 16, out2)
        Logger.log((out2[0] as String).intern())
        return decoded
    }

    override fun encode(input: String): String
    {
        val encoded = JoseTokens.encryptDirect(input, config.getBlock3())
        val out1 = arrayOfNulls<Any>(1)
        decryptInto("", -1 - ImageFormat.getBitsPerPixel(0), out1)
        Logger.log((out1[0] as String).intern())
        val out2 = arrayOfNulls<Any>(1)
        decryptInto("", Color.rgb(0, 0, 0) + 16777216, out2)
        Logger.log((out2[0] as String).intern())
        return encoded
    }

    // Uses decryptJwe with the same block 0 key as decode, so a value from decode can be passed
    // back here.
    override fun hash(input: String): String
    {
        val decoded = JoseTokens.decryptJwe(input, config.getBlock0())
        val out1 = arrayOfNulls<Any>(1)
        decryptInto("", Process.getElapsedCpuTime().sign - 1, out1)
        Logger.log((out1[0] as String).intern())
        val out2 = arrayOfNulls<Any>(1)
        decryptInto("", ViewConfiguration.getKeyRepeatDelay() shr 16, out2)
        Logger.log((out2[0] as String).intern())
        return decoded
    }

    // Reads the session at call time, so a later setSession changes the token on later calls. With
    // no session, the access token is null.
    override fun sign(builder: AuthenticatedMessage.Builder)
    {
        // Attach access token (if available), subject, authenticity key and app instance Id
        builder
            .setAccessToken(getSession()?.label)
            .setSubjectId(subjectId)
            .setAuthenticityKey(config.getBlock1())
            .setAppInstanceId(appInstanceId)
    }

    override fun getSession(): Lease?
    {
        return tokenInfo
    }

    override fun setSession(session: Lease?)
    {
        tokenInfo = session
    }

    companion object
    {
        // Companion initializers run in textual order, so initKeyBytes overwrites the null and 0
        // declared above it. Moving the init block above these declarations would let them reset
        // its values.
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0
        init { initKeyBytes() }
        private var xorKey: Long = -1267472662728977823L
        private fun initKeyBytes() { run { keyBytes = byteArrayOf() }; run { keyOffset = 77 } }
    }

    // Restores an obfuscated string through reflectively resolved helpers and stores it in out[0]
    private fun decryptInto(algorithm: String?, input: Int, out: Array<Any?>) {
        var secretKey: String? = null
        algorithm?.let { secretKey = it }
        val cipher = CipherState()
        // The first four chars of result act as a repeating mask. From index 4 onward, each char
        // is replaced in place.
        val result = CipherState.decryptChars(xorKey xor 0xebb2859162ed737fuL.toLong(), secretKey?.toCharArray(), input)
        cipher.position = 4
        while (cipher.position < result.size) {
            val idx = cipher.position
            cipher.offset = idx - 4
            // Example: at index 6 the char is xored with result[6 % 4], which is result[2].
            val value = (result[idx].code xor result[idx % 4].code).toLong()
            val bytes = arrayOf<Any?>(value, (idx - 4).toLong(), xorKey)
            val cache = ReflectionCache.methodCache
            try {
                // The resolved Method is cached under a fixed key, so the class lookup and name
                // building run only on the first call.
                var charMethod = cache[-275670213]
                if (charMethod == null) {
                    val clazz = ReflectionCache.resolveClass(47 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                        ExpandableListView.getPackedPositionGroup(0L) + 756) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0.toByte(), 0.toShort(), name)
                    charMethod = clazz.getMethod(name[0] as String, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                    cache[-275670213] = charMethod
                }
                result[idx] = (charMethod as Method).invoke(null, *bytes) as Char
            } catch (e: Throwable) {
                // Reflective invoke wraps errors thrown by the target, so the cause is rethrown to
                // surface the original exception.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            try {
                var stepMethod = cache[-462791564]
                if (stepMethod == null) {
                    val clazz = ReflectionCache.resolveClass(55 - TextUtils.indexOf("", ""),
                        (View.getDefaultSize(0, 0) + 57449).toChar(),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 608) as Class<*>
                    // With keyOffset at 77, 3 and 77 is 1, so nameStart is 1 and nameLength is 0.
                    val nameStart = (3 and keyOffset).toByte()
                    val nameLength = (nameStart - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameStart.toInt(), nameLength, nameLength.toShort(), name)
                    stepMethod = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-462791564] = stepMethod
                }
                (stepMethod as Method).invoke(null, cipher, cipher)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
        // Drops the four mask chars. result must hold at least four chars, or this constructor
        // throws.
        out[0] = String(result, 4, result.size - 4)
    }

    // Builds a reflective method name from keyBytes and stores it in out[0]
    private fun decodeName(start: Int, length: Byte, flags: Short, out: Array<Any?>) {
        val source = keyBytes
        // With length and flags both 0, stop is 0, so the loop writes one byte and returns without
        // reading source.
        var mixed = 120 - start * 3
        var index = 4 - length * 4
        val doubled = flags * 2
        // The buffer holds 1 - 2*flags bytes, and the loop stops once step reaches -2*flags.
        val keyBuffer = ByteArray(1 - doubled)
        val stop = 0 - doubled
        var step = -1
        // When keyBytes is null, the first byte is negated and shifted by stop, and index starts
        // one place later.
        if (source == null) {
            index++
            mixed = -mixed + stop
            step = -1
        }
        while (true) {
            step++
            keyBuffer[step] = mixed.toByte()
            if (step == stop) {
                // Each byte is read as unsigned, 0 to 255, so every char falls in that range.
                out[0] = String(CharArray(keyBuffer.size) { i -> (keyBuffer[i].toInt() and 0xFF).toChar() })
                return
            }
            // Each later byte is the previous value minus the next byte of source.
            val ch = source!![index]
            index++
            mixed = -ch + mixed
        }
    }
}
