package com.pelvinex.mobileEnablement.testScenarios.util

/** Sandbox test scenarios of the display-card feature. */
enum class VDCTestScenario {
    GetCardDetailsSuccessful, GetUserProfileSuccessful, IncorrectAppId, EmptyAppId, InvalidFeatureCode, ProfileInfoNotSupported, EmptyEncryptedPayloadForCardDetails, EmptyEncryptedPayloadForUserProfile
}
