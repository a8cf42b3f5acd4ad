package com.pelvinex.mobileEnablement.pushProvisioning.request;

/**
 * Used internally to associate a {@link CrashAware} object with its matching
 * {@link Request2}.
 *
 * @param <C>
 *         {@link CrashAware} type.
 * @param <T>
 *         {@link Request2} type.
 */
public interface RequestBinding<C extends CrashAware, T extends Request2<C>> {
}
