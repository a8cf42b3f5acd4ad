/*
 * Encrypts and decrypts strings for a storage layer with one 256-bit symmetric key. That key is
 * wrapped by an asymmetric key pair kept in the platform key store and saved as Base64 in a
 * SharedPreferences file named after the database. encrypt and decrypt both fetch the same stored
 * IV and the same unwrapped key, and whichever call comes first creates and persists both.
 * Construction opens the key store and, when a certain app file has content, copies it into the
 * preferences. Its string constants are rebuilt at runtime by decode and decodeBlocks, which call
 * static methods looked up once and cached in ReflectionCache.
 */
package com.pelvinex.mobileEnablement.displayCard.crypto

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import com.pelvinex.mobileEnablement.displayCard.cipher.BlockCipher
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileFoundation.storage.EncryptionAdapter

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.reflect.Method
import java.math.BigInteger
import java.security.InvalidKeyException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.util.Calendar

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.security.auth.x500.X500Principal

import kotlin.math.sign

/**
 * The init block's order matters: context and prefs must be set before migrateLegacyFile runs, and
 * the key store must exist before any key lookup.
 */
class KeystoreEncryption(context: Context, dbName: String) : EncryptionAdapter {
    /**
     * Holds the wrapped secret key and the IV as Base64 strings, under names produced by decode
     * and decodeBlocks.
     */
    private val prefs: SharedPreferences
    private lateinit var keyStore: KeyStore
    lateinit var  context:Context

    init {
        this.context = context
        prefs = context.getSharedPreferences(dbName, Context.MODE_PRIVATE)
        // keyStore is lateinit, so this must run before any key method or they throw on the
        // uninitialised property.
        initKeyStore()
        // Migration runs only when the named file exists and reports more than zero available
        // bytes.
        if (hasStoredData(decode("", 1).intern())) {
            migrateLegacyFile()
        }
    }

    /**
     * Pads with spaces until the UTF-8 length is a multiple of 16, so "hello" (5 bytes) gets 11
     * spaces and "é" (2 bytes) gets 14; an empty string already has length 0 and is not padded.
     */
    override fun encrypt(plainText: String): String {
        var text = plainText
        // The byte length is re-measured on every pass because a char can take more than one UTF-8
        // byte.
        while (text.toByteArray(Charsets.UTF_8).size % 16 != 0) {
            text += " "
        }
        val textBytes = text.toByteArray(Charsets.UTF_8)

        val cipher = Cipher.getInstance(decode("", 1).intern())
        // The IV comes from preferences, so every call reuses the same IV with the same key.
        val iv = getOrCreateIv()

        val secretKey = getOrCreateSecretKey(decode("", 1).intern())
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv)

        return Base64.encodeToString(cipher.doFinal(textBytes), Base64.NO_WRAP)
    }

    /**
     * An empty input is returned as is; otherwise the Base64 text is decoded, deciphered and
     * trimmed, which strips the padding from encrypt but also any whitespace the original value
     * had at either end, so "  a " comes back as "a".
     */
    override fun decrypt(plainText: String): String{
        if (plainText.isEmpty()) return plainText
        val iv = getOrCreateIv()
        val cipher = Cipher.getInstance(decode("", 1).intern())
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateSecretKey(decode("", 1).intern()), iv)
        return String(cipher.doFinal(Base64.decode(plainText.toByteArray(Charsets.UTF_8),
            Base64.NO_WRAP)), Charsets.UTF_8).trim()
    }

    /**
     * Any failure to obtain the key store is rethrown as a plain Exception that keeps the original
     * as its cause.
     */
    @Throws(Exception::class)
    private fun initKeyStore() {
        try {
            keyStore = KeyStore.getInstance(decode("", 1).intern())
        } catch (e: Exception) {
            throw Exception(decodeBlocks(intArrayOf(), 29).intern(), e)
        }
    }

    /**
     * Returns the stored key when it can be unwrapped; otherwise it generates a new 256-bit key,
     * wraps it with the alias's public key, stores it and returns the freshly generated key.
     */
    @Throws(Exception::class)
    private fun getOrCreateSecretKey(secretKeyName: String): SecretKey {
        // An interned string is one shared instance, so every object of this class locks the same
        // monitor; getOrCreateIv builds the same lock string, so key and IV creation also exclude
        // each other.
        synchronized(decodeBlocks(intArrayOf(114957467, -1943718692), 4).intern()) {
            val storedKey = loadSecretKey(secretKeyName)
            if (storedKey != null) {
                return storedKey
            }
            val keyGenerator = KeyGenerator.getInstance(decodeBlocks(intArrayOf(-1323488062, -335218062), 3).intern())
            keyGenerator.init(256)
            val secretKey = keyGenerator.generateKey()
            val publicKey = getOrCreatePublicKey(secretKeyName)
            val encryptedKey = encryptWithPublicKey(publicKey, secretKey.encoded)
            val encryptedBase64 = Base64.encodeToString(encryptedKey, Base64.NO_WRAP)
            // apply() writes to disk asynchronously, but the in-memory preferences update at once,
            // so a later loadSecretKey in the same process sees the new value.
            prefs.edit().putString(decode("", 1).intern(), encryptedBase64).apply()
            return secretKey
        }
    }

    /**
     * Returns null when nothing is stored, when the Base64 is malformed, or when unwrapping yields
     * no bytes; in each case the caller then generates a new key that overwrites the stored one.
     */
    @Throws(Exception::class)
    private fun loadSecretKey(secretKeyName: String): SecretKeySpec? {
        val encryptedBase64 = prefs.getString(decode("", 1).intern(), "")
        if (encryptedBase64 != null && encryptedBase64.isNotEmpty()) {
            var secretKeySpec: SecretKeySpec? = null
            try {
                val encryptedBytes = Base64.decode(encryptedBase64, Base64.NO_WRAP)
                val privateKey = loadPrivateKey(secretKeyName)
                val secretKeyBytes = decryptWithPrivateKey(privateKey, encryptedBytes)
                // a missing unwrapped key leaves no key spec, as an invalid one does
                if (secretKeyBytes != null) {
                    secretKeySpec = SecretKeySpec(secretKeyBytes, decode("", 1).intern())
                }
            } catch (e: IllegalArgumentException) {
            }
            return secretKeySpec
        }
        return null
    }

    @Throws(
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class,
        InvalidKeyException::class,
        IllegalBlockSizeException::class
    )
    /**
     * Wraps data with the public key by streaming it through a cipher output stream.
     */
    private fun encryptWithPublicKey(publicKey: PublicKey, data: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(decodeBlocks(intArrayOf(), 20).intern())

        cipher.init(Cipher.ENCRYPT_MODE, publicKey)

        return runCipherOutput(cipher, data)
    }

    @Throws(IOException::class, IllegalBlockSizeException::class)
    private fun runCipherOutput(cipher: Cipher, data: ByteArray): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val cipherOutputStream = CipherOutputStream(byteArrayOutputStream, cipher)
        cipherOutputStream.write(data)
        cipherOutputStream.close()
        return byteArrayOutputStream.toByteArray()
    }

    @Throws(Exception::class)
    private fun decryptWithPrivateKey(privateKey: PrivateKey?, data: ByteArray): ByteArray? {
        var result: ByteArray? = null
        try {
            val cipher = Cipher.getInstance(decodeBlocks(intArrayOf(), 20).intern())
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            result = readCipherStream(cipher, data)
        } catch (e: InvalidKeyException) {
        } catch (e: IOException) {
        } catch (e: IllegalBlockSizeException) {
        }
        return result
    }

    @Throws(IOException::class)
    private fun readCipherStream(cipher: Cipher, encryptedData: ByteArray): ByteArray {
        val outputStream =
            CipherInputStream(ByteArrayInputStream(encryptedData), cipher)
        val byteArrayOutputStream = ByteArrayOutputStream()
        val buffer = ByteArray(256)
        var bytesRead = outputStream.read(buffer)
        while (bytesRead != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead)
            bytesRead = outputStream.read(buffer)
        }
        return byteArrayOutputStream.toByteArray()
    }

    @Throws(Exception::class)
    private fun loadPrivateKey(secretKeyName: String): PrivateKey? {
        keyStore.load(null as KeyStore.LoadStoreParameter?)
        val key =
            keyStore.getKey(secretKeyName, null)
        return key as PrivateKey?
    }

    @Throws(Exception::class)
    private fun getOrCreatePublicKey(secretKeyName: String): PublicKey {
        keyStore.load(null as KeyStore.LoadStoreParameter?)

        if (!keyStore.containsAlias(secretKeyName) || keyStore.getCertificate(secretKeyName) == null) {
            val start = Calendar.getInstance()
            val startTime = start.time
            // Calendar field 1 is YEAR, so the certificate is valid from now until 50 years from
            // now.
            start.add(1, 50)
            val times = start.time

            val purposes = KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            val x500Principal = X500Principal(
                decodeBlocks(intArrayOf(956004003, -472870964), 3).intern() + secretKeyName
            )
            // The certificate uses serial number 1 and a subject made from a decoded prefix
            // followed by the alias.
            val spec = KeyGenParameterSpec.Builder(secretKeyName, purposes)
                .setCertificateSubject(x500Principal).setCertificateSerialNumber(
                    BigInteger.ONE
                )
                .setCertificateNotBefore(startTime).setCertificateNotAfter(times)
                .setDigests(decodeBlocks(intArrayOf(), 7).intern(), decode("", 1).intern())
                .setEncryptionPaddings(decode("", 1).intern())
                .build()
            val algorithm = decode("", 1).intern()
            val keyPairGenerator = KeyPairGenerator.getInstance(algorithm, decode("", 1).intern())
            keyPairGenerator.initialize(spec)
            // A generator initialised with a KeyGenParameterSpec stores the new pair in the key
            // store under the alias, which is why the return value is not kept.
            keyPairGenerator.generateKeyPair()
        }
        return keyStore.getCertificate(secretKeyName).publicKey
    }


    /**
     * Reads the whole app-private file into memory in 1024-byte chunks.
     */
    @Throws(Exception::class)
    private fun readFileBytes(ctx: Context, name: String): ByteArray {
        val fin = ctx.openFileInput(name)
        val bos = ByteArrayOutputStream(1024)
        val buf = ByteArray(1024)
        var n = fin.read(buf)
        while (n != -1) {
            bos.write(buf, 0, n)
            n = fin.read(buf)
        }
        return bos.toByteArray()
    }

    /**
     * A missing file yields false; otherwise available() greater than zero is taken as the sign
     * that the file holds data.
     */
    private fun hasStoredData(name: String): Boolean {
        val stream = try {
            this.context.openFileInput(name)
        } catch (e: FileNotFoundException) {
            return false
        }
        var hasData = false
        if (stream != null) {
            val available = try {
                stream.available()
            } catch (e: FileNotFoundException) {
                return false
            }
            if (available > 0) {
                hasData = true
            }
        }
        return hasData
    }

    private fun deleteStoredFile(name: String) {
        context.deleteFile(name)
    }

    /**
     * Copies the file's bytes into preferences as Base64 and reports true, or false on
     * IllegalArgumentException; other exceptions reach the caller. The constructor ignores the
     * result.
     */
    private fun migrateLegacyFile(): Boolean {
        return try {
            val legacyBytes = readFileBytes(context,
                decode("", 1).intern()
            )
            val base64 = Base64.encodeToString(legacyBytes, Base64.NO_WRAP)
            prefs.edit().putString(decode("", 1).intern(), base64)?.apply()
            true
        } catch (e: IllegalArgumentException) {
            false
        } finally {
            // The finally block deletes the file whichever way the copy ends, so the migration is
            // attempted only once.
            deleteStoredFile(decode("", 1).intern())
        }
    }

    /**
     * Returns the stored IV when one can be read, otherwise creates and stores a new one, all
     * under the same lock as key creation.
     */
    private fun getOrCreateIv(): IvParameterSpec {
        synchronized(decodeBlocks(intArrayOf(114957467, -1943718692), 4).intern()) {
            loadIv()?.let { return it }
            return createIv()
        }
    }

    /**
     * Missing, empty or malformed Base64 gives null, and getOrCreateIv then replaces the stored IV
     * with a new one.
     */
    private fun loadIv(): IvParameterSpec? {
        val ivBase64 = prefs.getString(decodeBlocks(intArrayOf(), 13).intern(), "")
        if (ivBase64 == null || ivBase64.isEmpty()) return null
        return try {
            IvParameterSpec(Base64.decode(ivBase64, Base64.DEFAULT))
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * The IV length equals the block size of the cipher named by decode, and its bytes come from
     * the platform's strong SecureRandom, which may block while it gathers entropy.
     */
    private fun createIv(): IvParameterSpec {
        val random = SecureRandom.getInstanceStrong()
        val blockSize = Cipher.getInstance(decode("", 1).intern()).blockSize
        val iv = ByteArray(blockSize)
        random.nextBytes(iv)
        // The IV is saved before it is returned, so later calls load this same value.
        prefs.edit().putString(decodeBlocks(intArrayOf(), 13).intern(), Base64.encodeToString(iv, Base64.DEFAULT)).apply()

        return IvParameterSpec(iv)
    }

    companion object {

        @JvmField
        val nameTable = byteArrayOf()

        @JvmField
        val nameSeed = 34

        private const val STRING_KEY = 4730103943514577128L
        /**
         * Its length sets the size of the key tables built in decodeBlocks.
         */
        private val subKeys = intArrayOf()

        // Looks a method up once, caches it and invokes it statically, rethrowing the underlying cause.
        private fun invokeCached(id: Int, args: Array<out Any?>, lookup: () -> Method): Any? {
            try {
                val methods = ReflectionCache.methods
                var method = methods[id]
                if (method == null) {
                    method = lookup()
                    methods[id] = method
                }
                // Every cached method is static, so it is invoked with a null receiver; the lookup
                // lambda runs only on the first miss for an id.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps a thrown exception in InvocationTargetException, so rethrowing
                // its cause surfaces the real error; an exception with no cause is rethrown as is.
                throw e.cause ?: e
            }
        }

        // Decodes an encoded string; the first four chars of the expanded buffer are a header.
        private fun decode(source: String, mode: Int): String {
            val state = CipherState()
            val chars = CipherState.prepare(STRING_KEY xor 0xebb2859162ed737fUL.toLong(), source.toCharArray(), mode)
            // Starting at 4 skips the header, so a 10-char buffer yields 6 output chars from
            // positions 4 to 9.
            state.position = 4
            while (state.position < chars.size) {
                val pos = state.position
                val offset = pos - 4
                state.offset = offset
                // Each char is mixed with a header char chosen by position modulo 4; for example
                // position 5 uses header char 1, and the cached method then receives the mixed
                // value, the offset 1 and the key.
                val mixed = (chars[pos].code xor chars[pos % 4].code).toLong()
                chars[pos] = invokeCached(-275670213, arrayOf(mixed, offset.toLong(), STRING_KEY)) {
                    val type = ReflectionCache.loadClass(
                        47 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                        TextUtils.lastIndexOf("", '0', 0) + 757
                    ) as Class<*>
                    type.getMethod(
                        methodName(-1, 0x37, 0),
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                } as Char
                // advances the state to the next position
                invokeCached(-462791564, arrayOf(state, state)) {
                    val type = ReflectionCache.loadClass(
                        TextUtils.lastIndexOf("", '0', 0, 0) + 56,
                        (57449 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                        608 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    ) as Class<*>
                    type.getMethod(methodName(-1, 0x34, 0), Any::class.java, Any::class.java)
                }
            }
            // Only the chars after the header are returned.
            return String(chars, 4, chars.size - 4)
        }

        // Decodes a string stored as pairs of ints with a 16-round block cipher over the sub-key table.
        private fun decodeBlocks(data: IntArray, length: Int): String {
            val block = BlockCipher()
            val quad = CharArray(4)
            val out = CharArray(data.size * 2)
            // Both passes run each sub-key through the same cached method; only the second pass's
            // values are copied into keys, and the first pass only sets its size.
            val firstPass = IntArray(subKeys.size) { index ->
                invokeCached(-601562659, arrayOf(subKeys[index])) {
                    val type = ReflectionCache.loadClass(
                        KeyEvent.keyCodeFromString("") + 46,
                        (46913 - ViewConfiguration.getGlobalActionKeyTimeout().sign).toChar(),
                        TextUtils.indexOf("", '0', 0, 0) + 1092
                    ) as Class<*>
                    type.getMethod(methodName(-1, 0, 0), Int::class.javaPrimitiveType)
                } as Int
            }
            val keys = IntArray(firstPass.size)
            val secondPass = IntArray(subKeys.size) { index ->
                invokeCached(-601562659, arrayOf(subKeys[index])) {
                    val type = ReflectionCache.loadClass(
                        45 - Process.getGidForName(""),
                        (46911 - TextUtils.lastIndexOf("", '0')).toChar(),
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 1091
                    ) as Class<*>
                    type.getMethod(methodName(-1, 0, 0), Int::class.javaPrimitiveType)
                } as Int
            }
            System.arraycopy(secondPass, 0, keys, 0, firstPass.size)
            block.index = 0
            while (block.index < data.size) {
                val pos = block.index
                // Each Int is split into its high and low 16-bit halves and then joined again, so
                // left ends up equal to data[pos] and right equal to data[pos + 1].
                quad[0] = (data[pos] shr 16).toChar()
                quad[1] = data[pos].toChar()
                quad[2] = (data[pos + 1] shr 16).toChar()
                quad[3] = data[pos + 1].toChar()
                block.left = (quad[0].code shl 16) + quad[1].code
                block.right = (quad[2].code shl 16) + quad[3].code
                // Reversing the table before the rounds and again after them leaves it in its
                // original order for the next pair.
                BlockCipher.reverse(keys)
                // Each round XORs left with round key 0 to 15, runs it through feistel, combines
                // the result through a cached method and swaps the halves; keys 16 and 17 are used
                // only in the final step, so keys must have at least 18 entries.
                for (round in 0 until 16) {
                    block.left = block.left xor keys[round]
                    val mixed = BlockCipher.feistel(block.left)
                    val result = invokeCached(1381120622, arrayOf(block, mixed, block, block)) {
                        val type = ReflectionCache.loadClass(
                            54 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 6094).toChar(),
                            Color.blue(0) + 335
                        ) as Class<*>
                        type.getMethod(
                            methodName(-1, 3, 0),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                    } as Int
                    block.left = block.right
                    block.right = result
                }
                val left = block.left
                val right = block.right
                val newRight = left xor keys[16]
                block.right = newRight
                val newLeft = right xor keys[17]
                block.left = newLeft
                quad[0] = (newLeft ushr 16).toChar()
                quad[1] = newLeft.toChar()
                quad[2] = (newRight ushr 16).toChar()
                quad[3] = newRight.toChar()
                BlockCipher.reverse(keys)
                val index = block.index
                // Each pair writes four chars starting at index * 2, so pairs at indices 0 and 2
                // fill out[0..3] and out[4..7].
                out[index * 2] = quad[0]
                out[index * 2 + 1] = quad[1]
                out[index * 2 + 2] = quad[2]
                out[index * 2 + 3] = quad[3]
                // advances the block index to the next pair
                invokeCached(-1536589100, arrayOf(block, block)) {
                    val minVolume = AudioTrack.getMinVolume()
                    val type = ReflectionCache.loadClass(
                        46 - (ViewConfiguration.getEdgeSlop() shr 16),
                        View.MeasureSpec.getSize(0).toChar(),
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 187
                    ) as Class<*>
                    type.getMethod(methodName(-1, 0x39, 0), Any::class.java, Any::class.java)
                }
            }
            // Only the first length chars are returned, which drops any filler in the last block.
            return String(out, 0, length)
        }

        // Builds a method name from the name table by running sums.
        private fun methodName(start: Int, base: Int, half: Int): String {
            // The first byte is base + 65, and each later byte adds the next table entry to the
            // running sum, starting at table index start + 5; for example start -1 and half 1 give
            // three bytes that use entries 4 and 5.
            var pos = start + 4
            var value = base + 65
            val last = half * 2
            val bytes = ByteArray(last + 1)
            var n = 0
            while (true) {
                // toByte keeps only the low 8 bits, so a running sum above 127 wraps around.
                bytes[n] = value.toByte()
                pos++
                if (n == last) {
                    // each byte becomes one char with a zero high byte
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value += nameTable[pos]
                n++
            }
        }
    }
}
