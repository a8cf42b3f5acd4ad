package com.pelvinex.mobileEnablement.dms.model

import com.google.gson.annotations.SerializedName

/** The product, client and app that a software statement is made for. */
data class TenancyContext(
    @SerializedName("product_code") val productCode: String,
    @SerializedName("client_id") val clientId: String?,
    @SerializedName("app_id") val appId: String?
)
