package com.pelvinex.mobileEnablement.pushProvisioning.callbacks2;

import com.pelvinex.mobileEnablement.pushProvisioning.VPError;
import com.pelvinex.mobileEnablement.pushProvisioning.VPVerifyWalletResponse;
import com.pelvinex.mobileEnablement.pushProvisioning.request.CrashAware;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the result of a token activation.
 */
public interface ActivateTokenListener extends CrashAware {

    /**
     * Success callback of a token activation.
     *
     * @param vpVerifyWalletResponse
     *         A {@link VPVerifyWalletResponse} containing the result of the activation.
     */
    void activateTokenSuccess(@NotNull VPVerifyWalletResponse vpVerifyWalletResponse);

    /**
     * Failure callback of a token activation.
     *
     * @param vpError
     *         The reason for the failure.
     */
    void activateTokenFailure(@NotNull VPError vpError);
}
