/*
 * Reports the outcome of a check through two callbacks: one carries no data and the other carries
 * a nullable NetworkError. The nested helper applies default arguments, and a non-null trailing
 * object makes it throw UnsupportedOperationException instead of calling onCheckFailed.
 */
package com.pelvinex.mobileEnablement.displayCard.integrity2;

import com.pelvinex.mobileFoundation.dataProvider.NetworkError;

import org.jetbrains.annotations.Nullable;

public interface IntegrityCallback
{
    void onCheckPassed();
    
    void onCheckFailed(@Nullable final NetworkError p0);
    
    public static final class IntegrityCallbackDefaults
    {
        // Bit 0 of the mask selects the default (null) error.
        public static void onCheckFailedDefaults(final IntegrityCallback integrityCallback, final NetworkError networkError, final int n, final Object o) {
            if (o != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: playIntegrityCheckFailure");
            }
            integrityCallback.onCheckFailed((n & 0x1) != 0x0 ? null : networkError);
        }
    }
}
