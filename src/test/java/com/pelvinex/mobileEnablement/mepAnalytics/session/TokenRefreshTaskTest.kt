/*
 * Runs the session token refresh task on a virtual-time test scope and records when it calls the
 * refresh hook and the expire hook.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.session

import com.pelvinex.mobileEnablement.module.inAppCore.SuspendTask
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class TokenRefreshTaskTest {
    @Test
    fun theSessionTokenIsRefreshedAtNineTenthsOfItsLifetimeAndExpiresAtItsEnd() = runTest {
        val calls = mutableListOf<String>()
        val scope: TestScope = this
        val token = object : SuspendTask {
            override suspend fun runPendingSetup() {
                // currentTime is the scope's virtual clock, so the recorded times are exact
                // milliseconds.
                calls += "refresh at ${scope.currentTime}"
            }

            override suspend fun logEmpty() {
                calls += "expire at ${scope.currentTime}"
            }
        }
        // A 60 000 ms lifetime puts the refresh at nine tenths, 0.9 × 60 000 = 54 000 ms, and the
        // expiry at 60 000 ms.
        TokenRefreshTask(60_000, token).execute(this)
        // advanceUntilIdle moves virtual time forward until both delays have run, without real
        // waiting.
        advanceUntilIdle()
        assertEquals(listOf("refresh at 54000", "expire at 60000"), calls)
    }
}
