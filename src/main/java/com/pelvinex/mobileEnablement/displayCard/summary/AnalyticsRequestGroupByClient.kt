package com.pelvinex.mobileEnablement.displayCard.summary

import org.json.JSONObject

/**
 * Data class containing request information after clients are grouped.
 *
 * @param eventIds the IDs of the analytics events grouped under the client.
 * @param payload the JSON data for the grouped client.
 */
data class AnalyticsRequestGroupByClient(
    val eventIds: MutableList<Long>,
    val payload: JSONObject
)
