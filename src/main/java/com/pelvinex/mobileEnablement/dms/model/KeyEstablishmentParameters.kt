package com.pelvinex.mobileEnablement.dms.model

import com.google.gson.annotations.SerializedName

/** Key agreement of the authentication claims: the method and the initiator's and recipient's keys. */
data class KeyEstablishmentParameters(
    @SerializedName("method") val method: String,
    @SerializedName("initiators") val initiators: List<AgreementPartyKey>,
    @SerializedName("recipients") val recipients: List<AgreementPartyKey>
)
