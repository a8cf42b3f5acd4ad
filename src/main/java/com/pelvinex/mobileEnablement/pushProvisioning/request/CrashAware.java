/*
 * Callback contract for being told, through onSdkCrashed, that the SDK crashed.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.request;

public interface CrashAware {
    void onSdkCrashed();
}
