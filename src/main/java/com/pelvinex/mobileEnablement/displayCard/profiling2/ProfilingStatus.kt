/*
 * Lists the three outcomes a profiling operation can report, carried inside StatusDetail.
 */
package com.pelvinex.mobileEnablement.displayCard.profiling2

enum class ProfilingStatus {
    Success,
    Timeout,
    Failure
}
