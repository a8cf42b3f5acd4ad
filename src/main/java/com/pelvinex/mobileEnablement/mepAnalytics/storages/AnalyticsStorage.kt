package com.pelvinex.mobileEnablement.mepAnalytics.storages

import com.pelvinex.mobileEnablement.displayCard.summary.AnalyticsRequestGroupByClient
import com.pelvinex.mobileEnablement.mepAnalytics.database.EventStatus

/** Where the analytics engine keeps the events of one event type until they are posted. */
interface AnalyticsStorage {
    /** The id kept for this installation. */
    fun getOrCreateId(): String

    /** True when no event is stored. */
    fun isEnabled(): Boolean

    /** Stores the client an event belongs to, once per distinct client, and returns its row id. */
    suspend fun insertEvent(data: Map<String, Any>): Long

    /** Marks the next page of ready events as sending and returns them grouped by client, or null. */
    suspend fun buildBatches(): AnalyticsRequestGroupByClient?

    /** Stores an event, ready to send, under the client row [timestamp]. */
    suspend fun saveBatch(data: Map<String, Any>, timestamp: Long)

    suspend fun removeByIds(ids: List<Long>)

    suspend fun updateStatus(ids: List<Long>, status: EventStatus)

    /** Deletes the events older than the configured expiry. */
    suspend fun deleteExpired()

    /** Deletes the clients that have no event left. */
    suspend fun flushPending()

    /** Reads whether any event is stored. */
    suspend fun hasPending()
}
