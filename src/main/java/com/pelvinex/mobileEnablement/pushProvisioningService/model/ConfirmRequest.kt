package com.pelvinex.mobileEnablement.pushProvisioningService.model

/** Confirms a provisioning event for a token reference or an encrypted external id. */
data class ConfirmRequest(
    val tokenRef: ProvisionModel.TokenRef? = null,
    val encryptedExternalId: String? = null,
    val action: String,
    val appInstance: String,
    val clientId: String
)

/** The service's acknowledgement of a confirmation; its body carries nothing the SDK reads. */
class ConfirmResponse
