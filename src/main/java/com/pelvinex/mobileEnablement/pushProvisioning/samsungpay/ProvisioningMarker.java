/*
 * Declares an empty marker interface with no methods; implementing it adds no behaviour.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.samsungpay;

public interface ProvisioningMarker {
}
