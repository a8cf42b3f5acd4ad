/*
 * Carries one request to change a token's status: requestor and reference ids naming the token, an
 * operation type and reason as plain Ints, and a payload string, with value equality over all
 * five.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokens2

class UpdateTokenStatusRequest(val tokenRequestorId: String,
                               val tokenReferenceId: String,
                               val operationType: Int,
                               val operationReason: Int,
                               val encPayload: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateTokenStatusRequest) return false
        if (tokenRequestorId != other.tokenRequestorId) return false
        if (tokenReferenceId != other.tokenReferenceId) return false
        if (operationType != other.operationType) return false
        if (operationReason != other.operationReason) return false
        if (encPayload != other.encPayload) return false

        return true
    }

    /**
     * Int.hashCode() is the number itself, so operationType enters the sum multiplied by 31^2:
     * raising it from 1 to 2 raises the hash by 961, wrapping around on overflow because Int
     * arithmetic is modulo 2^32.
     */
    override fun hashCode(): Int {
        var result = tokenRequestorId.hashCode()
        result = 31 * result + tokenReferenceId.hashCode()
        result = 31 * result + operationType.hashCode()
        result = 31 * result + operationReason.hashCode()
        result = 31 * result + encPayload.hashCode()
        return result
    }

    /**
     * The whole encPayload is printed, so any log line built from toString holds the full payload.
     */
    override fun toString(): String {
        return "TLCMPlugUpdateTokenStatusRequest(tokenRequestorId=$tokenRequestorId, " +
                "tokenReferenceId=$tokenReferenceId, " +
                "operationType=$operationType, " +
                "operationReason=$operationReason, " +
                "encPayload=$encPayload)"
    }
}
