package com.pelvinex.mobileEnablement.mepAnalytics.session

import com.pelvinex.mobileEnablement.module.inAppCore.SuspendTask as SessionToken
import com.pelvinex.mobileEnablement.module.inAppCore.TokenExpiryTask
import com.pelvinex.mobileFoundation.dataProvider.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class TokenRefreshTask(private val tokenLifetime: Long, private val session: SessionToken) {


    suspend fun execute(scope: CoroutineScope) {
        //Start the expiry task in the given scope
        scope.launch(block = TokenExpiryTask(tokenLifetime / 1000, session))
        Logger.log("mepAnalytics Starting refresh token expiry for ${tokenLifetime * 9L / 10} milliseconds at ${System.currentTimeMillis()}")

        //Wait for 90% of the token lifetime
        delay(tokenLifetime * 9L / 10)

        //Refresh the token before it expires
        Logger.log("mepAnalytics Proactive Token Refresh at ${System.currentTimeMillis()}")
        session.runPendingSetup()
    }
}
