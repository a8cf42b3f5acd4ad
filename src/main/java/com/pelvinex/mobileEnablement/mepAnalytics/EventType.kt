package com.pelvinex.mobileEnablement.mepAnalytics

/** Kinds of event the analytics engine stores and posts, each with its own storage. */
enum class EventType {
    ANALYTICS, CRASHLYTICS
}
