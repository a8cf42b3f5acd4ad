/*
 * Pairs an error type and correlation ID with an optional network error; only code in this module
 * can construct it.
 */
package com.pelvinex.mobileEnablement.inAppCore

import com.pelvinex.mobileFoundation.dataProvider.NetworkError

public data class VICError internal constructor(
    public val errorType: VICErrorType,
    public val correlationId: String,
    public val networkError: NetworkError?
)
