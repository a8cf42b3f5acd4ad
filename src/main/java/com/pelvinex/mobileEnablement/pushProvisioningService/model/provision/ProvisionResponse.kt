package com.pelvinex.mobileEnablement.pushProvisioningService.model.provision

/** The answer to a card's provisioning request: its status and message. */
data class ProvisionResponse(
    val status: String,
    val message: String
)
