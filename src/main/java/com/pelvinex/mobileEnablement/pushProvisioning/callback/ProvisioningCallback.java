/*
 * Callback that receives one non-null WalletResult for a provisioning attempt.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.callback;

import org.jetbrains.annotations.NotNull;

public interface ProvisioningCallback {
    void onProvisioningResult(@NotNull WalletResult result);
}
