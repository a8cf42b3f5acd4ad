/*
 * Exposes the manager's stored appConfig through a top-level function, so callers must handle
 * null.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

fun getInAppConfig(): InAppConfig? = VisaInAppManager.appConfig
