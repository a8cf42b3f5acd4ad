package com.pelvinex.mobileEnablement.displayCard.profiling2

import com.pelvinex.mobileEnablement.displayCard.profiling.ProfilerFactory

class ProfilingExecutor {
    /**
     * Hands the request to a newly created profiler and returns its result.
     */
    suspend fun execute(request: ProfilingRequest): ProfilingResult = with(request) {
        val fetcher = ProfilerFactory.create()
        fetcher.setListener(request)
        fetcher.fetch()
    }
}
