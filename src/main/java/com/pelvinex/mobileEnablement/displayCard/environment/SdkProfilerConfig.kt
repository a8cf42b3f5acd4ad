package com.pelvinex.mobileEnablement.displayCard.environment

/** Device-profiling settings of an environment: the profiling org id, the fingerprint server and the network time-out. */
internal data class SdkProfilerConfig(
    val profileId: String,
    val serverUrl: String,
    val networkTimeOut: Int?
)
