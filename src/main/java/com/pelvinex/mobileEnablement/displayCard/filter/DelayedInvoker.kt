package com.pelvinex.mobileEnablement.displayCard.filter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class DelayedInvoker(private val action: () -> Unit) {

    // Takes the launching scope so it can serve as a launch block
    suspend fun runDelayed(scope: CoroutineScope) {
        delay(1_000)
        action()
    }
}
