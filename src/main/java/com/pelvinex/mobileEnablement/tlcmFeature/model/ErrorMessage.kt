/*
 * Pairs a nullable error message with its non-null location, Java-serializable.
 */
package com.pelvinex.mobileEnablement.tlcmFeature.model

import java.io.Serializable

data class ErrorMessage(
    val message: String?,
    val location: String
) : Serializable
