package com.pelvinex.mobileEnablement.displayCard.jose

import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.AESDecrypter
import com.nimbusds.jose.crypto.AESEncrypter
import com.nimbusds.jose.crypto.DirectEncrypter
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jose.crypto.impl.ConcatKDF
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.KeyPair
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import javax.crypto.spec.SecretKeySpec

/** The JOSE steps of message security: session-key derivation, JWE of bodies, JWS of payloads, EC point forms. */
object JoseTokens {

    /** An EC public key's affine coordinates, each as 32 bytes in hex. */
    class Point(val x: String, val y: String)

    /** Encrypts [plainText] to a compact JWE, the content key wrapped with the 256-bit [key] (A256GCMKW, A256GCM). */
    fun encryptJwe(plainText: String, key: ByteArray): String {
        val jwe = JWEObject(JWEHeader(JWEAlgorithm.A256GCMKW, EncryptionMethod.A256GCM), Payload(plainText))
        jwe.encrypt(AESEncrypter(key))
        return jwe.serialize()
    }

    /** Decrypts a compact JWE made by [encryptJwe] with the same [key]. */
    fun decryptJwe(jweText: String, key: ByteArray): String {
        val jwe = JWEObject.parse(jweText)
        jwe.decrypt(AESDecrypter(key))
        return jwe.payload.toString()
    }

    /** Encrypts [plainText] to a compact JWE with [key] as the content key itself (dir, A256GCM). */
    fun encryptDirect(plainText: String, key: ByteArray): String {
        val jwe = JWEObject(JWEHeader(JWEAlgorithm.DIR, EncryptionMethod.A256GCM), Payload(plainText))
        jwe.encrypt(DirectEncrypter(key))
        return jwe.serialize()
    }

    /** Concat KDF (SHA-256) over the ECDH [sharedSecret]; the key length, in bits, is the last part of [otherInfo]. */
    fun deriveKey(sharedSecret: ByteArray, otherInfo: ByteArray): ByteArray {
        val bits = ByteBuffer.wrap(otherInfo, otherInfo.size - 4, 4).int
        return ConcatKDF("SHA-256").deriveKey(SecretKeySpec(sharedSecret, "AES"), bits, otherInfo).encoded
    }

    /** The key id as the signed claims' header carries it: the id the enrolment answer gave. */
    fun formatKeyId(keyId: String): String = keyId

    fun toPoint(publicKey: ECPublicKey): Point {
        return Point(DigestCodec.toHex(toBytes(publicKey.w.affineX)), DigestCodec.toHex(toBytes(publicKey.w.affineY)))
    }

    /** Signs [payloadJson] as a compact JWS (ES256) under the key id [kid]. */
    fun signPayload(keyPair: KeyPair, kid: String, payloadJson: String): String {
        val jws = JWSObject(JWSHeader.Builder(JWSAlgorithm.ES256).keyID(kid).build(), Payload(payloadJson))
        jws.sign(ECDSASigner(keyPair.private as ECPrivateKey))
        return jws.serialize()
    }

    private fun toBytes(coordinate: BigInteger): ByteArray {
        val bytes = coordinate.toByteArray()
        val unsigned = if (bytes.size > 32) bytes.copyOfRange(bytes.size - 32, bytes.size) else bytes
        return BytePadder.padLeft(unsigned, 32, 0)
    }
}
