/*
 * Supplies the one entry point that builds an Observer: create passes the environment and HTTP
 * settings into a NonceFetcher and hands it the callback to act as its nonce store.
 */
package com.pelvinex.mobileEnablement.displayCard.factory

import com.pelvinex.mobileEnablement.displayCard.request2.Observer
import com.pelvinex.mobileEnablement.displayCard.request2.RequestCallback
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

object CardDisplayFactory {
    fun create(environmentConfiguration: EnvironmentConfiguration, httpConfig: HttpConfiguration, callback: RequestCallback): Observer {
        return NonceFetcher(environmentConfiguration, httpConfiguration = httpConfig, nonceStore = callback)
    }
}
