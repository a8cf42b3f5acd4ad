package com.pelvinex.mobileEnablement.dms.model

import com.google.gson.annotations.SerializedName

/** The enrolment answer: the device's subject id, its client id if one was issued, and the subject keys with their key ids. */
data class DeviceEnrollResponse(
    @SerializedName("subject_id") val subjectId: String,
    @SerializedName("client_id") val clientId: String? = null,
    @SerializedName("subject_keys") val subjectKeys: List<SubjectKey> = emptyList()
)
