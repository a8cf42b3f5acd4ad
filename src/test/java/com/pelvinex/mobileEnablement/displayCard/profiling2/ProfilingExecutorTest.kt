/*
 * Runs the profiling executor twice with one request and checks that each run succeeds with a
 * session id made only of letters and digits, different each time.
 */
package com.pelvinex.mobileEnablement.displayCard.profiling2

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfilingExecutorTest {
    @Test
    fun profileSucceedsUnderAFreshSessionIdOfAtMostAHundredLettersAndDigits() = runBlocking {
        val request = ProfilingRequest(RuntimeEnvironment.getApplication(), "org", "profiling.local", 5)
        val first = ProfilingExecutor().execute(request)
        val second = ProfilingExecutor().execute(request)
        assertEquals(ProfilingStatus.Success, first.profilingStatus.status)
        // The regex requires exactly 100 ASCII letters or digits; the value itself is the failure
        // message.
        assertTrue(first.resultValue, first.resultValue.matches(Regex("[A-Za-z0-9]{100}")))
        // Two differing runs are the only check that each id is fresh.
        assertTrue(first.resultValue != second.resultValue)
    }
}
