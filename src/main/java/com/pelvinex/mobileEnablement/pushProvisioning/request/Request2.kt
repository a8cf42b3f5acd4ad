package com.pelvinex.mobileEnablement.pushProvisioning.request

interface Request2<T : CrashAware> {
    val payload: T
}
