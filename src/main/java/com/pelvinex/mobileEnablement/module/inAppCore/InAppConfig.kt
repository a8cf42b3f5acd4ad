/*
 * Carries an environment and app identifier, plus optional extra values that default to null.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

data class InAppConfig(
    val environment: String,
    val appId: String,
    val otherInfo: Map<String, Any>? = null
)
