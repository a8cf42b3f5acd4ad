package com.pelvinex.mobileEnablement.module.inAppCore

import com.pelvinex.mobileFoundation.dataProvider.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Waits for the token lifetime to pass, then lets the token manager expire the token.
class TokenExpiryTask(private val expirySeconds: Long, private val tokenManager: SuspendTask) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) = runExpiry(coroutineScope)

    suspend fun runExpiry(coroutineScope: CoroutineScope){
        Logger.log("Starting token expiry for ${expirySeconds * 1000L} milliseconds at ${System.currentTimeMillis()}")
        delay(expirySeconds * 1000L)
        Logger.log("Token expired at ${System.currentTimeMillis()}")
        tokenManager.logEmpty()
    }
}
