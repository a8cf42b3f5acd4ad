/*
 * Describes one token by requestor id and name, reference id, type and status, all as Strings,
 * with value equality over all five fields.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokens2

class TokenDetails(
    val tokenRequestorId: String,
    val tokenRequestorName: String,
    val tokenReferenceId: String,
    val tokenType: String,
    val tokenStatus: String
) {
    /**
     * Strings compare by exact, case-sensitive content, so two records that differ only in
     * tokenStatus are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TokenDetails) return false
        if (tokenRequestorId != other.tokenRequestorId) return false
        if (tokenRequestorName != other.tokenRequestorName) return false
        if (tokenReferenceId != other.tokenReferenceId) return false
        if (tokenType != other.tokenType) return false
        if (tokenStatus != other.tokenStatus) return false

        return true
    }

    /**
     * Each step multiplies by 31 before adding the next field, so order matters: tokenRequestorId
     * is scaled by 31^4 = 923521 and tokenStatus by 1, and swapping the values of tokenType and
     * tokenStatus usually changes the hash.
     */
    override fun hashCode(): Int {
        var result = tokenRequestorId.hashCode()
        result = 31 * result + tokenRequestorName.hashCode()
        result = 31 * result + tokenReferenceId.hashCode()
        result = 31 * result + tokenType.hashCode()
        result = 31 * result + tokenStatus.hashCode()
        return result
    }

    /**
     * Output starts with TLCMPlugTokenDetails rather than the class name, so log searches must
     * match that prefix.
     */
    override fun toString(): String {
        return "TLCMPlugTokenDetails(tokenRequestorId=$tokenRequestorId, " +
                "tokenRequestorName=$tokenRequestorName, " +
                "tokenReferenceId=$tokenReferenceId, " +
                "tokenType=$tokenType, " +
                "tokenStatus=$tokenStatus)"
    }
}
