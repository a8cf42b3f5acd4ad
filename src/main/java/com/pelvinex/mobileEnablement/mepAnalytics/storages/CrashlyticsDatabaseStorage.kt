/*
 * Built the same way as AnalyticsDatabaseStorage but with the database from
 * MepCrashlyticsDatabase.getDatabase(context), so it keeps a separate store under
 * DefaultAnalyticsStorage's shared behaviour.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.storages

import android.content.Context
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsConfiguration
import com.pelvinex.mobileEnablement.mepAnalytics.database.MepCrashlyticsDatabase

class CrashlyticsDatabaseStorage(
    context: Context,
    configuration: MepAnalyticsConfiguration
) : DefaultAnalyticsStorage(
    context = context,
    database = MepCrashlyticsDatabase.getDatabase(context),
    config = configuration,
)
