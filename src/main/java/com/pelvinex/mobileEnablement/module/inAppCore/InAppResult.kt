/*
 * Models a call outcome: a single Success object, or a Failure optionally carrying a NetworkError.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import com.pelvinex.mobileFoundation.dataProvider.NetworkError

sealed class InAppResult {
    object Success : InAppResult()
    class Failure(val error: NetworkError? = null) : InAppResult()
}
