/*
 * Creates core interfaces as SdkInitializer instances bound to a listener and keeps one registered
 * config interface for other code to read. Registration has to happen before the config property
 * is read.
 */
package com.pelvinex.mobileEnablement.inAppCore

import com.pelvinex.mobileEnablement.displayCard.config.SdkInitializer

public object VisaInAppCoreInterfaceFactory {
    /**
     * Because the property is lateinit, reading it before registration throws
     * UninitializedPropertyAccessException; the private setter leaves the register method as the
     * only way to set it.
     */
    public lateinit var visaInAppSdkConfigInterface: VisaInAppConfigInterface
        private set
    
    /**
     * Each call builds a new SdkInitializer; nothing is cached or shared between calls.
     */
    public fun createCoreInterface(listener: VisaInAppCoreListener): VisaInAppCoreInterface = 
            SdkInitializer(listener)
    
    /**
     * A later registration replaces the earlier one.
     */
    public fun registerVisaInAppSdkConfigInterface(visaInAppSdkConfigInterface: VisaInAppConfigInterface) {
        this.visaInAppSdkConfigInterface = visaInAppSdkConfigInterface
    }
}
