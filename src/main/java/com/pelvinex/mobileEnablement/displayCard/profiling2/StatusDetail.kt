/*
 * Pairs a ProfilingStatus with an optional message, and both fields stay mutable after
 * construction.
 */
package com.pelvinex.mobileEnablement.displayCard.profiling2

data class StatusDetail(var status: ProfilingStatus, var message: String? = null)
