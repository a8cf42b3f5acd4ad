package com.pelvinex.mobileEnablement.dms.model

/** The device-profiling source whose session id a [Ueba] carries. */
enum class UebaSource {
    THREAT_METRIX
}
