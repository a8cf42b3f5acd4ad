/*
 * Builds the enrollment and authentication requests for a device management service, checks signed
 * tokens, and keeps the keys and identifiers from each step in one shared TokenizerState.
 * buildEnrollRequest stores the enrollment key pair. handleEnrollResponse or storeCredentials
 * records the subject and key ids. buildAuthenticationRequest needs those, generates session keys
 * and signs a claim set with the enrollment key. authenticate then checks the token, derives key
 * material from the session key and the configured agreement key, and on success calls
 * storeSession. Most text values come from decryptString, which rebuilds them from a char table
 * through methods looked up by reflection.
 */
package com.pelvinex.mobileEnablement.displayCard.controller

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.Gson
import com.nimbusds.jose.JOSEException
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.crypto.ECDSAVerifier
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.jwk.KeyUse
import com.nimbusds.jose.util.Base64URL
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState
import com.pelvinex.mobileEnablement.displayCard.settings.CardDetails as CardDetailsWrapper
import com.pelvinex.mobileEnablement.displayCard.settings.CardHolder
import com.pelvinex.mobileEnablement.displayCard.jose.JoseTokens
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.crypto2.CredentialType
import com.pelvinex.mobileEnablement.displayCard.crypto2.KeyBlock
import com.pelvinex.mobileEnablement.displayCard.crypto2.Lease
import com.pelvinex.mobileEnablement.displayCard.crypto2.StringDecryptor
import com.pelvinex.mobileEnablement.dms.model.AgreementPartyKey
import com.pelvinex.mobileEnablement.dms.model.CryptoClaimSet
import com.pelvinex.mobileEnablement.dms.model.DerivationKeyMethod
import com.pelvinex.mobileEnablement.dms.model.DerivationKeyMethodParts
import com.pelvinex.mobileEnablement.dms.model.DeviceAuthenticationDetails
import com.pelvinex.mobileEnablement.dms.model.DeviceAuthenticationRequest
import com.pelvinex.mobileEnablement.dms.model.DeviceEnrollRequest
import com.pelvinex.mobileEnablement.dms.model.DeviceEnrollResponse
import com.pelvinex.mobileEnablement.dms.model.Jwk
import com.pelvinex.mobileEnablement.dms.model.KeyEstablishmentParameters
import com.pelvinex.mobileEnablement.dms.model.ServiceProviderKeys
import com.pelvinex.mobileEnablement.dms.model.SoftwareStatementClaimset
import com.pelvinex.mobileEnablement.dms.model.SubjectKey
import com.pelvinex.mobileEnablement.dms.model.TenancyContext
import com.pelvinex.mobileEnablement.dms.model.Ueba
import com.pelvinex.mobileEnablement.dms.model.UebaSource
import com.pelvinex.mobileEnablement.dms.security.AuthMessageHelper
import com.pelvinex.mobileEnablement.dms.security.SessionCredentials as DeviceCredentials
import com.pelvinex.mobileEnablement.dms.security.DmsSecurity
import com.pelvinex.mobileEnablement.dms.security.DmsSecurityException
import com.pelvinex.mobileEnablement.dms.security.SecureRequestBuilder
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.JsonUtil
import com.pelvinex.mobileEnablement.service.utils.decodeFromBase64String
import com.pelvinex.mobileEnablement.service.utils.encodeToBase64String
import com.pelvinex.mobileEnablement.service.utils.encodeToBase64Url
import com.pelvinex.mobileFoundation.dataProvider.Logger

import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.security.KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SecureRandom
import java.security.interfaces.ECPublicKey
import java.text.ParseException
import java.util.UUID

/**
 * One instance carries sessionState across calls, so the calls must be made in order on the same
 * instance. The two JWKs are parsed once at construction and never reparsed.
 */
class CardTokenizer(private val config: EnvironmentConfiguration) {
    /**
     * Its x and y build the ECDH peer key in buildPublicKey. Its kid and use fill the first
     * provider key entry and the recipient entry of the authentication request. Invalid JSON in
     * the config makes the constructor throw.
     */
    private val keyAgreementJwk = Gson().fromJson(config.keyAgreementJson, Jwk::class.java)
    /**
     * Supplies the verification key for verifySignature and the second provider key entry of the
     * enrollment request.
     */
    private val keyAuthenticityJwk = Gson().fromJson(config.keyAuthenticityJson, Jwk::class.java)
    /**
     * Mutated in place and never replaced in the shown code. Each later step reads fields written
     * by earlier steps and throws a plain Exception when a field it needs is still null.
     */
    private var sessionState = TokenizerState()

    /**
     * Turns the agreement JWK coordinates into a P-256 public key tagged for encryption.
     * authenticate uses it as the peer key for the shared secret, so wrong coordinates only
     * surface there.
     */
    private fun buildPublicKey(): PublicKey {
        return try {
            ECKey.Builder(
                Curve.P_256,
                Base64URL(keyAgreementJwk.x),
                Base64URL(keyAgreementJwk.y)
            )
                .keyID(keyAgreementJwk.kid)
                .keyUse(KeyUse.ENCRYPTION)
                .build().toPublicKey()
        } catch (e: JOSEException) {
            // A one-element array acts as an out parameter: decryptString writes the rebuilt
            // string into slot 0, and the caller casts it back to String and interns it.
            val message = arrayOfNulls<Any>(1)
            decryptString(
                TextUtils.getOffsetAfter("", 0),
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                -16777156 - Color.rgb(0, 0, 0),
                message
            )
            // The original JOSEException is kept as the cause, so the underlying parse or curve
            // error stays visible to callers.
            throw Exception((message[0] as String).intern(), e)
        }
    }

    /**
     * Builds the verification key without turning it into a java.security key, because
     * ECDSAVerifier accepts an ECKey directly. A JOSEException raised here lands in
     * verifySignature's own catch clause.
     */
    private fun buildSignatureKey(): ECKey {
        return ECKey.Builder(
            Curve.P_256,
            Base64URL(keyAuthenticityJwk.x),
            Base64URL(keyAuthenticityJwk.y)
        )
            .keyID(keyAuthenticityJwk.kid)
            .keyUse(KeyUse.SIGNATURE)
            .build()
    }

    /**
     * Holds the state that ties the steps together. subjectId and keyId are written by
     * handleEnrollResponse or storeCredentials. The enrollment keys are written by
     * buildEnrollRequest or storeCredentials, and the session keys by buildAuthenticationRequest.
     * All key halves are base64 strings of the encoded key bytes.
     */
    internal data class TokenizerState(
        var subjectId: String? = null,
        var keyId: String? = null,
        var enrollmentPublicKey: String? = null,
        var enrollmentPrivateKey: String? = null,
        var sessionPublicKey: String? = null,
        var sessionPrivateKey: String? = null,
        var session: AuthMessageHelper? = null,
        var clientId: String? = null
    ) {
        /**
         * Joins a label from the nested table with each field value in a fixed order and closes
         * with ")". Null fields appear as the text null, by Kotlin string concatenation. Every
         * label is rebuilt on each call rather than cached.
         */
        override fun toString(): String {
            val head = arrayOfNulls<Any>(1)
            decryptString(
                ViewConfiguration.getKeyRepeatDelay() shr 16,
                View.MeasureSpec.getSize(0).toChar(),
                View.MeasureSpec.getMode(0) + 37,
                head
            )
            val keyIdLabel = arrayOfNulls<Any>(1)
            decryptString(
                85 - AndroidCharacter.getMirror('0').code,
                ExpandableListView.getPackedPositionType(0L).toChar(),
                View.MeasureSpec.getMode(0) + 22,
                keyIdLabel
            )
            val enrollmentPublicKeyLabel = arrayOfNulls<Any>(1)
            decryptString(
                59 - ExpandableListView.getPackedPositionGroup(0L),
                (52393 - Color.red(0)).toChar(),
                25 - (ViewConfiguration.getScrollBarSize() shr 8),
                enrollmentPublicKeyLabel
            )
            val enrollmentPrivateKeyLabel = arrayOfNulls<Any>(1)
            decryptString(
                View.resolveSizeAndState(0, 0, 0) + 84,
                (TextUtils.getOffsetBefore("", 0) + 1767).toChar(),
                26 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0),
                enrollmentPrivateKeyLabel
            )
            val sessionPublicKeyLabel = arrayOfNulls<Any>(1)
            decryptString(
                ExpandableListView.getPackedPositionChild(0L) + 111,
                ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 56983).toChar(),
                View.getDefaultSize(0, 0) + 34,
                sessionPublicKeyLabel
            )
            val sessionPrivateKeyLabel = arrayOfNulls<Any>(1)
            decryptString(
                TextUtils.indexOf("", '0', 0) + 145,
                ExpandableListView.getPackedPositionGroup(0L).toChar(),
                CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 35,
                sessionPrivateKeyLabel
            )
            val sessionLabel = arrayOfNulls<Any>(1)
            decryptString(
                179 - KeyEvent.getDeadChar(0, 0),
                (Color.red(0) + 32182).toChar(),
                12 - TextUtils.indexOf("", '0'),
                sessionLabel
            )
            // Calls the nullable Any?.toString extension, so an absent session gives the text null
            // instead of throwing.
            val sessionText = session.toString()
            val clientIdLabel = arrayOfNulls<Any>(1)
            decryptString(
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 192,
                (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                android.os.Process.getElapsedCpuTime().compareTo(0L) + 10,
                clientIdLabel
            )
            // Label and value pairs follow the constructor order, except that the trailing ")" has
            // no matching label of its own here.
            return (head[0] as String).intern() + subjectId +
                (keyIdLabel[0] as String).intern() + keyId +
                (enrollmentPublicKeyLabel[0] as String).intern() + enrollmentPublicKey +
                (enrollmentPrivateKeyLabel[0] as String).intern() + enrollmentPrivateKey +
                (sessionPublicKeyLabel[0] as String).intern() + sessionPublicKey +
                (sessionPrivateKeyLabel[0] as String).intern() + sessionPrivateKey +
                (sessionLabel[0] as String).intern() + sessionText +
                (clientIdLabel[0] as String).intern() + clientId + ")"
        }

        /**
         * Has its own table, tableKey and name bytes, kept apart from those of the outer
         * companion. The decode helpers below are therefore duplicated rather than shared.
         */
        companion object {
            private var nameBytes: ByteArray? = null
            private var nameKey = 0
            private val table: CharArray
            private val tableKey: Long

            /**
             * initNameBytes runs before table is assigned, so nameBytes is set before any decode
             * can run during class initialisation.
             */
            init {
                initNameBytes()
                table = charArrayOf()
                tableKey = -2004881247567381814L
            }

            /**
             * Sets the byte source that decodeName subtracts from, plus a key value that the shown
             * decode code does not read.
             */
            private fun initNameBytes() {
                nameBytes = byteArrayOf()
                nameKey = 224
            }

            // Decodes an entry of the obfuscated string table through reflectively resolved helpers.
            private fun decryptString(offset: Int, key: Char, length: Int, out: Array<Any?>) {
                // DecodeState carries the loop index. The advance method invoked by reflection
                // receives this object, so the index is shared between this loop and that method.
                val state = DecodeState()
                // Holds one transformed long per output char. All chars are computed first and
                // narrowed to chars in the second pass.
                val mixed = LongArray(length)
                state.index = 0
                // The loop body never increments state.index itself. Progress depends entirely on
                // the reflective advance call updating the state object it is handed.
                while (state.index < length) {
                    val position = state.index
                    // Reads chars offset through offset + length - 1 of the nested table. A range
                    // past the table's end throws ArrayIndexOutOfBoundsException, and a length of
                    // 0 skips both loops and yields an empty string.
                    val symbol = table[offset + position]
                    // The method cache is keyed by fixed ints and is also used by the outer
                    // companion's decryptString under the same keys. Whichever path resolves a
                    // method first fills the entry for both.
                    val cache = ReflectionCache.methodCache
                    val expanded = try {
                        // First stage: a static method taking an int and returning a long, applied
                        // to the char code of the table symbol.
                        var expand = cache[1645692776]
                        if (expand == null) {
                            // On a cache miss, the class comes from ReflectionCache.resolveClass
                            // and the method name from decodeName. The lookup therefore costs
                            // reflection only once per cache key.
                            val holder = ReflectionCache.resolveClass(
                                48 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                                (47809 - View.MeasureSpec.getSize(0)).toChar(),
                                1613 - TextUtils.getCapsMode("", 0, 0)
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            // With a first argument of 0, decodeName computes a length of 0 * 3 +
                            // 1 = 1. It writes only its starting byte and returns without reading
                            // nameBytes.
                            decodeName(first.toShort(), second.toShort(), (second + 1).toByte(), name)
                            expand = holder.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            // Caching the Method means later symbols and later strings skip
                            // resolveClass and getMethod entirely.
                            cache[1645692776] = expand
                        }
                        (expand as Method).invoke(null, symbol.code) as Long
                    } catch (e: Throwable) {
                        // Reflection wraps a thrown exception in InvocationTargetException.
                        // Rethrowing the cause makes callers see the invoked method's own
                        // exception, or the original exception when no cause exists.
                        throw e.cause ?: e
                    }
                    // The position is passed as a long, so the combine stage can vary its result
                    // by index as well as by symbol.
                    val index = state.index.toLong()
                    val combined = try {
                        // Second stage: combines the expanded value, the position, tableKey and
                        // the caller's key char into one long, and is cached under its own key.
                        var combine = cache[622065320]
                        if (combine == null) {
                            val holder = ReflectionCache.resolveClass(
                                AudioTrack.getMinVolume().compareTo(0.0f) + 47,
                                (CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0) + 26299).toChar(),
                                1752 - TextUtils.indexOf("", '0', 0)
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            // decodeName is given 0 for its value argument here, unlike the 1 used
                            // for the expand lookup, so the single byte it produces differs
                            // between the two names.
                            decodeName(first.toShort(), second.toShort(), second, name)
                            combine = holder.getMethod(
                                name[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[622065320] = combine
                        }
                        (combine as Method).invoke(null, expanded, index, tableKey, key.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Stored by position rather than appended, so the second pass can read mixed
                    // in the same index order.
                    mixed[position] = combined
                    try {
                        // Third cached method: it takes two Object arguments, and both are passed
                        // the same DecodeState to move the loop forward.
                        var advance = cache[274625570]
                        if (advance == null) {
                            advance = (ReflectionCache.resolveClass(
                                47 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                AudioTrack.getMinVolume().compareTo(0.0f).toChar(),
                                ImageFormat.getBitsPerPixel(0) + 2602
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[274625570] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Second pass: narrows each long to an int and then a char, so only the low 16
                // bits of every combined value reach the string.
                val chars = CharArray(length)
                state.index = 0
                // Resets the shared index to 0 and again depends on the reflective advance call to
                // end the loop.
                while (state.index < length) {
                    val position = state.index
                    // For example, a combined value of 0x1_0041 narrows to the char with code
                    // 0x41, and its upper bits are dropped.
                    chars[position] = mixed[position].toInt().toChar()
                    try {
                        val cache = ReflectionCache.methodCache
                        var advance = cache[274625570]
                        if (advance == null) {
                            advance = (ReflectionCache.resolveClass(
                                AudioTrack.getMaxVolume().compareTo(0.0f) + 46,
                                TextUtils.getTrimmedLength("").toChar(),
                                2601 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[274625570] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The result goes into slot 0 of the caller's array, and the caller interns it.
                out[0] = String(chars)
            }

            /**
             * Builds a byte string one byte at a time: the first byte is a starting value, and
             * each later byte is the previous one minus the next byte of nameBytes.
             */
            private fun decodeName(lengthSeed: Short, indexSeed: Short, valueSeed: Byte, out: Array<Any?>) {
                // With lengthSeed 0, as in both calls above, length is 1 and no source byte is
                // ever read.
                val length = lengthSeed * 3 + 1
                val source = nameBytes
                // The read position starts at 4 - 2 * indexSeed, so an indexSeed of 0 starts
                // reading at index 4.
                val start = 4 - indexSeed * 2
                // The first byte is 121 - 2 * valueSeed, truncated to a byte, which is why the
                // expand and combine lookups give different names.
                var value = 121 - valueSeed * 2
                val result = ByteArray(length)
                var position = 0
                var index = start
                // When nameBytes is null, the read position moves one step and the starting value
                // becomes start - length. Any read that follows would then fail at source!!.
                if (source == null) {
                    index = start + 1
                    value = -length + start
                }
                // Each byte is written before the length check, so a length of 1 returns after a
                // single write.
                while (true) {
                    val next = position + 1
                    result[position] = value.toByte()
                    // Bytes are read as ISO-8859-1, so each byte maps to exactly one char with the
                    // same code from 0 to 255.
                    if (next == length) {
                        out[0] = String(result, Charsets.ISO_8859_1)
                        return
                    }
                    // Reads past the end of nameBytes throw ArrayIndexOutOfBoundsException. The
                    // available bytes therefore bound the length a caller can ask for.
                    val b = source!![index]
                    index++
                    position = next
                    // The signed byte is subtracted and the running value is kept as an Int, so
                    // each written byte is truncated afresh by toByte.
                    value = -b + value
                }
            }
        }
    }

    /**
     * Describes the enrollment public key as a subject key: an EC JWK with the public coordinates
     * and no kid or use, plus a usage string. Only buildEnrollRequest calls it.
     */
    private fun buildSubjectKey(keyPair: KeyPair): SubjectKey {
        // JoseTokens.toPoint supplies the affine x and y, which go into the JWK exactly as
        // returned.
        val coordinates = JoseTokens.toPoint(keyPair.public as ECPublicKey)
        val x = coordinates.x
        val y = coordinates.y
        val kty = arrayOfNulls<Any>(1)
        decryptString(
            TextUtils.indexOf("", '0', 0, 0) + 141,
            (ExpandableListView.getPackedPositionGroup(0L) + 58475).toChar(),
            2 - (ViewConfiguration.getEdgeSlop() shr 16),
            kty
        )
        val crv = arrayOfNulls<Any>(1)
        decryptString(
            View.resolveSizeAndState(0, 0, 0) + 142,
            (31077 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 5,
            crv
        )
        // The two nulls are the JWK's first two fields, which the provider key entries fill with
        // use and kid. Only kty, crv and the coordinates are set here.
        val jwk = Jwk(null, null, (kty[0] as String).intern(), (crv[0] as String).intern(), x, y)
        val use = arrayOfNulls<Any>(1)
        decryptString(
            Color.red(0) + 191,
            TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f).toChar(),
            12 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
            use
        )
        // The JWK's two nulls leave no kid here; the server assigns one, which
        // handleEnrollResponse later reads back from the first returned subject key.
        return SubjectKey((use[0] as String).intern(), null, jwk)
    }

    /**
     * Returns an empty string for a null id without hashing. Otherwise it returns a base64url
     * digest of externalAppId, "_", the id and the current time in milliseconds.
     */
    private fun hashAppId(id: String?): String {
        if (id == null) return ""
        return try {
            val algorithm = arrayOfNulls<Any>(1)
            decryptString(
                1128 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                View.resolveSizeAndState(0, 0, 0).toChar(),
                (ViewConfiguration.getFadingEdgeLength() shr 16) + 7,
                algorithm
            )
            // The digest algorithm name comes from the table. An unsupported name raises
            // NoSuchAlgorithmException, which is turned into an IllegalArgumentException below.
            val digest = MessageDigest.getInstance((algorithm[0] as String).intern())
            // Appending currentTimeMillis makes the output differ between calls. For example,
            // externalAppId "ext", id "abc" and time 1000 give the input "ext_abc1000".
            val input = config.externalAppId + "_" + id + System.currentTimeMillis()
            // The string is encoded with the platform default charset before hashing, so the
            // digest depends on that charset for non-ASCII ids.
            encodeToBase64Url(digest.digest(input.toByteArray(Charset.defaultCharset())))
        } catch (e: NoSuchAlgorithmException) {
            val message = arrayOfNulls<Any>(1)
            decryptString(
                View.resolveSizeAndState(0, 0, 0) + 1135,
                (37274 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                Drawable.resolveOpacity(0, 0) + 32,
                message
            )
            throw IllegalArgumentException((message[0] as String).intern(), e)
        }
    }

    /**
     * Wraps exactly one initiator and one recipient in single-element lists, under a method name
     * from the table.
     */
    private fun buildKeyEstablishment(initiator: AgreementPartyKey, recipient: AgreementPartyKey): KeyEstablishmentParameters {
        val method = arrayOfNulls<Any>(1)
        decryptString(
            TextUtils.indexOf("", '0') + 1168,
            (1 - AudioTrack.getMaxVolume().compareTo(0.0f)).toChar(),
            6 - KeyEvent.getModifierMetaStateMask().toByte(),
            method
        )
        return KeyEstablishmentParameters(
            (method[0] as String).intern(),
            listOf(initiator),
            listOf(recipient)
        )
    }

    /**
     * Removes every occurrence of a table-supplied separator from a random UUID string.
     * String.replace replaces all literal matches, not just the first.
     */
    private fun createRequestId(): String {
        val uuid = UUID.randomUUID().toString()
        val separator = arrayOfNulls<Any>(1)
        decryptString(
            60 - Color.argb(0, 0, 0, 0),
            (TextUtils.lastIndexOf("", '0') + 1).toChar(),
            1 - View.resolveSize(0, 0),
            separator
        )
        return uuid.replace((separator[0] as String).intern(), "")
    }

    /**
     * First step of the flow. It records the enrollment key pair so that handleEnrollResponse can
     * later publish it with the ids the server returns.
     */
    fun buildEnrollRequest(deviceId: String, clientId: String?): DeviceEnrollRequest {
        // Loads the key pair instead of generating one; any enrollment keys set earlier by
        // storeCredentials are overwritten below.
        val keyPair = DmsSecurity.implementation.loadKeyPair()
        // Both halves are stored as base64 of the encoded key bytes. buildAuthenticationRequest
        // and authenticate decode them again with decodeFromBase64String.
        sessionState.enrollmentPublicKey = encodeToBase64String(keyPair.public.encoded)
        sessionState.enrollmentPrivateKey = encodeToBase64String(keyPair.private.encoded)
        val requestId = createRequestId()
        val productCode = config.productCode
        val appId = config.appId
        // The hashed id is derived from the random request id, not from deviceId, and includes the
        // current time.
        val hashedId = hashAppId(requestId)
        val subjectKeys = listOf(buildSubjectKey(keyPair))
        // The agreement key entry comes first and the authenticity key entry second.
        val providerKeys = listOf(buildServiceProviderKeysA(), buildServiceProviderKeysB())
        val requestType = arrayOfNulls<Any>(1)
        decryptString(
            android.os.Process.getElapsedCpuTime().compareTo(0L) + 60,
            TypedValue.complexToFloat(0).compareTo(0.0f).toChar(),
            12 - (KeyEvent.getMaxKeyCode() shr 16),
            requestType
        )
        // The clientId argument goes straight into the request and is not written to sessionState.
        // A server-returned clientId is stored later by handleEnrollResponse.
        return DeviceEnrollRequest(
            productCode,
            appId,
            hashedId,
            null,
            (requestType[0] as String).intern(),
            null,
            null,
            deviceId,
            subjectKeys,
            providerKeys,
            clientId
        )
    }

    /**
     * Describes the agreement key to the server by use and kid only. The coordinates stay out,
     * since the two-argument Jwk constructor sets only those two fields.
     */
    private fun buildServiceProviderKeysA(): ServiceProviderKeys {
        val kid = keyAgreementJwk.kid
        val use = keyAgreementJwk.use
        val jwk = Jwk(use, kid)
        val keyType = arrayOfNulls<Any>(1)
        decryptString(
            View.getDefaultSize(0, 0) + 942,
            KeyEvent.keyCodeFromString("").toChar(),
            ExpandableListView.getPackedPositionChild(0L) + 14,
            keyType
        )
        val keyFormat = arrayOfNulls<Any>(1)
        decryptString(
            AndroidCharacter.getMirror('0').code + 114,
            (55534 - Color.green(0)).toChar(),
            (KeyEvent.getMaxKeyCode() shr 16) + 5,
            keyFormat
        )
        // Key type and key format strings come from the table and sit beside the reference-only
        // JWK.
        return ServiceProviderKeys((keyType[0] as String).intern(), (keyFormat[0] as String).intern(), jwk)
    }

    /**
     * Same shape as the agreement entry, built from the authenticity key's use and kid.
     */
    private fun buildServiceProviderKeysB(): ServiceProviderKeys {
        val kid = keyAuthenticityJwk.kid
        val use = keyAuthenticityJwk.use
        val jwk = Jwk(use, kid)
        val keyType = arrayOfNulls<Any>(1)
        decryptString(
            191 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
            (SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1).toChar(),
            12 - (ViewConfiguration.getTapTimeout() shr 16),
            keyType
        )
        val keyFormat = arrayOfNulls<Any>(1)
        decryptString(
            TextUtils.indexOf("", '0', 0) + 163,
            (SystemClock.elapsedRealtimeNanos().compareTo(0L) + 55533).toChar(),
            5 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
            keyFormat
        )
        return ServiceProviderKeys((keyType[0] as String).intern(), (keyFormat[0] as String).intern(), jwk)
    }

    /**
     * Splits the token twice, parses the second piece of the first part as a compact JWS, and
     * verifies it only when its algorithm is ES256. Any other algorithm returns false without
     * verifying.
     */
    fun verifySignature(signature: String): Boolean {
        try {
            val logPrefix = arrayOfNulls<Any>(1)
            decryptString(
                954 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                50 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                logPrefix
            )
            // Logs the whole incoming token after a table prefix.
            Logger.log((logPrefix[0] as String).intern() + signature)
            val outerSeparator = arrayOfNulls<Any>(1)
            decryptString(
                TextUtils.indexOf("", "", 0) + 1005,
                View.combineMeasuredStates(0, 0).toChar(),
                1 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                outerSeparator
            )
            // The separator is used as a regular expression, so regex metacharacters in it have
            // regex meaning. A split limit of 0 keeps trailing empty pieces, which dropLastWhile
            // then removes.
            val parts = Regex((outerSeparator[0] as String).intern()).split(signature, 0)
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // An empty input splits into one empty piece, which dropLastWhile removes. An empty
            // signature therefore reaches this throw.
            if (parts.isEmpty()) {
                val message = arrayOfNulls<Any>(1)
                decryptString(
                    TextUtils.indexOf("", '0', 0, 0) + 1007,
                    ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 6508).toChar(),
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 44,
                    message
                )
                throw Exception((message[0] as String).intern())
            }
            val first = parts[0]
            val innerSeparator = arrayOfNulls<Any>(1)
            decryptString(
                1049 - TextUtils.indexOf("", '0'),
                (1 - SystemClock.elapsedRealtime().compareTo(0L)).toChar(),
                1 - (ViewConfiguration.getPressedStateDuration() shr 16),
                innerSeparator
            )
            // The inner split also treats its separator as a regex. Fewer than two tokens makes
            // tokens[1] throw ArrayIndexOutOfBoundsException, which neither catch clause below
            // handles.
            val tokens = Regex((innerSeparator[0] as String).intern()).split(first, 0)
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // JWSObject.parse throws ParseException for malformed compact JWS text, and that
            // exception is rewrapped below.
            val jwsObject = JWSObject.parse(tokens[1])
            if (jwsObject.header.algorithm == JWSAlgorithm.ES256) {
                // Checks the ES256 signature against the P-256 authenticity key, logs the result
                // and returns it.
                val isValid = jwsObject.verify(ECDSAVerifier(buildSignatureKey()))
                val resultPrefix = arrayOfNulls<Any>(1)
                decryptString(
                    1051 - TextUtils.indexOf("", "", 0, 0),
                    TextUtils.indexOf("", "").toChar(),
                    ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 30,
                    resultPrefix
                )
                Logger.log((resultPrefix[0] as String).intern() + isValid)
                return isValid
            }
            // Reached for any header algorithm other than ES256.
            return false
        } catch (e: JOSEException) {
            val message = arrayOfNulls<Any>(1)
            decryptString(
                View.MeasureSpec.makeMeasureSpec(0, 0) + 1080,
                (8152 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f)).toChar(),
                Color.argb(0, 0, 0, 0) + 48,
                message
            )
            // JOSE failures from key building or verification become a plain Exception, with the
            // original kept as the cause.
            throw Exception((message[0] as String).intern(), e)
        } catch (e: ParseException) {
            val message = arrayOfNulls<Any>(1)
            decryptString(
                1080 - AudioTrack.getMinVolume().compareTo(0.0f),
                (ExpandableListView.getPackedPositionGroup(0L) + 8152).toChar(),
                48 - KeyEvent.keyCodeFromString(""),
                message
            )
            // Parse failures are wrapped the same way but kept as a separate catch, so each keeps
            // its own message string.
            throw Exception((message[0] as String).intern(), e)
        }
    }

    /**
     * Needs subjectId and keyId, which handleEnrollResponse or storeCredentials provide, plus both
     * enrollment key halves. Each call generates new session keys, so authenticate must follow the
     * call whose request was sent.
     */
    fun buildAuthenticationRequest(testMode: Boolean, timestamp: Long): DeviceAuthenticationRequest {
        return try {
            // These null checks throw plain Exceptions, which the DmsSecurityException handler
            // below does not catch, so they reach the caller unchanged.
            val subjectId = sessionState.subjectId
            if (subjectId == null) {
                val message = arrayOfNulls<Any>(1)
                decryptString(
                    ExpandableListView.getPackedPositionType(0L) + 73,
                    ExpandableListView.getPackedPositionGroup(0L).toChar(),
                    31 - ImageFormat.getBitsPerPixel(0),
                    message
                )
                throw Exception((message[0] as String).intern())
            }
            val keyId = sessionState.keyId
            if (keyId == null) {
                val message = arrayOfNulls<Any>(1)
                decryptString(
                    104 - KeyEvent.getModifierMetaStateMask().toByte(),
                    (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                    Color.green(0) + 35,
                    message
                )
                throw Exception((message[0] as String).intern())
            }
            val clientId = sessionState.clientId
            // The formatted key id is both logged and used as the signing key id. The raw keyId is
            // not used again in this method.
            val formattedKeyId = JoseTokens.formatKeyId(keyId)

            // Generates a fresh pair on every call and overwrites any earlier session keys.
            // authenticate uses these to derive the shared secret.
            val keyPair = DmsSecurity.implementation.generateKeyPair()
            sessionState.sessionPublicKey = encodeToBase64String(keyPair.public.encoded)
            sessionState.sessionPrivateKey = encodeToBase64String(keyPair.private.encoded)
            // The session public coordinates become the initiator key in the key agreement
            // parameters. The claims themselves are signed with the enrollment key below.
            val coordinates = JoseTokens.toPoint(keyPair.public as ECPublicKey)
            val x = coordinates.x
            val y = coordinates.y

            val kty = arrayOfNulls<Any>(1)
            decryptString(
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 140,
                (Color.green(0) + 58475).toChar(),
                3 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                kty
            )
            val crv = arrayOfNulls<Any>(1)
            decryptString(
                ImageFormat.getBitsPerPixel(0) + 143,
                (31077 - Drawable.resolveOpacity(0, 0)).toChar(),
                6 - android.os.Process.getElapsedCpuTime().compareTo(0L),
                crv
            )
            // An EC JWK carrying only kty, crv and the session public coordinates, without kid or
            // use.
            val initiatorJwk = Jwk(null, null, (kty[0] as String).intern(), (crv[0] as String).intern(), x, y)
            val initiatorInfo = arrayOfNulls<Any>(1)
            decryptString(
                146 - ImageFormat.getBitsPerPixel(0),
                (62992 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                9 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                initiatorInfo
            )
            // The initiator carries only an info string and the JWK. Its type and the third field
            // are null.
            val initiator = AgreementPartyKey((initiatorInfo[0] as String).intern(), null, null, initiatorJwk)
            val kid = keyAgreementJwk.kid
            // The recipient is named only by the agreement key's kid. The server is expected to
            // hold the matching key.
            val recipientJwk = Jwk(null, kid)
            val recipientInfo = arrayOfNulls<Any>(1)
            decryptString(
                View.MeasureSpec.getSize(0) + 156,
                (KeyEvent.getDeadChar(0, 0) + 36375).toChar(),
                SystemClock.elapsedRealtimeNanos().compareTo(0L) + 5,
                recipientInfo
            )
            val recipientType = arrayOfNulls<Any>(1)
            decryptString(
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 162,
                (Color.rgb(0, 0, 0) + 16832750).toChar(),
                5 - (ViewConfiguration.getScrollBarSize() shr 8),
                recipientType
            )
            // The recipient differs from the initiator by also carrying a type string.
            val keyAgreementParams = buildKeyEstablishment(
                initiator,
                AgreementPartyKey(
                    (recipientInfo[0] as String).intern(),
                    (recipientType[0] as String).intern(),
                    null,
                    recipientJwk
                )
            )

            val firstName = arrayOfNulls<Any>(1)
            decryptString(
                167 - KeyEvent.normalizeMetaState(0),
                (44002 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                23 - TypedValue.complexToFloat(0).compareTo(0.0f),
                firstName
            )
            val firstValue = arrayOfNulls<Any>(1)
            decryptString(
                190 - View.MeasureSpec.getMode(0),
                (11252 - TypedValue.complexToFloat(0).compareTo(0.0f)).toChar(),
                1 - TextUtils.getOffsetAfter("", 0),
                firstValue
            )
            // Each of the four derivation parts pairs a name and a value from the table with the
            // number 256.
            val firstPart = DerivationKeyMethodParts(
                (firstName[0] as String).intern(),
                (firstValue[0] as String).intern(),
                256
            )
            val secondName = arrayOfNulls<Any>(1)
            decryptString(
                192 - android.os.Process.getElapsedCpuTime().compareTo(0L),
                View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                13 - ViewConfiguration.getScrollFriction().compareTo(0.0f),
                secondName
            )
            val secondValue = arrayOfNulls<Any>(1)
            decryptString(
                202 - TextUtils.lastIndexOf("", '0', 0, 0),
                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                -ExpandableListView.getPackedPositionChild(0L),
                secondValue
            )
            val secondPart = DerivationKeyMethodParts(
                (secondName[0] as String).intern(),
                (secondValue[0] as String).intern(),
                256
            )
            val thirdName = arrayOfNulls<Any>(1)
            decryptString(
                204 - View.getDefaultSize(0, 0),
                CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0).toChar(),
                TextUtils.lastIndexOf("", '0') + 22,
                thirdName
            )
            val thirdValue = arrayOfNulls<Any>(1)
            decryptString(
                KeyEvent.getModifierMetaStateMask().toByte() + 226,
                (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1,
                thirdValue
            )
            val thirdPart = DerivationKeyMethodParts(
                (thirdName[0] as String).intern(),
                (thirdValue[0] as String).intern(),
                256
            )
            val fourthName = arrayOfNulls<Any>(1)
            decryptString(
                (ViewConfiguration.getScrollBarSize() shr 8) + 226,
                CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0).toChar(),
                24 - Color.argb(0, 0, 0, 0),
                fourthName
            )
            val fourthValue = arrayOfNulls<Any>(1)
            decryptString(
                250 - ExpandableListView.getPackedPositionType(0L),
                (8641 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1,
                fourthValue
            )
            val fourthPart = DerivationKeyMethodParts(
                (fourthName[0] as String).intern(),
                (fourthValue[0] as String).intern(),
                256
            )
            // A new 16-byte random value from SecureRandom, base64url encoded, for each request.
            val iv = encodeToBase64Url(
                ByteArray(16).apply { SecureRandom().nextBytes(this) }
            )
            // The parts are listed in a fixed order, first to fourth.
            val components = arrayListOf(firstPart, secondPart, thirdPart, fourthPart)
            val kdfName = arrayOfNulls<Any>(1)
            decryptString(
                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 251,
                View.MeasureSpec.getMode(0).toChar(),
                14 - android.os.Process.getGidForName(""),
                kdfName
            )
            val kdfAlgorithm = arrayOfNulls<Any>(1)
            decryptString(
                266 - View.resolveSize(0, 0),
                View.resolveSizeAndState(0, 0, 0).toChar(),
                57 - Color.argb(0, 0, 0, 0),
                kdfAlgorithm
            )
            val kdfHash = arrayOfNulls<Any>(1)
            decryptString(
                TextUtils.getOffsetAfter("", 0) + 323,
                (1 - android.os.Process.getElapsedCpuTime().compareTo(0L)).toChar(),
                5 - View.resolveSizeAndState(0, 0, 0),
                kdfHash
            )
            // Apart from the random iv and the four parts, every field is either a table string or
            // null.
            val kdf = DerivationKeyMethod(
                (kdfName[0] as String).intern(),
                (kdfAlgorithm[0] as String).intern(),
                iv,
                components,
                null,
                null,
                (kdfHash[0] as String).intern()
            )

            val productCode = config.productCode
            val appId = config.appId
            // The tenancy context takes clientId from sessionState, so it is null unless
            // storeCredentials or a non-empty enrollment response set it.
            val tenancy = TenancyContext(productCode, clientId, appId)
            val softwareVersion = config.softwareVersion
            val softwareId = config.softwareId
            // The risk-session claim is included only when the config reports a defined DFP
            // session id. Otherwise the field is null rather than an empty list.
            val uebaClaims = if (config.isDfpSessionIdNotDefined) null else listOf(
                Ueba(UebaSource.THREAT_METRIX, config.dfpSessionId)
            )
            // The three nulls leave the middle fields unset. Only the software id and version, the
            // tenancy context and the optional claim list are filled.
            val softwareStatement = SoftwareStatementClaimset(
                softwareId,
                softwareVersion,
                null,
                null,
                null,
                tenancy,
                uebaClaims
            )
            val audience = arrayOfNulls<Any>(1)
            decryptString(
                (ViewConfiguration.getJumpTapTimeout() shr 16) + 328,
                (57981 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                (ViewConfiguration.getPressedStateDuration() shr 16) + 20,
                audience
            )
            val audiences = arrayOf((audience[0] as String).intern())
            // Converts milliseconds to whole seconds. For example, a timestamp of 1234567 gives
            // 1234.
            val issuedAt = timestamp / 1000L
            // The claims expire 59 seconds after issue, so the same example gives 1293.
            val expiration = timestamp / 1000L + 59L
            // The nonce is the full millisecond timestamp in decimal, "1234567" in the example, so
            // two calls in the same millisecond share a nonce.
            val nonce = timestamp.toString()
            val issuer = arrayOfNulls<Any>(1)
            decryptString(
                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 347,
                (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                ExpandableListView.getPackedPositionGroup(0L) + 15,
                issuer
            )
            // issuedAt is passed in two positions of the claim set, and the whole object is
            // serialised to JSON before signing.
            val claimSetJson = CryptoClaimSet(
                (issuer[0] as String).intern(),
                null,
                audiences,
                issuedAt,
                expiration,
                issuedAt,
                nonce,
                subjectId,
                keyAgreementParams,
                kdf,
                softwareStatement
            ).let { JsonUtil.convertObjectToJson(it) }

            // The signing key is the enrollment pair, which must already be in sessionState from
            // buildEnrollRequest or storeCredentials.
            val publicKeyB64 = sessionState.enrollmentPublicKey
            if (publicKeyB64 == null) {
                val message = arrayOfNulls<Any>(1)
                decryptString(
                    TextUtils.indexOf("", "") + 363,
                    ((ViewConfiguration.getJumpTapTimeout() shr 16) + 34554).toChar(),
                    Gravity.getAbsoluteGravity(0, 0) + 25,
                    message
                )
                throw Exception((message[0] as String).intern())
            }
            val privateKeyB64 = sessionState.enrollmentPrivateKey
            if (privateKeyB64 == null) {
                val message = arrayOfNulls<Any>(1)
                decryptString(
                    TextUtils.indexOf("", '0') + 389,
                    (AndroidCharacter.getMirror('0').code - 48).toChar(),
                    26 - View.resolveSizeAndState(0, 0, 0),
                    message
                )
                throw Exception((message[0] as String).intern())
            }
            // Rebuilds the key pair from the base64 strings stored earlier.
            val signingKeyPair = DmsSecurity.implementation.buildKeyPair(
                decodeFromBase64String(publicKeyB64),
                decodeFromBase64String(privateKeyB64)
            )
            val keyIdPrefix = arrayOfNulls<Any>(1)
            decryptString(
                414 - View.combineMeasuredStates(0, 0),
                (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                Color.red(0) + 11,
                keyIdPrefix
            )
            Logger.log((keyIdPrefix[0] as String).intern() + formattedKeyId)
            // Signs the JSON claim set under the formatted key id. The signed output becomes the
            // assertion of the request.
            val signedClaims = DmsSecurity.implementation.signPayload(signingKeyPair, formattedKeyId, claimSetJson)

            val authType = arrayOfNulls<Any>(1)
            // testMode only chooses which table string names the authentication method. Nothing
            // else in the request changes.
            if (testMode) {
                decryptString(
                    468 - Color.red(0),
                    (TextUtils.indexOf("", '0', 0) + 1).toChar(),
                    21 - Color.alpha(0),
                    authType
                )
            } else {
                decryptString(
                    425 - View.resolveSizeAndState(0, 0, 0),
                    (12883 - TypedValue.complexToFloat(0).compareTo(0.0f)).toChar(),
                    43 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                    authType
                )
            }
            val authMethod = (authType[0] as String).intern()

            val tokenType = arrayOfNulls<Any>(1)
            decryptString(
                (ViewConfiguration.getTouchSlop() shr 8) + 489,
                (12486 - android.os.Process.getGidForName("")).toChar(),
                TypedValue.complexToFloat(0).compareTo(0.0f) + 5,
                tokenType
            )
            // The third field of the request is left null.
            DeviceAuthenticationRequest(
                authMethod,
                signedClaims,
                null,
                (tokenType[0] as String).intern()
            )
        } catch (e: DmsSecurityException) {
            // Only DmsSecurityException is caught. It is logged with a table prefix and turned
            // into an IllegalArgumentException that keeps it as the cause.
            val logPrefix = arrayOfNulls<Any>(1)
            decryptString(
                494 - TextUtils.getTrimmedLength(""),
                (46874 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 48,
                logPrefix
            )
            Logger.log((logPrefix[0] as String).intern() + e)
            val message = arrayOfNulls<Any>(1)
            decryptString(
                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 541,
                (-1 - android.os.Process.getGidForName("")).toChar(),
                TextUtils.indexOf("", '0', 0) + 47,
                message
            )
            throw IllegalArgumentException((message[0] as String).intern(), e)
        }
    }

    /**
     * Restores state from values stored earlier instead of enrolling again, and publishes them to
     * CardHolder. The session keys are not touched, so buildAuthenticationRequest must still run
     * before authenticate.
     */
    fun storeCredentials(subjectKey: String, clientKey: String, publicKey: String, privateKey: String, stepUpToken: String?) {
        val logPrefix = arrayOfNulls<Any>(1)
        decryptString(
            588 - (ViewConfiguration.getJumpTapTimeout() shr 16),
            (52221 - TextUtils.indexOf("", '0')).toChar(),
            36 - AudioTrack.getMaxVolume().compareTo(0.0f),
            logPrefix
        )
        // Logs the restored public key after a table prefix.
        Logger.log((logPrefix[0] as String).intern() + publicKey)
        sessionState.subjectId = subjectKey
        sessionState.keyId = clientKey
        sessionState.enrollmentPublicKey = publicKey
        sessionState.enrollmentPrivateKey = privateKey
        // The step-up token goes into the clientId field, the same field that handleEnrollResponse
        // fills from the response.
        sessionState.clientId = stepUpToken
        // CardHolder receives the ids and the token in CardDetails, with the two key strings
        // beside them.
        CardHolder.setCard(
            DeviceCredentials(CardDetailsWrapper(subjectKey, clientKey, stepUpToken), publicKey, privateKey)
        )
    }

    /**
     * Records the server-assigned subject id and key id after enrollment. It publishes the card
     * only if the enrollment keys from buildEnrollRequest are present.
     */
    fun handleEnrollResponse(response: DeviceEnrollResponse) {
        val subjectId = response.subjectId
        // An empty or null clientId leaves the earlier value in place. Because this runs before
        // the checks below, it stays set even when those checks throw.
        if (!response.clientId.isNullOrEmpty()) {
            sessionState.clientId = response.clientId
        }
        // An empty key list throws before subjectId or keyId change, so the state keeps its
        // earlier ids.
        if (response.subjectKeys.isEmpty()) {
            val message = arrayOfNulls<Any>(1)
            decryptString(
                636 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                (Color.argb(0, 0, 0, 0) + 20108).toChar(),
                28 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                message
            )
            throw Exception((message[0] as String).intern())
        }

        // Only the first returned subject key is read. Any further entries are ignored.
        val kid = response.subjectKeys[0].jwk.kid
        if (kid == null) {
            val message = arrayOfNulls<Any>(1)
            decryptString(
                690 - TextUtils.indexOf("", ""),
                ((ViewConfiguration.getTouchSlop() shr 8) + 58995).toChar(),
                52 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                message
            )
            throw Exception((message[0] as String).intern())
        }

        // Both ids are written only after the kid check passes.
        sessionState.subjectId = subjectId
        sessionState.keyId = kid
        val logPrefix = arrayOfNulls<Any>(1)
        decryptString(
            663 - (ViewConfiguration.getTouchSlop() shr 8),
            (49725 - View.resolveSizeAndState(0, 0, 0)).toChar(),
            27 - View.MeasureSpec.getMode(0),
            logPrefix
        )
        Logger.log((logPrefix[0] as String).intern() + subjectId + " " + kid)

        val publicKey = sessionState.enrollmentPublicKey
        val privateKey = sessionState.enrollmentPrivateKey
        val clientId = sessionState.clientId
        // Without both enrollment halves, the ids are stored but CardHolder is not updated.
        if (publicKey != null && privateKey != null) {
            CardHolder.setCard(
                DeviceCredentials(CardDetailsWrapper(subjectId, kid, clientId), publicKey, privateKey)
            )
        }
    }

    /**
     * Final step. It checks state and token in a fixed order: ids, enrollment keys, token
     * presence, token signature, then session keys. After that it derives key material and
     * verifies the server's auth data. Only a successful check stores the session and updates the
     * card.
     */
    fun authenticate(token: String?, details: DeviceAuthenticationDetails) {
        val subjectId = sessionState.subjectId
        if (subjectId == null) {
            val message = arrayOfNulls<Any>(1)
            decryptString(
                73 - ExpandableListView.getPackedPositionType(0L),
                (1 - AudioTrack.getMaxVolume().compareTo(0.0f)).toChar(),
                32 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                message
            )
            throw Exception((message[0] as String).intern())
        }
        val keyId = sessionState.keyId
        if (keyId == null) {
            val message = arrayOfNulls<Any>(1)
            decryptString(
                (ViewConfiguration.getPressedStateDuration() shr 16) + 105,
                (android.os.Process.myPid() shr 22).toChar(),
                34 - TextUtils.indexOf("", '0', 0, 0),
                message
            )
            throw Exception((message[0] as String).intern())
        }
        val publicKey = sessionState.enrollmentPublicKey
        if (publicKey == null) {
            val message = arrayOfNulls<Any>(1)
            decryptString(
                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 362,
                (34554 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                View.resolveSize(0, 0) + 25,
                message
            )
            throw Exception((message[0] as String).intern())
        }
        val privateKey = sessionState.enrollmentPrivateKey
        if (privateKey == null) {
            val message = arrayOfNulls<Any>(1)
            decryptString(
                387 - TextUtils.lastIndexOf("", '0'),
                (android.os.Process.myTid() shr 22).toChar(),
                Drawable.resolveOpacity(0, 0) + 26,
                message
            )
            throw Exception((message[0] as String).intern())
        }
        val stepUpToken = sessionState.clientId
        // A null token fails here before any signature work. verifySignature's own exceptions also
        // propagate out of this method.
        if (token == null) {
            val message = arrayOfNulls<Any>(1)
            decryptString(
                Color.alpha(0) + 742,
                (View.combineMeasuredStates(0, 0) + 14094).toChar(),
                ExpandableListView.getPackedPositionGroup(0L) + 39,
                message
            )
            throw Exception((message[0] as String).intern())
        }
        // The token must pass verifySignature. An algorithm other than ES256 counts as a failure.
        if (!verifySignature(token)) {
            val message = arrayOfNulls<Any>(1)
            decryptString(
                AudioTrack.getMaxVolume().compareTo(0.0f) + 780,
                KeyEvent.getDeadChar(0, 0).toChar(),
                27 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                message
            )
            throw Exception((message[0] as String).intern())
        }

        // The session keys are checked only after the signature, so a missing
        // buildAuthenticationRequest shows up as one of these errors.
        val sessionPublicKey = sessionState.sessionPublicKey
        if (sessionPublicKey == null) {
            val message = arrayOfNulls<Any>(1)
            decryptString(
                808 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                (23845 - TextUtils.lastIndexOf("", '0')).toChar(),
                34 - Color.red(0),
                message
            )
            throw Exception((message[0] as String).intern())
        }
        val sessionPrivateKey = sessionState.sessionPrivateKey
        if (sessionPrivateKey == null) {
            val message = arrayOfNulls<Any>(1)
            decryptString(
                ExpandableListView.getPackedPositionType(0L) + 842,
                (60587 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 35,
                message
            )
            throw Exception((message[0] as String).intern())
        }
        // The session pair is rebuilt from base64. Its private half feeds the shared secret, and
        // the whole pair goes to verifyAuthData.
        val kp = DmsSecurity.implementation.buildKeyPair(
            decodeFromBase64String(sessionPublicKey),
            decodeFromBase64String(sessionPrivateKey)
        )

        val appInstanceId = details.appInstanceId
        val instancePrefix = arrayOfNulls<Any>(1)
        decryptString(
            MotionEvent.axisFromString("") + 878,
            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
            ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 13,
            instancePrefix
        )
        Logger.log((instancePrefix[0] as String).intern() + appInstanceId)
        // The shared secret uses the session private key with the configured agreement public key.
        // A JOSEException from buildPublicKey surfaces here as a plain Exception.
        val shared = DmsSecurity.implementation.computeSharedSecret(kp.private, buildPublicKey())
        // The derived material depends on the app instance id as well as the secret. Block 4 is
        // used just below, and blocks 0 to 3 are used by storeSession.
        val material = DmsSecurity.implementation.deriveKeyMaterial(shared, appInstanceId)
        // Checks the server's auth data against the instance id, block 4 of the material and the
        // session pair.
        val verified = DmsSecurity.implementation.verifyAuthData(
            details.authData,
            appInstanceId,
            material.getBlock4(),
            kp
        )
        val verifiedPrefix = arrayOfNulls<Any>(1)
        decryptString(
            TextUtils.indexOf("", '0', 0) + 892,
            TextUtils.getOffsetAfter("", 0).toChar(),
            24 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
            verifiedPrefix
        )
        Logger.log((verifiedPrefix[0] as String).intern() + verified)

        // State is changed only on success. A failed check leaves the session and the card
        // unchanged and throws.
        if (verified) {
            // The lease wraps the access token and its expiry, marked with CredentialType.DEVICE.
            storeSession(
                AuthMessageHelper(
                    material,
                    subjectId,
                    keyId,
                    Lease(details.accessToken, details.expiresIn, CredentialType.DEVICE)
                )
            )
            // The card is published with the step-up token held in the clientId field, alongside
            // the enrollment keys.
            CardHolder.setCard(
                DeviceCredentials(CardDetailsWrapper(subjectId, keyId, stepUpToken), publicKey, privateKey)
            )
        } else {
            val message = arrayOfNulls<Any>(1)
            decryptString(
                TypedValue.complexToFloat(0).compareTo(0.0f) + 915,
                (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                27 - Color.blue(0),
                message
            )
            throw Exception((message[0] as String).intern())
        }
    }

    /**
     * Stores the helper in sessionState and registers a SecureRequestBuilder with StringDecryptor
     * under the configured crypto client id. Being public, it can also restore a saved session
     * without calling authenticate.
     */
    fun storeSession(helper: AuthMessageHelper) {
        sessionState.session = helper
        // Only blocks 0 to 3 form the KeyBlock. Block 4 serves only the auth data check in
        // authenticate.
        KeyBlock(
            helper.config.getBlock0(),
            helper.config.getBlock1(),
            helper.config.getBlock2(),
            helper.config.getBlock3()
        ).let { block ->
            StringDecryptor.register(
                SecureRequestBuilder(block, helper),
                config.cryptoClientId
            )
        }
    }

    /**
     * Holds the outer table, key and name bytes used by the decryptString calls in the outer
     * class.
     */
    companion object {
        private var nameBytes: ByteArray? = null
        private var nameKey = 0
        private val table: CharArray
        private val tableKey: Long

        init {
            initNameBytes()
            // The table has a fixed size of 1174 chars, so every offset + length passed to the
            // outer decryptString must stay within it.
            val chars = CharArray(1174)
            // asCharBuffer reads the bytes in ByteBuffer's default big-endian order, two bytes per
            // char. A source shorter than 2348 bytes makes get throw BufferUnderflowException
            // during class initialisation.
            ByteBuffer.wrap("".toByteArray(Charset.forName("ISO-8859-1"))).asCharBuffer().get(chars, 0, 1174)
            table = chars
            // Passed unchanged to the combine stage for every char decoded from this table.
            tableKey = 3320093919911581026L
        }

        /**
         * Sets the outer name bytes and a key value that the shown outer code does not read.
         */
        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameKey = 98
        }

        /**
         * Same running-subtraction scheme as the nested version, but with Int arguments, a
         * starting value of 2 * valueSeed + 119 and a read position of indexSeed + 4 that is
         * incremented before each read.
         */
        private fun decodeName(lengthSeed: Int, indexSeed: Int, valueSeed: Int, out: Array<Any?>) {
            val source = nameBytes
            // Both outer calls pass 0, so length is 1 and the loop returns after writing the
            // starting byte.
            val length = lengthSeed * 3 + 1
            // For example, the expand lookup passes 0 and starts at 119, while the combine lookup
            // passes 1 and starts at 121.
            var value = valueSeed * 2 + 119
            // Because index is incremented first, an indexSeed of -1 makes the first read use
            // index 4.
            var index = indexSeed + 4
            val result = ByteArray(length)
            var position = 0
            // When nameBytes is null, the starting value is lowered by the current index, and any
            // later read would fail at source!!.
            if (source == null) {
                value = -index + value
            }
            while (true) {
                // The index moves on every pass, including the last one, where no byte is read.
                index++
                val next = position + 1
                result[position] = value.toByte()
                if (next == length) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Reads past the end of nameBytes throw ArrayIndexOutOfBoundsException, which
                // bounds the usable length.
                val b = source!![index]
                position = next
                value = -b + value
            }
        }

        // Decodes an entry of the obfuscated string table through reflectively resolved helpers.
        private fun decryptString(offset: Int, key: Char, length: Int, out: Array<Any?>) {
            // Same two-pass scheme as the nested version, but reading the outer table and
            // tableKey. It shares the same method cache entries with it.
            val state = DecodeState()
            val mixed = LongArray(length)
            state.index = 0
            // As in the nested version, only the reflective advance call moves state.index, so the
            // loop relies on it to terminate.
            while (state.index < length) {
                val position = state.index
                // Reads outer table positions offset through offset + length - 1. A length of 0
                // returns an empty string without any reflection.
                val symbol = table[offset + position]
                val cache = ReflectionCache.methodCache
                val expanded = try {
                    var expand = cache[1645692776]
                    if (expand == null) {
                        val holder = ReflectionCache.resolveClass(
                            KeyEvent.getDeadChar(0, 0) + 47,
                            (View.getDefaultSize(0, 0) + 47809).toChar(),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 1613
                        ) as Class<*>
                        val first: Byte = 0
                        // second is -1, which decodeName's indexSeed + 4 turns into a start index
                        // of 3.
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // The value argument is (second + 1) = 0, giving the starting byte 119 in
                        // decodeName.
                        decodeName(first.toInt(), second.toInt(), (second + 1).toByte().toInt(), name)
                        expand = holder.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[1645692776] = expand
                    }
                    (expand as Method).invoke(null, symbol.code) as Long
                } catch (e: Throwable) {
                    // Unwraps reflection's wrapper exception so callers see the invoked method's
                    // own failure.
                    throw e.cause ?: e
                }
                val index = state.index.toLong()
                val combined = try {
                    var combine = cache[622065320]
                    if (combine == null) {
                        val holder = ReflectionCache.resolveClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 47,
                            (26300 - android.os.Process.getElapsedCpuTime().compareTo(0L)).toChar(),
                            android.os.Process.getGidForName("") + 1754
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // The value argument is -second = 1, so this name starts from a different
                        // byte than the expand name.
                        decodeName(first.toInt(), second.toInt(), (-second).toByte().toInt(), name)
                        combine = holder.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[622065320] = combine
                    }
                    (combine as Method).invoke(null, expanded, index, tableKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Each combined long is kept until every position has been computed.
                mixed[position] = combined
                try {
                    var advance = cache[274625570]
                    if (advance == null) {
                        advance = (ReflectionCache.resolveClass(
                            47 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 2601
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[274625570] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Second pass: keeps only the low 16 bits of each long as a char, stepping with the
            // same cached advance method.
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                chars[position] = mixed[position].toInt().toChar()
                try {
                    val cache = ReflectionCache.methodCache
                    var advance = cache[274625570]
                    if (advance == null) {
                        advance = (ReflectionCache.resolveClass(
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 47,
                            (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2601
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[274625570] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The finished string goes into the caller's slot 0 and is interned at the call site.
            out[0] = String(chars)
        }
    }
}
