package com.pelvinex.mobileEnablement.inAppCore

/** Answers of the SDK core's initialisation. */
interface VisaInAppCoreListener {
    fun initializationSuccess(coreInterface: VisaInAppCoreInterface, response: VICInitResponse)
    fun initializationFailure(coreInterface: VisaInAppCoreInterface, error: VICError)
}
