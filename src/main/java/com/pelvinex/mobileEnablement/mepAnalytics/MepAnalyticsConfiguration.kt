package com.pelvinex.mobileEnablement.mepAnalytics

import com.pelvinex.mobileEnablement.mepAnalytics.environment.Environment
import com.pelvinex.mobileEnablement.mepAnalytics.environment.QAEnvironment

class MepAnalyticsConfiguration(
   // SDK environment, default is QA
   val environment: Environment = QAEnvironment,
   // Analytics events expired limit in hours, default is 48
   val expiryTimeInHours: Int  = 48,
   // Timer interval in seconds, default is 10
   val timerIntervalInSecond: Long = 10
)
