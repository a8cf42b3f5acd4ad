/*
 * Carries a nullable card id and error reason, each defaulting to an empty string.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay

internal data class SamsungPayAddCardInfo(val cardId:String?="", val errorReason:String?="")
