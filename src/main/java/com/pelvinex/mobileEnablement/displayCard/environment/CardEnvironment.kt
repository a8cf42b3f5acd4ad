package com.pelvinex.mobileEnablement.displayCard.environment

/**
 * Holds each environment's device-profiling settings, which are hidden strings this code base does not
 * hold. Only the member its caller uses is here so that it compiles; nothing is decoded, so it has no
 * settings to give.
 */
internal object CardEnvironment {
    object Decoder {
        fun getStringForLevel(level: String): SdkProfilerConfig =
            throw IllegalStateException("no device-profiling settings for $level in this code base")
    }
}
