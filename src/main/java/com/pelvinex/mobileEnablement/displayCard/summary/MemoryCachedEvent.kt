/*
 * Keeps an event's data map together with its EventType in memory.
 */
package com.pelvinex.mobileEnablement.displayCard.summary

import com.pelvinex.mobileEnablement.mepAnalytics.EventType

data class MemoryCachedEvent(
    val eventData: Map<String, Any>,
    val eventType: EventType,
)
