package com.pelvinex.mobileEnablement.pushProvisioning.callbacks2;

import com.pelvinex.mobileEnablement.pushProvisioning.VPError;
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse;
import com.pelvinex.mobileEnablement.pushProvisioning.request.CrashAware;

import org.jetbrains.annotations.NotNull;

/**
 * Receives either the successful result or the failure of a token details request.
 */
public interface TokenDetailsListener extends CrashAware {
    /**
     * Success callback of a token details request.
     *
     * @param response
     *         A {@link VPTokenDetailsResponse} containing the token details.
     */
    void getTokenDetailsSuccess(@NotNull VPTokenDetailsResponse response);

    /**
     * Failure callback of a token details request.
     *
     * @param vpError
     *         A {@link VPError} indicating the reason for the failure.
     */
    void getTokenDetailsFailure(@NotNull VPError vpError);
}
