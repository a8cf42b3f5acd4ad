package com.pelvinex.mobileEnablement.inAppCore

/** Environments a host app can configure the SDK for. */
enum class VisaInAppEnvironment {
    Sandbox, Production
}
