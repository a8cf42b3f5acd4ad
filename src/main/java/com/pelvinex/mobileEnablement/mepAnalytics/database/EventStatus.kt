package com.pelvinex.mobileEnablement.mepAnalytics.database

/** Where a stored event stands: ready to send, or being sent. Stored by name. */
enum class EventStatus {
    READY, SENDING
}
