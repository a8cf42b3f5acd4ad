package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay

import android.os.Bundle
import com.samsung.android.sdk.samsungpay.v2.card.Card

/*
    Samsung Pay SDK specific response
 */


internal data class SamsungPaySdkCallbackInfo(val status:Int?=-1, val data:String?=null, val listOfCards:List<Card>?= arrayListOf(), val walletData: Bundle?=null, val card: Card?=null, var exception : Exception?=null)
