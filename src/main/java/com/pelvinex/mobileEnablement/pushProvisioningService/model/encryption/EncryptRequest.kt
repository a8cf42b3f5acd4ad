package com.pelvinex.mobileEnablement.pushProvisioningService.model.encryption

/** Asks the service to encrypt the card for a Samsung Pay wallet on a device. */
data class EncryptRequest(
    val encString: String,
    val deviceId: String,
    val walletId: String,
    val params: String
)

/** The encrypted card for Samsung Pay (Base64) with its type and brand. */
data class EncryptResponse(val token: String, val cardType: String, val cardBrand: String)

/** The VCEH wallet's provisioning page for the card. */
data class EncryptPayloadResponse(val url: String)
