package com.pelvinex.mobileEnablement.displayCard.profiling2

import android.content.Context

/**
 * ProfilingRequest
 *
 * Data model to encapsulate parameters required to initiate a profiling session.
 */
data class ProfilingRequest(
    val context: Context,
    val sessionId: String,
    val cardId: String,
    val timeout: Int?
)
