package com.pelvinex.mobileEnablement.pushProvisioning.request;

import org.jetbrains.annotations.NotNull;

/**
 * Used to submit {@link Request} objects to be processed further.
 */
public interface RequestSubmitter {

    /**
     * Used to process requests further.
     *
     * @param request
     *         Request object to process.
     */
    <T extends CrashAware> void submit(@NotNull Request<T> request);
}
