package com.pelvinex.mobileEnablement.pushProvisioning.request;

import org.jetbrains.annotations.NotNull;

public interface Request2<T extends CrashAware> {

    @NotNull
    T getPayload();
}
