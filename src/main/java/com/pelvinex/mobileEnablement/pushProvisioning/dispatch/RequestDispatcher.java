package com.pelvinex.mobileEnablement.pushProvisioning.dispatch;

import com.pelvinex.mobileEnablement.pushProvisioning.request.CrashAware;
import com.pelvinex.mobileEnablement.pushProvisioning.request.Request;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Processes {@link Request} objects further.
 */
public interface RequestDispatcher {

    /**
     * Processes the given request further to fulfill the work it describes.
     *
     * @param request
     *         The request to process.
     * @param continuation
     *         Coroutine continuation
     *
     * @return {@link Unit}, or the coroutine suspension marker
     */
    @Nullable
    <T extends CrashAware> Object dispatch(@NotNull Request<T> request,
                                           @NotNull Continuation<? super Unit> continuation);
}
