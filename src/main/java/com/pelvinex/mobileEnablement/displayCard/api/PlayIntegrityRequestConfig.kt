package com.pelvinex.mobileEnablement.displayCard.api

/** What the integrity check needs: the app id, the device id and the package name. */
data class PlayIntegrityRequestConfig(
    val appId: String,
    val deviceId: String,
    val packageName: String,
)
