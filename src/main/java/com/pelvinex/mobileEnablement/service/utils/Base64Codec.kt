package com.pelvinex.mobileEnablement.service.utils

import android.util.Base64

/**
 * Base64 for the service and security layers, on Android's codec; each call takes Android's
 * Base64 flags (e.g. 11 = URL_SAFE | NO_WRAP | NO_PADDING).
 */
object Base64Codec {
    fun encodeToString(data: ByteArray, flags: Int): String = Base64.encodeToString(data, flags)

    fun encode(data: ByteArray, flags: Int): String = Base64.encodeToString(data, flags)

    fun encodeWithAlphabet(data: ByteArray, flags: Int): String = Base64.encodeToString(data, flags)

    fun decode(data: ByteArray, flags: Int): ByteArray = Base64.decode(data, flags)

    fun decodeString(data: String?, flags: Int): ByteArray = Base64.decode(data, flags)

    /** Decodes a Base64 value received as text (a nonce of the auth data). */
    fun fixLength(data: String?, flags: Int): ByteArray = Base64.decode(data, flags)
}
