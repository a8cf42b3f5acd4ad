/*
 * Provides the app's key handling for the DMS exchange: it creates or rebuilds a key pair, agrees
 * a shared secret with a peer key, derives key material from that secret, checks a server MAC tag
 * and signs JSON payloads through JoseTokens. Algorithm names, labels and log texts are not
 * written as literals. They come from decodeChars and decodeString, which resolve helper methods
 * by reflection and cache them in ReflectionCache.methods. Every instance shares the companion's
 * counters, keys and tables. The companion's static initializer fills them before the first
 * constructor call reads them.
 */
package com.pelvinex.mobileEnablement.dms.security

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.displayCard.cipher.BlockCipher
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor2
import com.pelvinex.mobileEnablement.displayCard.jose.JoseTokens
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.dms.model.DmsAuthData
import com.pelvinex.mobileEnablement.service.utils.Base64Codec
import com.pelvinex.mobileFoundation.dataProvider.Logger

import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.interfaces.ECPublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec

import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Each public method also steps the shared stateCounter/stateIndex pair, so the counters move on
 * every call from any instance or thread.
 */
class DmsCryptoProvider : DmsSecurity {
    /**
     * Used in verifyAuthData both as the Mac algorithm name and as the algorithm of the
     * SecretKeySpec built from macKey, so the two always agree.
     */
    private val macAlgorithm: String
    /**
     * labelA and labelB are the first two blocks of the MAC input in verifyAuthData, in that
     * order.
     */
    private val labelA: String
    private val labelB: String
    /**
     * labelC and labelD are only read by deriveKeyMaterial, where labelD leads the packed input
     * and labelC follows the salt.
     */
    private val labelC: String
    private val labelD: String

    /**
     * Each label is produced the same way: a one-slot output array is filled by decodeString, cast
     * to String and interned. The length argument is a literal adjusted by a platform call on
     * fixed arguments.
     */
    init {
        val macOutput = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), 10 - TextUtils.indexOf("", ""), macOutput)
        macAlgorithm = (macOutput[0] as String).intern()
        val labelAOutput = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), 6 - (ViewConfiguration.getTapTimeout() shr 16), labelAOutput)
        labelA = (labelAOutput[0] as String).intern()
        val labelBOutput = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), 20 - TextUtils.getOffsetBefore("", 0), labelBOutput)
        labelB = (labelBOutput[0] as String).intern()
        val labelCOutput = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), 20 - View.MeasureSpec.getMode(0), labelCOutput)
        labelC = (labelCOutput[0] as String).intern()
        val labelDOutput = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), 15 - Gravity.getAbsoluteGravity(0, 0), labelDOutput)
        labelD = (labelDOutput[0] as String).intern()
    }

    fun createKeyPair(): KeyPair {
        // stateCounter is even at this point, so next is odd. For example, 0 + 15 = 15, so the
        // else branch below runs.
        val next = stateCounter + 15
        stateIndex = next % 128
        val keyPair = try {
            if (next % 2 == 0) {
                val packedPosition = ExpandableListView.getPackedPositionForChild(1, 0)
                val algorithmOutput = arrayOfNulls<Any>(1)
                decodeChars("", 1 - packedPosition.compareTo(0L), algorithmOutput)
                val kg = KeyPairGenerator.getInstance((algorithmOutput[0] as String).intern())
                kg.initialize(10879)
                kg.generateKeyPair()
            } else {
                // getPackedPositionForChild(0, 0) gives the packed position compared against 0L.
                // The compareTo result adjusts the length passed to decodeChars for the
                // generator's algorithm name.
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                val algorithmOutput = arrayOfNulls<Any>(1)
                decodeChars("", 1 - packedPosition.compareTo(0L), algorithmOutput)
                val kg = KeyPairGenerator.getInstance((algorithmOutput[0] as String).intern())
                // 256 is the key size in bits handed to the generator resolved just above.
                kg.initialize(256)
                kg.generateKeyPair()
            }
        } catch (e: NoSuchAlgorithmException) {
            val logOutput = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), Color.rgb(0, 0, 0) + 16777242, logOutput)
            Logger.log((logOutput[0] as String).intern() + e)
            val messageOutput = arrayOfNulls<Any>(1)
            decodeChars("", (ViewConfiguration.getJumpTapTimeout() shr 16) + 23, messageOutput)
            throw DmsSecurityException((messageOutput[0] as String).intern(), e)
        }
        // stateIndex is odd after the step above, so adding 83 keeps stateCounter even for the
        // next caller.
        val after = stateIndex + 83
        stateCounter = after % 128
        return keyPair
    }

    override fun loadKeyPair(): KeyPair {
        // With stateCounter even, next is odd, so the log text is built by the else branch.
        val next = stateCounter + 125
        stateIndex = next % 128
        val logOutput = arrayOfNulls<Any>(1)
        if (next % 2 == 0) {
            decodeString(intArrayOf(), 52 shr KeyEvent.keyCodeFromString(""), logOutput)
        } else {
            decodeString(intArrayOf(), KeyEvent.keyCodeFromString("") + 77, logOutput)
        }
        Logger.log((logOutput[0] as String).intern())
        // A new pair is generated through createKeyPair. Nothing is read from storage here, so
        // each call returns a different pair.
        val keyPair = createKeyPair()
        val after = stateIndex + 33
        stateCounter = after % 128
        // after is the odd stateIndex plus 33, which is even, so the pair is returned. For
        // example, 15 + 33 = 48.
        if (after % 2 != 0) {
            throw NullPointerException()
        }
        return keyPair
    }

    override fun generateKeyPair(): KeyPair {
        val next = stateCounter + 47
        stateIndex = next % 128
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val logOutput = arrayOfNulls<Any>(1)
        // currentThreadTimeMillis is not negative, so comparing it with -1L gives 1 and adds that
        // to 69 for the log text length.
        decodeChars("", currentThreadTimeMillis.compareTo(-1L) + 69, logOutput)
        Logger.log((logOutput[0] as String).intern())
        val keyPair = createKeyPair()
        // The result is based on stateCounter, which is even, plus 57. That makes it odd, so the
        // check below lets the pair through.
        val after = stateCounter + 57
        stateIndex = after % 128
        if (after % 2 == 0) {
            throw NullPointerException()
        }
        return keyPair
    }

    override fun buildKeyPair(encodedPublicKey: ByteArray, encodedPrivateKey: ByteArray): KeyPair {
        val keyPair = try {
            val algorithmOutput = arrayOfNulls<Any>(1)
            decodeChars("", (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2, algorithmOutput)
            // A single KeyFactory decodes both halves, so both encodings must belong to the
            // algorithm it names.
            val kf = KeyFactory.getInstance((algorithmOutput[0] as String).intern())
            // The public key must be an X.509 SubjectPublicKeyInfo encoding and the private key a
            // PKCS#8 encoding. Bad bytes raise InvalidKeySpecException. The two keys are not
            // checked against each other before being paired.
            val publicKey = kf.generatePublic(X509EncodedKeySpec(encodedPublicKey))
            val privateKey = kf.generatePrivate(PKCS8EncodedKeySpec(encodedPrivateKey))
            val publicLabel = arrayOfNulls<Any>(1)
            decodeChars("", 43 - View.resolveSizeAndState(0, 0, 0), publicLabel)
            Logger.log((publicLabel[0] as String).intern() + publicKey)
            val privateLabel = arrayOfNulls<Any>(1)
            decodeChars("", ImageFormat.getBitsPerPixel(0) + 45, privateLabel)
            Logger.log((privateLabel[0] as String).intern() + privateKey.algorithm)
            KeyPair(publicKey, privateKey)
        } catch (e: NoSuchAlgorithmException) {
            val messageOutput = arrayOfNulls<Any>(1)
            decodeChars("", 23 - ExpandableListView.getPackedPositionGroup(0L), messageOutput)
            throw DmsSecurityException((messageOutput[0] as String).intern(), e)
        } catch (e: InvalidKeySpecException) {
            val messageOutput = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), Drawable.resolveOpacity(0, 0) + 26, messageOutput)
            throw DmsSecurityException((messageOutput[0] as String).intern(), e)
        }
        // stateCounter is even, so stateIndex becomes odd again after adding 31.
        val next = stateCounter + 31
        stateIndex = next % 128
        return keyPair
    }

    override fun computeSharedSecret(privateKey: PrivateKey, publicKey: PublicKey): ByteArray {
        val next = stateIndex + 103
        // stateIndex is odd, so adding 103 leaves stateCounter even.
        stateCounter = next % 128
        val secret = try {
            val algorithmOutput = arrayOfNulls<Any>(1)
            // Two ints make one cipher block and four chars. View.getDefaultSize(0, 0) returns its
            // size argument, 0, for an unspecified spec, so the length passed is 4 and the whole
            // block is kept.
            decodeString(intArrayOf(-1366598159, -1749895353), 4 - View.getDefaultSize(0, 0), algorithmOutput)
            val ka = KeyAgreement.getInstance((algorithmOutput[0] as String).intern())
            ka.init(privateKey)
            // The one-pass agreement is marked as its last phase. generateSecret then returns the
            // raw agreed bytes, which deriveKeyMaterial takes as its sharedSecret.
            ka.doPhase(publicKey, true)
            ka.generateSecret()
        } catch (e: NoSuchAlgorithmException) {
            val length = PointF.length(0.0f, 0.0f)
            val logOutput = arrayOfNulls<Any>(1)
            decodeChars("", 32 - floatSign(length), logOutput)
            Logger.log((logOutput[0] as String).intern())
            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            val messageOutput = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), elapsedCpuTime.compareTo(0L) + 55, messageOutput)
            throw DmsSecurityException((messageOutput[0] as String).intern(), e)
        } catch (e: InvalidKeyException) {
            val logOutput = arrayOfNulls<Any>(1)
            decodeChars("", 32 - TextUtils.getTrimmedLength(""), logOutput)
            Logger.log((logOutput[0] as String).intern())
            val messageOutput = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 56, messageOutput)
            throw DmsSecurityException((messageOutput[0] as String).intern(), e)
        }
        // stateCounter is even, so after is odd and the secret is returned.
        val after = stateCounter + 105
        stateIndex = after % 128
        if (after % 2 == 0) {
            throw NullPointerException()
        }
        return secret
    }

    override fun deriveKeyMaterial(sharedSecret: ByteArray, salt: String): KeyMaterial {
        val prefixOutput = arrayOfNulls<Any>(1)
        decodeChars("", 33 - TextUtils.getCapsMode("", 0, 0), prefixOutput)
        val prefix = (prefixOutput[0] as String).intern()
        // ByteArray.toString gives the array's type and identity hash, not its contents. Only that
        // text reaches the log.
        val secretText = sharedSecret.toString()
        val separatorOutput = arrayOfNulls<Any>(1)
        decodeChars("", 16 - (ViewConfiguration.getKeyRepeatDelay() shr 16), separatorOutput)
        Logger.log(prefix + secretText + (separatorOutput[0] as String).intern() + salt)
        val keyMaterial = try {
            val utf8 = StandardCharsets.UTF_8
            val labelCBytes = labelC.toByteArray(utf8)
            val labelDBytes = labelD.toByteArray(utf8)
            val saltBytes = salt.toByteArray(utf8)
            // The 4-byte big-endian form of 1280 is 00 00 05 00. The same bytes end the info block
            // in verifyAuthData.
            val roundsBytes = ByteBuffer.allocate(4).putInt(1280).array()

            // The order labelD, salt, labelC, 1280 is part of the derivation input. Reordering the
            // blocks or changing any label yields different material that will not match the
            // peer's.
            val blocks = arrayOf(labelDBytes, saltBytes, labelCBytes, roundsBytes)
            // LengthPrefixedPacker joins the four blocks into one array, and JoseTokens.deriveKey
            // takes it as the second argument after the shared secret.
            val otherInfo = LengthPrefixedPacker(4, *blocks).toByteArray()
            val material = JoseTokens.deriveKey(sharedSecret, otherInfo)

            val sizeLabel = arrayOfNulls<Any>(1)
            decodeChars("", View.resolveSizeAndState(0, 0, 0) + 32, sizeLabel)
            Logger.log((sizeLabel[0] as String).intern() + material.size)
            KeyMaterial(material)
        } catch (e: Exception) {
            val logOutput = arrayOfNulls<Any>(1)
            decodeChars("", 58 - TextUtils.indexOf("", '0', 0, 0), logOutput)
            Logger.log((logOutput[0] as String).intern() + e)
            val messageOutput = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), 55 - KeyEvent.getDeadChar(0, 0), messageOutput)
            throw DmsSecurityException((messageOutput[0] as String).intern(), e)
        }
        // stateCounter is even, so next is odd and the key material is returned.
        val next = stateCounter + 111
        stateIndex = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return keyMaterial
    }

    override fun verifyAuthData(
        authData: DmsAuthData,
        echoNonce: String,
        macKey: ByteArray,
        keyPair: KeyPair,
    ): Boolean {
        val matches = try {
            // Both nonces pass through Base64Codec.fixLength with 8 before use. The server nonce
            // bytes are used twice: inside info and again as a block of the MAC input.
            val nonceBytes = Base64Codec.fixLength(authData.nonce, 8)
            val serverNonceBytes = Base64Codec.fixLength(authData.serverNonce, 8)
            val roundsBytes = ByteBuffer.allocate(4).putInt(1280).array()
            // info is packed on its own first. The packed array then becomes the last block of
            // canonicalData, so the MAC input nests one packed structure in another.
            val info = LengthPrefixedPacker(4, *arrayOf(nonceBytes, serverNonceBytes, roundsBytes)).toByteArray()

            // If the public key is missing or is not an EC key, the cast throws. The catch below
            // turns that into a false result.
            val publicKey = keyPair.public!! as ECPublicKey
            val point = JoseTokens.toPoint(publicKey)
            // The point's two coordinate texts are joined as strings, x first, and the UTF-8 bytes
            // of that text form one block of the MAC input.
            val pointHex = point.x + point.y

            val utf8 = StandardCharsets.UTF_8
            val labelABytes = labelA.toByteArray(utf8)
            val labelBBytes = labelB.toByteArray(utf8)
            val echoNonceBytes = echoNonce.toByteArray(utf8)
            val pointHexBytes = pointHex.toByteArray(utf8)

            // Block order is labelA, labelB, echoNonce, serverNonce, point text, info. The server
            // computes its tag over the same sequence, so any change here makes every tag fail to
            // match.
            val canonicalData = LengthPrefixedPacker(
                4,
                *arrayOf(labelABytes, labelBBytes, echoNonceBytes, serverNonceBytes, pointHexBytes, info),
            )

            // A new Mac is created and keyed from macKey on every call, so no Mac state is kept
            // between verifications.
            val mac = Mac.getInstance(macAlgorithm)
            mac.init(SecretKeySpec(macKey, macAlgorithm))
            val digest = mac.doFinal(canonicalData.toByteArray())
            // The digest is turned into text with encodeToString, and the comparison is done on
            // that text rather than on raw digest bytes. macTag must therefore use the same
            // alphabet.
            val encodedDigest = encodeToString(digest)
            val macTag = authData.macTag

            val tagLabel = arrayOfNulls<Any>(1)
            decodeChars("", ExpandableListView.getPackedPositionGroup(0L) + 16, tagLabel)
            Logger.log((tagLabel[0] as String).intern() + macTag)
            // A null macTag gives false. MessageDigest.isEqual is true only when both UTF-8 byte
            // arrays have the same length and content.
            macTag != null && MessageDigest.isEqual(encodedDigest.toByteArray(utf8), macTag.toByteArray(utf8))
        } catch (e: Exception) {
            val logOutput = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), ImageFormat.getBitsPerPixel(0) + 31, logOutput)
            Logger.log((logOutput[0] as String).intern())
            return false
        }
        // stateIndex is odd, so next is even and matches is returned.
        val next = stateIndex + 75
        stateCounter = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException()
        }
        return matches
    }

    /**
     * Base64Codec.encodeWithAlphabet is called with alphabet selector 11. verifyAuthData depends
     * on this exact encoding when it compares tags.
     */
    fun encodeToString(data: ByteArray): String {
        val next = stateCounter + 29
        stateIndex = next % 128
        val encoded: String = Base64Codec.encodeWithAlphabet(data, 11)
        val after = stateCounter + 107
        // after is the even stateCounter plus 107, which is odd, so the encoded text is returned.
        stateIndex = after % 128
        if (after % 2 == 0) {
            throw NullPointerException()
        }
        return encoded
    }

    override fun signPayload(keyPair: KeyPair, kid: String, payloadJson: String): String {
        val next = stateCounter + 103
        stateIndex = next % 128
        // Signing is fully handed to JoseTokens.signPayload with the given pair, kid and payload
        // JSON. The JWS-style token it returns is passed back unchanged.
        val token = JoseTokens.signPayload(keyPair, kid, payloadJson)
        // next is the even stateCounter plus 103, which is odd, so the token is returned.
        if (next % 2 == 0) {
            throw ArithmeticException()
        }
        return token
    }

    /**
     * All fields here are static and shared by every instance, so the counters and the
     * reflection-driven decoders act on process-wide state.
     */
    companion object {
        @JvmField
        var encodedData: ByteArray? = null

        @JvmField
        var encodedOffset = 0

        // Counters that pick the branch in each method; their parity never changes.
        private var opIndexA = 0
        private var opIndexB = 1
        private var stateCounter = 0
        private var stateIndex = 1
        private var intTable: IntArray? = null
        private var charKeyA = '\u0000'
        private var charKeyB = '\u0000'
        private var charKeyC = '\u0000'
        private var charKeyD = '\u0000'

        /**
         * Masks a long to its low 16 bits before narrowing to Int. decodeChars uses it to cut the
         * mix of a char key and a 64-bit constant down to one char-sized value.
         */
        private fun low16(v: Long): Int = (v and 0xFFFFL).toInt()

        /**
         * Returns -1, 0 or 1 for negative, zero and positive values. NaN fails both tests and
         * gives -1.
         */
        private fun floatSign(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        // Decrypts the pairs of chars in str, two at a time, into output[0].
        private fun decodeChars(str: String?, length: Int, output: Array<Any?>) {
            // str must not be null: a null str leaves chars null, and chars!! below throws.
            val chars: CharArray? = if (str != null) {
                val step = opIndexA + 11
                opIndexB = step % 128
                str.toCharArray()
            } else {
                null
            }
            val cursor = CharCursor2()
            // Input is read two chars at a time from an even position, so str must have even
            // length. The result has the same size as the input.
            val result = CharArray(chars!!.size)
            cursor.index = 0
            val state = CharArray(2)
            while (cursor.index < chars.size) {
                val position = cursor.index
                state[0] = chars[position]
                state[1] = chars[position + 1]
                // hash restarts at 58224 for each pair and drops by 40503 per round with no
                // masking. For example, after round 1 it is 17721 and after round 2 it is -22782.
                var hash = 58224
                var roundIndex = 0
                while (roundIndex < 16) {
                    val step = opIndexA + 117
                    opIndexB = step % 128

                    val second = state[1]
                    val first = state[0]
                    // The first char is added to hash, then XORed with its value shifted left by 4
                    // plus the low 16 bits of charKeyB mixed with a constant. This combined value
                    // and first >>> 5 go to the cached method together with charKeyC.
                    val mixed = (first.code + hash) xor
                        ((first.code shl 4) + low16(charKeyB.code.toLong() xor 0x5c25d799d99e3600L))
                    val shifted = first.code ushr 5
                    val keyC = charKeyC
                    val cache = ReflectionCache.methods
                    val newSecond = try {
                        // Both halves of a round share cache key 2028283938. Whichever half runs
                        // first loads the owner class, builds the method name with decodeBytes and
                        // caches the method, and later rounds reuse it.
                        var method = cache[2028283938]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val owner = ReflectionCache.loadClass(
                                floatSign(scrollFriction) + 54,
                                (57449 - floatSign(complexToFloat)).toChar(),
                                608 - (android.os.Process.myTid() shr 22),
                            ) as Class<*>
                            val zero: Byte = 0
                            val selector = (zero + 2).toByte()
                            val nameOutput = arrayOfNulls<Any>(1)
                            decodeBytes(zero, selector.toInt(), (selector - 2).toByte().toShort(), nameOutput)
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(nameOutput[0] as String, intType, intType, intType, intType)
                            cache.put(2028283938, method)
                        }
                        (method as Method).invoke(null, second.code, mixed, shifted, keyC.code) as Char
                    } catch (e: Throwable) {
                        // Reflective calls wrap failures in InvocationTargetException. Rethrowing
                        // the cause passes the helper's own exception to the caller.
                        throw e.cause ?: e
                    }
                    state[1] = newSecond

                    // The second half mixes the new second char with hash and charKeyD. It passes
                    // charKeyA and the unchanged first char, so each round updates both chars in
                    // turn.
                    val firstAgain = state[0]
                    val mixedSecond = (newSecond.code + hash) xor
                        ((newSecond.code shl 4) + low16(charKeyD.code.toLong() xor 0x5c25d799d99e3600L))
                    val shiftedSecond = newSecond.code ushr 5
                    val keyA = charKeyA
                    val newFirst = try {
                        var method = cache[2028283938]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val owner = ReflectionCache.loadClass(
                                55 - TextUtils.indexOf("", "", 0, 0),
                                (floatSign(scrollFriction) + 57448).toChar(),
                                packedPosition.compareTo(0L) + 608,
                            ) as Class<*>
                            val zero: Byte = 0
                            val selector = (zero + 2).toByte()
                            val nameOutput = arrayOfNulls<Any>(1)
                            decodeBytes(zero, selector.toInt(), (selector - 2).toByte().toShort(), nameOutput)
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(nameOutput[0] as String, intType, intType, intType, intType)
                            cache.put(2028283938, method)
                        }
                        (method as Method).invoke(null, firstAgain.code, mixedSecond, shiftedSecond, keyA.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state[0] = newFirst
                    // The hash update follows both halves, so both halves of a round see the same
                    // hash value.
                    hash -= 40503
                    roundIndex++
                    val endStep = opIndexB + 3
                    opIndexA = endStep % 128
                }
                val outputPosition = cursor.index
                // Each decoded pair is written back at the position it was read from, so the
                // output keeps the input's char order.
                result[outputPosition] = state[0]
                result[outputPosition + 1] = state[1]
                // Nothing else in the loop changes cursor.index. The cached helper invoked with
                // cursor is what moves the loop to the next pair.
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[-966739981]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            47 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (KeyEvent.getDeadChar(0, 0) + 26299).toChar(),
                            View.combineMeasuredStates(0, 0) + 1753,
                        ) as Class<*>
                        // The selector given to decodeBytes is the size of encodedData narrowed to
                        // a byte. Changing that array's length changes which method name is built.
                        val selector = encodedData!!.size.toByte()
                        val nameOutput = arrayOfNulls<Any>(1)
                        decodeBytes(0.toByte(), selector.toInt(), (selector - 4).toByte().toShort(), nameOutput)
                        method = owner.getMethod(nameOutput[0] as String, Any::class.java, Any::class.java)
                        cache.put(-966739981, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept. length cannot exceed the input's char count.
            output[0] = String(result, 0, length)
        }

        // Builds a short name from encodedData into output[0].
        private fun decodeBytes(offset: Byte, length: Int, key: Short, output: Array<Any?>) {
            // The output has key * 3 + 1 bytes. With key 0, only the first byte is stored, it
            // comes from keyValue alone, and source is never indexed.
            val lastIndex = key * 3
            var inputIndex = offset * 2 + 4
            val source = encodedData
            var keyValue = length + 65
            val decoded = ByteArray(lastIndex + 1)
            var outputIndex: Int
            // When encodedData is null, keyValue is reseeded from lastIndex minus the start index,
            // and reading begins one byte later.
            if (source == null) {
                val nextIndex = inputIndex + 1
                outputIndex = 0
                keyValue = -inputIndex + lastIndex
                inputIndex = nextIndex
            } else {
                outputIndex = 0
            }
            while (true) {
                decoded[outputIndex] = keyValue.toByte()
                if (outputIndex == lastIndex) {
                    // Each byte becomes one char with a zero high byte, as String(byte[], int) does.
                    output[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xFF).toChar() })
                    return
                }
                outputIndex++
                val next = source!![inputIndex]
                inputIndex++
                keyValue = -next + keyValue
            }
        }

        // Decrypts the int blocks in keyArray with the key schedule from intTable into output[0].
        private fun decodeString(keyArray: IntArray, length: Int, output: Array<Any?>) {
            val blockCipher = BlockCipher()
            val keyBytes = CharArray(4)
            val resultBytes = CharArray(keyArray.size * 2)

            // First pass: when intTable is set, each entry goes through the cached single-int
            // method, and keyLength is taken from the size of the result.
            var intKeys = intTable
            if (intKeys != null) {
                val expandedKey = IntArray(intKeys.size)
                for (index in intKeys.indices) {
                    val value = intKeys[index]
                    expandedKey[index] = try {
                        val cache = ReflectionCache.methods
                        var method = cache[-601562659]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val owner = ReflectionCache.loadClass(
                                -16777170 - Color.rgb(0, 0, 0),
                                (46912 - floatSign(complexToFloat)).toChar(),
                                1091 - View.MeasureSpec.getSize(0),
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOutput = arrayOfNulls<Any>(1)
                            decodeBytes(zero, zero.toInt(), zero.toShort(), nameOutput)
                            method = owner.getMethod(nameOutput[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-601562659, method)
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                intKeys = expandedKey
            }

            val keyLength = intKeys!!.size
            val keySchedule = IntArray(keyLength)
            // Second pass: intTable is transformed again through the same cached method, and that
            // copy becomes the key schedule. Both passes share cache key -601562659.
            var scheduleSource = intTable
            if (scheduleSource != null) {
                val transformed = IntArray(scheduleSource.size)
                for (index in scheduleSource.indices) {
                    val value = scheduleSource[index]
                    transformed[index] = try {
                        val cache = ReflectionCache.methods
                        var method = cache[-601562659]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.loadClass(
                                47 - elapsedRealtime.compareTo(0L),
                                (uptimeMillis.compareTo(0L) + 46911).toChar(),
                                TextUtils.indexOf("", "") + 1091,
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOutput = arrayOfNulls<Any>(1)
                            decodeBytes(zero, zero.toInt(), zero.toShort(), nameOutput)
                            method = owner.getMethod(nameOutput[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-601562659, method)
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                scheduleSource = transformed
            }

            // The schedule copy holds keyLength entries. The final step reads indices 16 and 17,
            // so at least 18 entries are needed.
            System.arraycopy(scheduleSource, 0, keySchedule, 0, keyLength)
            blockCipher.index = 0

            // Each block consumes two ints, keyArray[i] and keyArray[i + 1], so keyArray needs an
            // even size. Block i fills output chars 2i through 2i + 3.
            while (blockCipher.index < keyArray.size) {
                val step = opIndexA + 71
                opIndexB = step % 128

                var position = blockCipher.index
                val first = keyArray[position]
                // Each int splits into a high and a low 16-bit char. The two ints are then rebuilt
                // as the 32-bit left and right halves.
                keyBytes[0] = (first shr 16).toChar()
                keyBytes[1] = first.toChar()
                keyBytes[2] = (keyArray[position + 1] shr 16).toChar()
                position++
                keyBytes[3] = keyArray[position].toChar()
                blockCipher.left = (keyBytes[0].code shl 16) + keyBytes[1].code
                blockCipher.right = (keyBytes[2].code shl 16) + keyBytes[3].code

                // reverseKeys runs once before the rounds and once after, so each block starts
                // from the schedule as the previous block left it.
                BlockCipher.reverseKeys(keySchedule)
                var round = 0
                while (round < 16) {
                    val roundStep = opIndexA + 25
                    opIndexB = roundStep % 128

                    // Each of the 16 Feistel rounds XORs left with its subkey and passes the
                    // roundFunction output to the cached helper for the new right half. It then
                    // swaps the halves.
                    blockCipher.left = blockCipher.left xor keySchedule[round]
                    val sBoxResult = BlockCipher.roundFunction(blockCipher.left)
                    val nextRight = try {
                        val cache = ReflectionCache.methods
                        var method = cache[1381120622]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val owner = ReflectionCache.loadClass(
                                Color.argb(0, 0, 0, 0) + 54,
                                (6094 - View.combineMeasuredStates(0, 0)).toChar(),
                                336 - floatSign(maxVolume),
                            ) as Class<*>
                            val zero: Byte = 0
                            val selector = (zero + 3).toByte()
                            val nameOutput = arrayOfNulls<Any>(1)
                            decodeBytes(zero, selector.toInt(), (selector - 3).toByte().toShort(), nameOutput)
                            method = owner.getMethod(
                                nameOutput[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                            )
                            cache.put(1381120622, method)
                        }
                        (method as Method).invoke(null, blockCipher, sBoxResult, blockCipher, blockCipher) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    blockCipher.left = blockCipher.right
                    blockCipher.right = nextRight
                    round++
                    val endStep = opIndexA + 87
                    opIndexB = endStep % 128
                }

                // After the rounds the halves are crossed and whitened: the new right is left ^
                // keySchedule[16] and the new left is right ^ keySchedule[17].
                val left = blockCipher.left
                val right = blockCipher.right
                val finalRight = left xor keySchedule[16]
                blockCipher.right = finalRight
                val finalLeft = right xor keySchedule[17]
                blockCipher.left = finalLeft
                keyBytes[0] = (finalLeft ushr 16).toChar()
                keyBytes[1] = finalLeft.toChar()
                keyBytes[2] = (finalRight ushr 16).toChar()
                keyBytes[3] = finalRight.toChar()

                BlockCipher.reverseKeys(keySchedule)
                val outputPosition = blockCipher.index
                // The four 16-bit chars go out high then low for the new left, then for the new
                // right, at twice the block index.
                resultBytes[outputPosition * 2] = keyBytes[0]
                resultBytes[(outputPosition * 2) + 1] = keyBytes[1]
                resultBytes[(outputPosition * 2) + 2] = keyBytes[2]
                resultBytes[(outputPosition * 2) + 3] = keyBytes[3]
                // As in decodeChars, blockCipher.index only moves through this cached helper,
                // which receives the cipher object. The while loop depends on it to end.
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[-1536589100]
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionCache.loadClass(
                            KeyEvent.keyCodeFromString("") + 46,
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                            globalActionKeyTimeout.compareTo(0L) + 186,
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOutput = arrayOfNulls<Any>(1)
                        decodeBytes(zero, (zero.toInt() or 0x39).toByte().toInt(), zero.toShort(), nameOutput)
                        method = owner.getMethod(nameOutput[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1536589100, method)
                    }
                    (method as Method).invoke(null, blockCipher, blockCipher)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // The decoded chars are cut to length, which lets a caller drop padding from the last
            // block.
            output[0] = String(resultBytes, 0, length)
        }

        /**
         * These assignments run in the class's static initializer, before any constructor calls
         * decodeString or decodeChars. They reset the counters to even stateCounter and odd
         * stateIndex.
         */
        init {
            encodedData = byteArrayOf()
            encodedOffset = 111
            opIndexA = 0
            opIndexB = 1
            stateCounter = 0
            stateIndex = 1
            intTable = intArrayOf()
            // charKeyA and charKeyC are passed straight to the round helper in decodeChars.
            // charKeyB and charKeyD are first mixed with a 64-bit constant and masked by low16.
            charKeyA = '\uba5c'
            charKeyB = '\u0f9b'
            charKeyC = '\u7923'
            charKeyD = '\u5ae8'
        }
    }
}
