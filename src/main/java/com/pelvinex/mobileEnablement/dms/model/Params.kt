/*
 * Collects one request part's named values through a builder, and toString renders them as JSON.
 */
package com.pelvinex.mobileEnablement.dms.model

import com.pelvinex.mobileEnablement.service.JsonUtil

/** Named values of one part of a request (authorisation or query string) that an authenticated message covers. */
class Params(builder: Builder) {
    private val type: Type = builder.type
    private val include: IncludeType = builder.include
    /**
     * This copies the builder's map, so a later putKeyAndValue on the same builder leaves a built
     * Params unchanged, and insertion order is kept.
     */
    private val values: Map<String, String> = LinkedHashMap(builder.values)

    override fun toString(): String {
        return JsonUtil.convertObjectToJson(this)
    }

    enum class Type { AUTH, QUERY_STRING }

    enum class IncludeType { NAME_VALUE }

    class Builder(val type: Type, val include: IncludeType) {
        internal val values = LinkedHashMap<String, String>()

        fun putKeyAndValue(key: String, value: String): Builder {
            // A repeated key overwrites the earlier value but keeps its first position.
            values[key] = value
            return this
        }

        fun build(): Params {
            return Params(this)
        }
    }
}
