/*
 * Defines the core contract: expose the listener it reports to and run initialization as a
 * suspending call.
 */
package com.pelvinex.mobileEnablement.inAppCore

public interface VisaInAppCoreInterface {
    public abstract val listener: VisaInAppCoreListener
    
    public suspend abstract fun initialize()
}
