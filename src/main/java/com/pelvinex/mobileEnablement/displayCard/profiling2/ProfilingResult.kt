package com.pelvinex.mobileEnablement.displayCard.profiling2

/**
 * ProfilingResult
 *
 * Data model to encapsulate the outcome of a profiling operation.
 * It includes the profiling value and the detailed status of the operation.
 */
data class ProfilingResult(
    val resultValue: String,
    val profilingStatus: StatusDetail
)
