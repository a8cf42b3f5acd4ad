/*
 * Persistent analytics storage that passes DefaultAnalyticsStorage the context, the configuration
 * and the database returned by MepAnalyticsDatabase.getDatabase(context).
 */
package com.pelvinex.mobileEnablement.mepAnalytics.storages

import android.content.Context
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsConfiguration
import com.pelvinex.mobileEnablement.mepAnalytics.database.MepAnalyticsDatabase

class AnalyticsDatabaseStorage(
    context: Context,
    configuration: MepAnalyticsConfiguration,
) : DefaultAnalyticsStorage(
    context = context,
    database = MepAnalyticsDatabase.getDatabase(context),
    config = configuration
)
