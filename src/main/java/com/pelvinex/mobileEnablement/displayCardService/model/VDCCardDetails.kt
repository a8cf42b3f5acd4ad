package com.pelvinex.mobileEnablement.displayCardService.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/** The card details the card service answers with. */
@Parcelize
data class VDCCardDetails(
    val cardNumber: String,
    val expiration: VDCExpiration,
    val cvv: String,
    val name: String
) : Parcelable
