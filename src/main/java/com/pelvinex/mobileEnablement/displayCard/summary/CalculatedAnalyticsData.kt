/*
 * Pairs a client entity with its event entities and the event IDs collected for it.
 */
package com.pelvinex.mobileEnablement.displayCard.summary

import com.pelvinex.mobileEnablement.displayCard.entity.ClientEntity
import com.pelvinex.mobileEnablement.displayCard.entity.EventEntity

data class CalculatedAnalyticsData(
    val eventIds: MutableList<Long>,
    val data: MutableList<EventEntity>,
    val client: ClientEntity,
)
