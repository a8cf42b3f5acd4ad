/*
 * Request authentication block built through Builder, holding a scheme and parameters and rendered
 * as JSON by toString.
 */
package com.pelvinex.mobileEnablement.dms.model

import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.service.JsonUtil

class Auth(builder: Builder) {
    private val scheme: String?

    @SerializedName("params")
    private val authParams: Params?

    init {
        scheme = builder.scheme
        // Both fields are copied once, so later changes to the builder do not affect this
        // instance.
        authParams = builder.authParams
    }

    override fun toString(): String {
        // Serializes through JsonUtil, where authParams appears under the key "params".
        return JsonUtil.convertObjectToJson(this)
    }

    class Builder {
        var scheme: String? = null
        var authParams: Params? = null

        fun build(): Auth {
            return Auth(this)
        }

        fun setParams(param: Params): Builder {
            authParams = param
            return this
        }
    }
}
