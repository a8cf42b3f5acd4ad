/*
 * Keeps the latest callback and flow name and registers this instance's single crash handler with
 * UncaughtHandler; when it fires, the subclass's handleException receives whatever values were
 * stored last.
 */
package com.pelvinex.mobileEnablement.module.inAppCore.exceptionhandle.helper

import com.pelvinex.mobileEnablement.displayCard.filter.UncaughtHandler

abstract class VDEUncaughtExceptionHandler<T> {

    private var callbackImpl: T? = null
    private var currentFlow: String? = null

    /**
     * Calling again overwrites both values.
     */
    open fun registerCrashHandler(impl: T, curFlow: String) {
        currentFlow = curFlow
        callbackImpl = impl
        UncaughtHandler.register(handler = crashHandler, key = getKey())
    }

    protected abstract fun getKey(): String
    protected abstract fun handleException(impl: T?, curFlow: String?, t: Thread, e: Throwable)

    private val crashHandler = Thread.UncaughtExceptionHandler { t, e ->
        handleException(callbackImpl, currentFlow, t, e)
    }
}
