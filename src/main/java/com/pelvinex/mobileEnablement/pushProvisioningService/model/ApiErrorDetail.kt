/*
 * Holds one API error's HTTP status, message, optional reason, correlation and request ids, and an
 * optional list of ErrorMessage, compared field by field, and is Serializable so it can pass
 * through Java serialization.
 */
package com.pelvinex.mobileEnablement.pushProvisioningService.model

import java.io.Serializable

class ApiErrorDetail: Serializable {
    /**
     * The four lateinit fields must be set before equals, hashCode or toString runs, since reading
     * an unset one throws UninitializedPropertyAccessException.
     */
    lateinit var httpStatus: String

    lateinit var message: String

    var reason: String? = null

    lateinit var correlationId: String

    lateinit var requestId: String

    /**
     * List equality depends on order, and a null list hashes to 0 while an empty list hashes to 1,
     * so null and empty are unequal.
     */
    var errorMessages: List<ErrorMessage>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApiErrorDetail) return false
        if (httpStatus != other.httpStatus) return false
        if (message != other.message) return false
        if (reason != other.reason) return false
        if (correlationId != other.correlationId) return false
        if (requestId != other.requestId) return false
        if (errorMessages != other.errorMessages) return false

        return true
    }

    override fun hashCode(): Int {
        var result = httpStatus.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + (reason?.hashCode() ?: 0)
        result = 31 * result + correlationId.hashCode()
        result = 31 * result + requestId.hashCode()
        result = 31 * result + (errorMessages?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "APIErrorDetail(httpStatus=$httpStatus, message=$message, reason=$reason, correlationId=$correlationId, requestId=$requestId, errorMessages=$errorMessages)"
    }
}
