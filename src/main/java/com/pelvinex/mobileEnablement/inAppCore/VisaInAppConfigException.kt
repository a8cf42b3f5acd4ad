package com.pelvinex.mobileEnablement.inAppCore

/**
 * An UnsupportedOperationException class
 */
public class VisaInAppConfigException constructor(public override val message: String? = "") : UnsupportedOperationException(
    message
)
