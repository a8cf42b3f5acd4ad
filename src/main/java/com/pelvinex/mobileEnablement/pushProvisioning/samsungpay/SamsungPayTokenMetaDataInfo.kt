package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay

/*
 card metadata
 */
internal data class SamsungPayTokenMetaDataInfo(val cardDPan:String?, val status:Int?)
