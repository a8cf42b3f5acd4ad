/*
 * Holds a CrashAware payload, which RequestSubmitterImpl.submit hands to AsyncLauncher.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.request

interface Request<T : CrashAware> {
    val payload: T
}
