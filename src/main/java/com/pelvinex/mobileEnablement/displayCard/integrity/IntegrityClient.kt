/*
 * A factory that exposes PlayIntegrityChecker only through the ResultHandler type, passing the
 * context, environment, HTTP settings, callback and coroutine dispatcher straight to its
 * constructor.
 */
package com.pelvinex.mobileEnablement.displayCard.integrity

import android.content.Context
import com.pelvinex.mobileEnablement.displayCard.integrity2.IntegrityCallback
import com.pelvinex.mobileEnablement.displayCard.integrity2.ResultHandler
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import kotlinx.coroutines.CoroutineDispatcher

/** Creates the Play Integrity check that reports to [callback]. */
internal object IntegrityClient {
    /**
     * Builds a new checker on every call; nothing is cached here, so callers keep the handler they
     * get.
     */
    fun create(
        context: Context,
        environment: EnvironmentConfiguration,
        httpConfig: HttpConfiguration,
        callback: IntegrityCallback,
        dispatcher: CoroutineDispatcher
    ): ResultHandler = PlayIntegrityChecker(context, environment, httpConfig, callback, dispatcher)
}
