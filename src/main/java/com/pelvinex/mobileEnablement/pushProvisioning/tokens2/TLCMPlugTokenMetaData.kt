/*
 * Holds a token's client wallet account id and last four digits as an immutable value, with
 * equality, hashing and text written out by hand.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokens2

/**
 * Both fields default to null, so TLCMPlugTokenMetaData() equals TLCMPlugTokenMetaData(null, null), and each
 * hashes to 0.
 */
class TLCMPlugTokenMetaData(val clientWalletAccountId: String? = null, val tokenLast4: String? = null) {
    /**
     * It is not a data class, so it has no copy or componentN, and equality compares both fields,
     * with two nulls counting as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TLCMPlugTokenMetaData) return false
        if (clientWalletAccountId != other.clientWalletAccountId) return false
        if (tokenLast4 != other.tokenLast4) return false

        return true
    }

    override fun hashCode(): Int {
        var result = clientWalletAccountId?.hashCode() ?: 0
        // For example, (null, "1234") hashes to 31 * 0 + "1234".hashCode(), which is just the hash
        // of the last four digits.
        result = 31 * result + (tokenLast4?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TLCMPlugTokenMetaData(clientWalletAccountId=$clientWalletAccountId, tokenLast4=$tokenLast4)"
    }
}
