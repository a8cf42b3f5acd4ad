/*
 * In-memory event buffer for the whole process: addEvent wraps the data and type in a
 * MemoryCachedEvent and appends it, and clearEvents empties the list.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.storages

import com.pelvinex.mobileEnablement.displayCard.summary.MemoryCachedEvent
import com.pelvinex.mobileEnablement.mepAnalytics.EventType

object AnalyticsMemoryStorageManager {

  /**
   * Returns the backing list itself, not a copy, so readers see later adds and clears.
   */
  val events: List<MemoryCachedEvent>
    get() = backingEvents

  private val backingEvents = ArrayList<MemoryCachedEvent>()

  fun addEvent(eventData: Map<String, Any>, eventType: EventType) {
    backingEvents.add(
        MemoryCachedEvent(
            eventData = eventData,
            eventType = eventType,
        ),
    )
  }

  fun clearEvents() {
    backingEvents.clear()
  }
}
