package com.pelvinex.mobileEnablement.pushProvisioning.request;

/**
 * Used internally to associate a {@link CrashAware} object with its matching
 * {@link Request}.
 *
 * @param <C>
 *         {@link CrashAware} type.
 * @param <T>
 *         {@link Request} type.
 */
public interface RequestBinding<C extends CrashAware, T extends Request<C>> {
}
