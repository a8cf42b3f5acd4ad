/*
 * Keeps one shared pair of environment and HTTP configurations and builds a new service of the
 * requested type from them on each createService call. setConfigurations must run first, because
 * reading either lateinit property before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package com.pelvinex.mobileEnablement.displayCardService.cardDetails

import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

/**
 * Factory for creating services.
 */

object ServiceFactory {
  
  lateinit var environmentConfig: EnvironmentConfiguration
    private set
  lateinit var httpConfig: HttpConfiguration
    private set

  fun createService(serviceType: ServiceType): BaseService {
    return when (serviceType) {
      ServiceType.GET_CARD_DETAILS ->
        CardDetailsService(environmentConfig, httpConfig)
      ServiceType.GET_USER_PROFILE ->
        UserProfileService(environmentConfig, httpConfig)
    }
  }

  internal fun setConfigurations(
    environmentConfig: EnvironmentConfiguration,
    httpConfig: HttpConfiguration
  ) {
    // The qualified names are needed because the parameters shadow the properties of the same
    // name.
    ServiceFactory.environmentConfig = environmentConfig
    ServiceFactory.httpConfig = httpConfig
  }
}
