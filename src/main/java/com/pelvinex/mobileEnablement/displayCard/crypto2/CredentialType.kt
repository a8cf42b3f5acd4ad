package com.pelvinex.mobileEnablement.displayCard.crypto2

/** Who a [Lease] was granted to. */
enum class CredentialType {
    DEVICE
}
