/*
 * Declares the DMS crypto operations on top of key-pair generation and loading: shared-secret
 * agreement, key derivation, auth-data verification, payload signing and rebuilding a key pair
 * from coordinate bytes. A single default instance is exposed through the companion.
 */
package com.pelvinex.mobileEnablement.dms.security

import com.pelvinex.mobileEnablement.dms.model.DmsAuthData
import java.security.KeyPair
import java.security.PrivateKey
import java.security.PublicKey

interface DmsSecurity : KeyPairProvider {

    fun computeSharedSecret(clientPrivateKey: PrivateKey, serverPublicKey: PublicKey): ByteArray

    fun deriveKeyMaterial(salt: ByteArray, info: String): KeyMaterial

    fun verifyAuthData(
        authData: DmsAuthData,
        signatureB64: String,
        certificatePem: ByteArray,
        keyPair: KeyPair
    ): Boolean

    fun signPayload(
        keyPair: KeyPair,
        challengeResponse: String,
        saltB64: String
    ): String

    fun buildKeyPair(xBytes: ByteArray, yBytes: ByteArray): KeyPair

    /**
     * The companion creates one DmsCryptoProvider when it is first initialized, and every reader
     * of implementation gets that same instance.
     */
    companion object {
        /**
         * The default [DmsSecurity] implementation, a [DmsCryptoProvider].
         */
        val implementation: DmsSecurity = DmsCryptoProvider()
    }
}
