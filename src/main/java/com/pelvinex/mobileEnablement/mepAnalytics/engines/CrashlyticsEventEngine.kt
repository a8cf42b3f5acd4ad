package com.pelvinex.mobileEnablement.mepAnalytics.engines

/** Turns a crash event into the map its storage keeps, as the analytics events are: sanitized. */
class CrashlyticsEventEngine : PayloadTransformer by PayloadMapper()
