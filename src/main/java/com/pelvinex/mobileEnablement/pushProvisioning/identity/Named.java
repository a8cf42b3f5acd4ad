package com.pelvinex.mobileEnablement.pushProvisioning.identity;

import org.jetbrains.annotations.NotNull;

/**
 * An object that exposes a string identifier.
 */
public interface Named {

    @NotNull
    String getIdentifier();
}
