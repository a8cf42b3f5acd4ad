package com.pelvinex.mobileEnablement.pushProvisioning.callbacks2;

import com.pelvinex.mobileEnablement.pushProvisioning.VPError;
import com.pelvinex.mobileEnablement.pushProvisioning.request.CrashAware;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the result of a token status update.
 */
public interface UpdateTokenStatusListener extends CrashAware {

    /**
     * Success callback of a token status update.
     */
    void updateTokenStatusSuccess();

    /**
     * Failure callback of a token status update.
     *
     * @param vpError
     *         The reason for the failure.
     */
    void updateTokenStatusFailure(@NotNull VPError vpError);
}
