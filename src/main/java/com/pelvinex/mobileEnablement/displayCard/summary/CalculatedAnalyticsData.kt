package com.pelvinex.mobileEnablement.displayCard.summary

import com.pelvinex.mobileEnablement.displayCard.entity.ClientEntity
import com.pelvinex.mobileEnablement.displayCard.entity.EventEntity

data class CalculatedAnalyticsData(
    val eventIDList: List<Long>,
    val eventEntityList: List<EventEntity>,
    val client: ClientEntity,
)
