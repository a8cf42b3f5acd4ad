package com.pelvinex.mobileEnablement.displayCard.summary

/**
 * The details of an event.
 */
class EventDetails(
    val key: String,
    val label: String,
    val detail: String?,
    val note: String?,
)
