package com.pelvinex.mobileEnablement.dms.model

import com.google.gson.annotations.SerializedName

/** The device-enrolment request: the app and product, the device, the enrolment public key and the provider keys it answers to. */
data class DeviceEnrollRequest(
    @SerializedName("product_code") val productCode: String,
    @SerializedName("app_id") val appId: String?,
    @SerializedName("request_id") val requestId: String,
    @SerializedName("user_id") val userId: String?,
    @SerializedName("request_type") val requestType: String,
    @SerializedName("device_name") val deviceName: String?,
    @SerializedName("platform") val platform: String?,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("subject_keys") val subjectKeys: List<SubjectKey>,
    @SerializedName("service_provider_keys") val serviceProviderKeys: List<ServiceProviderKeys>,
    @SerializedName("client_id") val clientId: String?
)
