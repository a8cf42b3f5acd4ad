package com.pelvinex.mobileEnablement.pushProvisioning

/** State of a token in a wallet on the device. */
enum class VPDeviceTokenStatus {
    TOKEN_STATE_UNTOKENIZED, TOKEN_STATE_PENDING, TOKEN_STATE_NEEDS_IDENTITY_VERIFICATION, TOKEN_STATE_SUSPENDED, TOKEN_STATE_ACTIVE, TOKEN_STATE_FELICA_PENDING_PROVISIONING, UNKNOWN
}
