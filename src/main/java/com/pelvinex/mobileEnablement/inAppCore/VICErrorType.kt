/*
 * Enumerates the reasons the in-app core can give for a failed initialization.
 */
package com.pelvinex.mobileEnablement.inAppCore

/** Kinds of SDK-core initialisation error. */
enum class VICErrorType {
    EmptyAppId, DeviceRootDetection, HookDetection, PlayIntegrityCheckFailed, DeviceRegistrationFailed, DeviceAuthenticationFailed, DeviceAuthorizationFailed
}
