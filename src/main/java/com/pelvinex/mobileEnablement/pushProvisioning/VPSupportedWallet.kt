package com.pelvinex.mobileEnablement.pushProvisioning

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Represents a single digital wallet that a user can provision their card to, as well as the status of that wallet for the application.
 * @property code The code for this wallet.
 * @property status The status of this wallet.
 * @property name A name for this wallet, suitable for presenting to users.
 * @property reason An optional [VPReason] code that indicates the reason for the status of this wallet.
 * @property category A category for this wallet.
 * @property logoImageUrlString A URL that points to an image for this wallet.
 * @property isDefaultCard Boolean indicating if card is set as default to a specific walletCode.
 * @property supportedDevices List of [VPSupportedDevice] for the current wallet.
 * @see VPReason
 * @see VPSupportedDevice
 * @see VPSupportedWalletCode
 */
@Parcelize
data class VPSupportedWallet(
        val code: VPSupportedWalletCode,
        val status: VPProvisionStatus,
        val name: String,
        val reason: VPReason? = null,
        val category: String,
        val logoImageUrlString: String? = null,
        val isDefaultCard: Boolean = false,
        val supportedDevices: List<VPSupportedDevice>? = null
) : Parcelable
