package com.pelvinex.mobileEnablement.displayCard.summary

import org.json.JSONObject

/**
 * Data class containing request information after clients are grouped.
 *
 * @param eventIdList the IDs of the analytics events grouped under the client.
 * @param data the JSON data for the grouped client.
 */
data class AnalyticsRequestGroupByClient(
    val eventIdList: List<Long>,
    val data: JSONObject
)
