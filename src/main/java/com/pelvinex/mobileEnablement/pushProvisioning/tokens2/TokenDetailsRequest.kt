package com.pelvinex.mobileEnablement.pushProvisioning.tokens2

class TokenDetailsRequest(val encPayload: String, val tokenMetaData: TLCMPlugTokenMetaData?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TokenDetailsRequest) return false
        if (encPayload != other.encPayload) return false
        if (tokenMetaData != other.tokenMetaData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = encPayload.hashCode()
        // A null tokenMetaData and TLCMPlugTokenMetaData() both add 0 here, so they collide in hashing
        // yet still compare unequal.
        result = 31 * result + (tokenMetaData?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TLCMPlugTokenDetailsRequest(encPayload=$encPayload, tokenMetaData=$tokenMetaData)"
    }
}
