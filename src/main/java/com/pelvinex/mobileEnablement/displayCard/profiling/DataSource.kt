/*
 * Declares a source that yields a profiling result on demand and takes a profiling request as its
 * listener.
 */
package com.pelvinex.mobileEnablement.displayCard.profiling

import com.pelvinex.mobileEnablement.displayCard.profiling2.ProfilingRequest
import com.pelvinex.mobileEnablement.displayCard.profiling2.ProfilingResult

interface DataSource {
    suspend fun fetch(): ProfilingResult

    fun setListener(request: ProfilingRequest)
}
