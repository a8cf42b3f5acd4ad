package com.pelvinex.mobileEnablement.pushProvisioning

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/** Meta data for the wallet user and device; the SDK reads none of it. */
@Parcelize
class VPSupportedDevice : Parcelable
