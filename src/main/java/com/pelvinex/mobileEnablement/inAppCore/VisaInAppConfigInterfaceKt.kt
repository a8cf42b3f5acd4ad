/*
 * Adds a nullable callback property to VisaInAppConfigInterface whose getter and setter ignore the
 * receiver, so every instance shares one file-private value.
 */
@file:JvmName("VisaInAppConfigInterfaceKt")

package com.pelvinex.mobileEnablement.inAppCore

public var VisaInAppConfigInterface.reportUserInteraction: (() -> Unit)?
    public get() = innerReportUserInteraction
    public set(value) {
        innerReportUserInteraction = value
    }

/**
 * Starts as null, so callers must handle an unset callback.
 */
private var innerReportUserInteraction: (() -> Unit)? = null
