/*
 * Turns a ComparisonCallback reply into a Result that resumes a suspended coroutine.
 */
package com.pelvinex.mobileEnablement.displayCard.config

import com.pelvinex.mobileEnablement.displayCard.callback.ComparisonCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class RootCheckCallback(private val continuation: Continuation<Result<Boolean>>) :
    ComparisonCallback {

    override fun onCompared(i: Int, i2: Int) {
        // Unequal values give true; a second call would resume the continuation twice and throw.
        continuation.resume(Result.success(i != i2))
    }
}
