/*
 * Pairs a required provisioning status with a nullable wallet id, device id and error reason
 * (empty by default) and an integer status (-1 by default).
 */
package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay

import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus

internal data class SamsungPayWalletInfo(val provisionStatus:VPProvisionStatus, val walletId:String?="",
                                         val deviceId:String?="", val errorReason:String?="",
                                         val status:Int?=-1)
