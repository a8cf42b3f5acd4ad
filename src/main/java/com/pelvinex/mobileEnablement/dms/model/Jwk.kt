package com.pelvinex.mobileEnablement.dms.model

/** A JSON web key as the enrolment messages carry it: use, key id and, for an EC key, its curve and coordinates. */
data class Jwk(
    val use: String? = null,
    val kid: String? = null,
    val kty: String? = null,
    val crv: String? = null,
    val x: String? = null,
    val y: String? = null
)
