/*
 * Passes messages to OkHttp's default HttpLoggingInterceptor logger, but only while loggingEnabled
 * is true; it starts false, so messages are dropped until it is set.
 */
package com.pelvinex.mobileFoundation.dataProvider

import okhttp3.logging.HttpLoggingInterceptor

object Logger {

    private val logger: HttpLoggingInterceptor.Logger =
        HttpLoggingInterceptor.Logger.DEFAULT
    internal var loggingEnabled: Boolean = false

    fun log(message: String) {
        if (loggingEnabled) logWithDefaultLogger(message)
    }

    private fun logWithDefaultLogger(message: String) {
        logger.log(message)
    }
}
