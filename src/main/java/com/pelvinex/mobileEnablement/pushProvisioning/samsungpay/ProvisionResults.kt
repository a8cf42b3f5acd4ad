package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay

import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus

/** Where Samsung Pay stands for the card; walletId carries the SDK's status and reason when it cannot go on. */
data class ProvisionStatusResult(
    val status: VPProvisionStatus,
    val walletId: String? = null,
    val statusCode: Int? = null,
    val cardDPan: String? = null,
    val deviceId: String? = null
)

/** The added card's id, or the SDK's status and reason when adding failed. */
data class ProvisionResult(val dPan: String? = null, val errors: String? = null)

/** The wallet card's last four digits, null when the wallet holds no matching card. */
data class CardInfoResult(val last4: String?, val provisionStatus: Int?)
