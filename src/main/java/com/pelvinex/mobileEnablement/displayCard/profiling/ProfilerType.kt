package com.pelvinex.mobileEnablement.displayCard.profiling

/**
 * Supported profiling providers
 */
internal enum class ProfilerType {
    /**
     * This is the default type for ProfilerFactory.create.
     */
    THM
}
