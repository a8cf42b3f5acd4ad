/*
 * Runs the proactive refresh with a 600 second lifetime on virtual time and records when its
 * refresh and expire hooks fire.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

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
class ProactiveTokenRefreshTest {
    @Test
    fun tokenIsRefreshedAfterTheFixedDelayAndTheSessionEndsWhenItsLifetimeIsOver() = runTest {
        val calls = mutableListOf<String>()
        val scope: TestScope = this
        val tokens = object : SuspendTask {
            override suspend fun runPendingSetup() {
                calls += "refresh at ${scope.currentTime}"
            }

            override suspend fun logEmpty() {
                calls += "expire at ${scope.currentTime}"
            }
        }
        // 600 is read as seconds: expiry lands at 600 000 ms and the refresh at 440 000 ms, which
        // is 160 000 ms before the end.
        ProactiveTokenRefresh(tokens, 600).invoke(this)
        advanceUntilIdle()
        // Order matters: the refresh must be recorded before the expiry.
        assertEquals(listOf("refresh at 440000", "expire at 600000"), calls)
    }
}
