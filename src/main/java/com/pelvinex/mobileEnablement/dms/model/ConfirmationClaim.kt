package com.pelvinex.mobileEnablement.dms.model

import com.pelvinex.mobileEnablement.service.JsonUtil

/** Confirmation ("cnf") claim of an authenticated message: the app, the kind of token and the token it is bound to. */
class ConfirmationClaim(builder: Builder) {
    private val appId: String = builder.appId
    private val tokenTypeHint: String = builder.tokenTypeHint
    private val token: String? = builder.token

    override fun toString(): String {
        return JsonUtil.convertObjectToJson(this)
    }

    /** Access or refresh token. */
    enum class TokenTypeHint { A, R }

    class Builder(val appId: String, val tokenTypeHint: String, val token: String?) {
        fun build(): ConfirmationClaim {
            return ConfirmationClaim(this)
        }
    }
}
