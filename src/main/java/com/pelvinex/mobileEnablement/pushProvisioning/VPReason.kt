/*
 * A Parcelable holder for one reason string, generated by @Parcelize.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class VPReason(val reason: String) : Parcelable
