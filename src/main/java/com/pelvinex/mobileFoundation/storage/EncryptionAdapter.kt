/*
 * Contract for turning a string into an encrypted string and back.
 */
package com.pelvinex.mobileFoundation.storage

interface EncryptionAdapter {
    fun encrypt(value: String): String

    fun decrypt(encryptedValue: String): String

}
