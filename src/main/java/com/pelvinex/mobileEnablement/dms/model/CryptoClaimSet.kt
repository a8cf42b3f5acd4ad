package com.pelvinex.mobileEnablement.dms.model

import com.google.gson.annotations.SerializedName

/** The signed claims of a device authentication: the JWT claims, the key agreement, the key derivation and the software statement. */
data class CryptoClaimSet(
    @SerializedName("iss") val issuer: String,
    @SerializedName("jti") val jwtId: String?,
    @SerializedName("aud") val audience: Array<String>,
    @SerializedName("iat") val issuedAt: Long,
    @SerializedName("exp") val expiration: Long,
    @SerializedName("nbf") val notBefore: Long,
    @SerializedName("nonce") val nonce: String,
    @SerializedName("sub") val subject: String,
    @SerializedName("key_establishment") val keyEstablishment: KeyEstablishmentParameters,
    @SerializedName("dkm") val derivationKeyMethod: DerivationKeyMethod,
    @SerializedName("software_statement") val softwareStatement: SoftwareStatementClaimset
)
