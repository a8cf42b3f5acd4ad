package com.pelvinex.mobileEnablement.pushProvisioning.callbacks2;

import com.pelvinex.mobileEnablement.pushProvisioning.VPError;
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse;
import com.pelvinex.mobileEnablement.pushProvisioning.request.CrashAware;

import org.jetbrains.annotations.NotNull;

/**
 * Receives either the successful result or the failure of a supported wallets request.
 */
public interface SupportedWalletListener extends CrashAware {
    /**
     * Success callback of a supported wallets request.
     *
     * @param vpSupportedWalletResponse
     *         A {@link VPSupportedWalletResponse} containing the supported wallets.
     */
    void supportedWalletSuccess(@NotNull VPSupportedWalletResponse vpSupportedWalletResponse);

    /**
     * Failure callback of a supported wallets request.
     *
     * @param vpError
     *         A {@link VPError} indicating the reason for the failure.
     */
    void supportedWalletFailure(@NotNull VPError vpError);
}
