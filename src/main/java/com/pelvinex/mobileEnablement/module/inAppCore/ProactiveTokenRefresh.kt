/*
 * Works as a suspend function over a coroutine scope: it starts a TokenExpiryTask alongside, then
 * waits out a fixed interval before asking the repository to run its pending setup.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import com.pelvinex.mobileFoundation.dataProvider.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Starts the expiry watcher in the given scope, then refreshes the token after a fixed delay.
internal class ProactiveTokenRefresh(private val repository : SuspendTask, private val expiryWindow : Long) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope : CoroutineScope) {
        val tokenExpiryManager = TokenExpiryTask(expiryWindow, repository)
        // The child coroutine gets its own scope as `this`, so the expiry watcher runs at the same
        // time as this method's delay.
        scope.launch {
            tokenExpiryManager.runExpiry(this)
        }
        Logger.log("Starting refresh token expiry for ${MILLISECOND_EXPIRY_THRESHOLD} milliseconds at ${System.currentTimeMillis()}")
        // The caller stays suspended for the whole 440000 ms, which is 7 minutes 20 seconds,
        // whatever expiryWindow is.
        delay(MILLISECOND_EXPIRY_THRESHOLD)
        Logger.log("Proactive Token Refresh at ${System.currentTimeMillis()}")
        repository.runPendingSetup()
    }

    private companion object {
        /**
         * Used only for this delay and its log line; expiryWindow goes to the watcher instead.
         */
        const val MILLISECOND_EXPIRY_THRESHOLD = 440000L
    }
}
