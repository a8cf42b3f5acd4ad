/*
 * Names a platform and gives its description; each SupportedFeature lists these.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.model

data class SupportedPlatform(
    val name: String,
    val description: String,
)
