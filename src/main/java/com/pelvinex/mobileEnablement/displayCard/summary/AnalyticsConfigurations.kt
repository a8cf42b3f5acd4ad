/*
 * Groups the environment, HTTP and analytics configuration objects, each exposed as a read-only
 * property.
 */
package com.pelvinex.mobileEnablement.displayCard.summary

import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsConfiguration
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

class AnalyticsConfigurations(
    val environmentConfig: EnvironmentConfiguration,
    val httpConfig: HttpConfiguration,
    val analyticsConfig: MepAnalyticsConfiguration
)
