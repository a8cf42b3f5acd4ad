package com.pelvinex.mobileEnablement.dms.model

import com.google.gson.annotations.SerializedName

/** A service provider's key that the enrolment names: its function, key-id kind and JWK (use and key id). */
data class ServiceProviderKeys(
    @SerializedName("key_fun") val keyFun: String,
    @SerializedName("kid_knd") val kidKnd: String,
    @SerializedName("jwk") val jwk: Jwk
)
