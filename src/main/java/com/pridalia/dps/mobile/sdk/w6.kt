package com.pridalia.dps.mobile.sdk

/**
 * Holds the bridge's hidden string constants. Only the members its callers use are here so that
 * they compile; nothing is decoded: each call hands back the text it was given.
 */
@Suppress("UNUSED_PARAMETER")
object w6 {
    @JvmStatic fun a(text: String, key: Int): String = text
}
