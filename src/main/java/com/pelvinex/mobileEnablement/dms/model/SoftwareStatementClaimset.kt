package com.pelvinex.mobileEnablement.dms.model

import com.google.gson.annotations.SerializedName

/** The software statement of the authentication claims: the SDK's id and version, the tenancy and the device-profiling sessions. */
data class SoftwareStatementClaimset(
    @SerializedName("software_id") val softwareId: String,
    @SerializedName("software_version") val softwareVersion: String,
    @SerializedName("client_name") val clientName: String?,
    @SerializedName("client_uri") val clientUri: String?,
    @SerializedName("logo_uri") val logoUri: String?,
    @SerializedName("tenancy_context") val tenancyContext: TenancyContext,
    @SerializedName("ueba") val ueba: List<Ueba>?
)
