package com.pelvinex.mobileEnablement.pushProvisioning.callbacks2;

import com.pelvinex.mobileEnablement.pushProvisioning.request.CrashAware;

/**
 * Marker for SDK callbacks that receive crash events through {@link CrashAware}.
 */
public interface SdkListener extends CrashAware {
}
