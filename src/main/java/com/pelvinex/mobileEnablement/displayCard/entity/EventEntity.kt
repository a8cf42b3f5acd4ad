package com.pelvinex.mobileEnablement.displayCard.entity

/**
 * Record of an event's id, payload, creation time, size and owning client entity id; only status
 * can change after construction.
 */
data class EventEntity(
        val id: Long,
        val data: String,
        var status: String,
        val createdTime: Long,
        val size: Int,
        val clientEntityId: Long
)
