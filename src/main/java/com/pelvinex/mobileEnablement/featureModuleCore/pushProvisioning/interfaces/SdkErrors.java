/*
 * Builds a VPError for the SDK-internal-error case, taking its type, code and description from
 * VPErrorType.SdkInternalError.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces;

import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory;
import com.pelvinex.mobileEnablement.pushProvisioning.VPError;
import com.pelvinex.mobileEnablement.pushProvisioning.VPErrorType;

import org.jetbrains.annotations.NotNull;

public final class SdkErrors {
    @NotNull
    public static final VPError createSdkInternalError() {
        // A new error object is made on each call, and the correlation id is read from the in-app
        // SDK config interface at that moment rather than cached.
        return new VPError(VPErrorType.SdkInternalError, VPErrorType.SdkInternalError.getCode(), VPErrorType.SdkInternalError.getDescription(), VisaInAppCoreInterfaceFactory.INSTANCE.getVisaInAppSdkConfigInterface().getCorrelationId());
    }
}
