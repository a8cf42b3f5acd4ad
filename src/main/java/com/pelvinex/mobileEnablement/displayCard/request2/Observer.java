/*
 * Declares a single callback through which non-null PlatformInfo is delivered.
 */
package com.pelvinex.mobileEnablement.displayCard.request2;

import com.pelvinex.mobileEnablement.displayCard.nonce.PlatformInfo;

import org.jetbrains.annotations.NotNull;

public interface Observer
{
    void onUpdate(@NotNull final PlatformInfo p0);
}
