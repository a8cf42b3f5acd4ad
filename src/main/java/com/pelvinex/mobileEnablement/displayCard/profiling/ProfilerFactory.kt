/*
 * Builds the DataSource for a profiler type; THM, the default and only type, yields a
 * DeviceProfiler.
 */
package com.pelvinex.mobileEnablement.displayCard.profiling

internal class ProfilerFactory {
    internal companion object {
        fun create(type: ProfilerType = ProfilerType.THM): DataSource {
            return when(type) {
                ProfilerType.THM -> DeviceProfiler()
            }
        }
    }
}
