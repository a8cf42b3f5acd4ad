package com.pelvinex.mobileEnablement.pushProvisioning

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Error object received on provisioning error.
 *
 * Compatible with Parcelable.
 *
 * @property[type] The error type.
 * @property[code] The error code
 * @property[description] The error description
 * @property[correlationId] The correlation id associated to the error
 *
 */
@Parcelize
data class VPError(val type: VPErrorType, val code: String, val description: String, val correlationId: String) :
    Parcelable
