package com.pelvinex.mobileFoundation.dataProvider

import com.pelvinex.mobileEnablement.displayCard.payload.RequestFactory

/**
 * How DataProviderFactory builds the HTTP client of a data provider: one provider is kept per
 * configuration. An offline interceptor answers requests without reaching a server.
 */
data class HttpConfiguration(
    val connectTimeoutInSec: Long = 30,
    val readTimeoutInSec: Long = 30,
    val writeTimeoutInSec: Long = 30,
    val enableHttpLogging: Boolean = false,
    val isSSL: Boolean = true,
    val respectSslWarning: Boolean = false,
    val cacheDir: String? = null,
    val cachePath: String? = null,
    val cacheMaxSize: Long? = null,
    val offlineInterceptor: RequestFactory? = null,
    val responseInterceptor: ResponseInterceptor? = null,
    /** Turns the body of a failed response into the error object of NetworkError.CustomError. */
    val customErrorTransformer: ((String) -> Any?)? = null
)
