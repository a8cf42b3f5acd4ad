package com.pridalia.dps.mobile.sdk

/**
 * Holds the bridge's hidden string constants. Only the members its callers use are here so that
 * they compile; nothing is decoded: each call hands back the text it was given.
 */
@Suppress("UNUSED_PARAMETER")
object TextDecoder {
    @JvmStatic fun decode(key: Int, text: String): String = text
}
