/*
 * Keeps one shared Context; provideContext must run before context is read.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import android.content.Context

internal object ApplicationContextProvider {
    /**
     * Reading this before provideContext throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    fun provideContext(context: Context) {
        this.context = context
    }
}
