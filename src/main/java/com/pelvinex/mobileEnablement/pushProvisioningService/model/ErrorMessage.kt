/*
 * Carries a service error's message and location as a Serializable value, with equality, hashing
 * and text written out by hand.
 */
package com.pelvinex.mobileEnablement.pushProvisioningService.model

import java.io.Serializable

class ErrorMessage: Serializable {
    var message: String? = null

    /**
     * The location has to be assigned before equals or toString reads it, because both of those
     * read it too and would throw.
     */
    lateinit var location: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorMessage) return false
        // The message may be null, and two null messages count as equal.
        if (message != other.message) return false
        if (location != other.location) return false

        return true
    }

    override fun hashCode(): Int {
        // For a null message, Kotlin's nullable hashCode returns 0. Reading location before it is
        // assigned throws UninitializedPropertyAccessException.
        var result = message.hashCode()
        result = 31 * result + location.hashCode()
        return result
    }

    override fun toString(): String {
        return "ErrorMessage(message=$message, location=$location)"
    }
}
