/*
 * Holds one error as a code, description, type and correlation id, and compares two errors field
 * by field, so equal copies hash alike and can serve as set members or map keys.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.tokens2

class PlugError(
    var code: String,
    var description: String,
    val type: ErrorCode,
    var correlationId: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlugError) return false
        if (code != other.code) return false
        if (description != other.description) return false
        if (type != other.type) return false
        if (correlationId != other.correlationId) return false

        return true
    }

    /**
     * code, description and correlationId are var and feed this hash, so changing one after
     * insertion into a HashSet or HashMap strands the entry under its old hash.
     */
    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + correlationId.hashCode()
        return result
    }

    override fun toString(): String {
        return "TLCMPlugError(code=$code, description=$description, type=$type, correlationId=$correlationId)"
    }
}
