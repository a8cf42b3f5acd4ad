package com.pelvinex.mobileEnablement.mepAnalytics.storages

import android.content.Context
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsConfiguration
import com.pelvinex.mobileEnablement.mepAnalytics.database.MepCrashlyticsDatabase

class CrashlyticsDatabaseStorage(
    context: Context,
    configuration: MepAnalyticsConfiguration
) : DefaultAnalyticsStorage(
    context = context,
    analyticsDatabase = MepCrashlyticsDatabase.getDatabase(context),
    configuration = configuration,
)
