/*
 * Receives the outcome of a card provisioning request, either the provisioning response or a
 * VPError, and inherits onSdkCrashed from CrashAware for SDK crash notices.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.callbacks2;

import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse;
import com.pelvinex.mobileEnablement.pushProvisioning.VPError;
import com.pelvinex.mobileEnablement.pushProvisioning.request.CrashAware;

import org.jetbrains.annotations.NotNull;

public interface CardProvisioningListener extends CrashAware {

    void cardProvisioningSuccess(@NotNull VPCardProvisioningResponse response);

    void cardProvisioningFailure(@NotNull VPError error);
}
