/*
 * Caches one DataProvider per HttpConfiguration, choosing an HTTP client variant from the
 * configuration and wrapping it in a NetworkCall with its response interceptor and error
 * transformer.
 */
package com.pelvinex.mobileFoundation.dataProvider

import com.pelvinex.mobileEnablement.displayCard.network.HttpClientFactory
import com.pelvinex.mobileEnablement.displayCard.network.NetworkCall

object DataProviderFactory {
  private val dataProviderCache = mutableMapOf<HttpConfiguration, DataProvider>()

  // One provider is built per configuration and reused afterwards
  fun getDataProvider(config: HttpConfiguration): DataProvider = dataProviderCache.getOrPut(config) {
    // An offline interceptor takes precedence over respectSslWarning; with neither set,
    // buildClient is used.
    val httpClient = when {
      config.offlineInterceptor != null -> HttpClientFactory.createOfflineClient(config)
      config.respectSslWarning -> HttpClientFactory.createClient(config)
      else -> HttpClientFactory.buildClient(config)
    }
    NetworkCall(
      httpClient,
      config.responseInterceptor,
      config.customErrorTransformer
    )
  }
}
