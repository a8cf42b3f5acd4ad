/*
 * Checks how the launcher reports a failing job: a thrown IllegalStateException reaches the crash
 * hook, while an IOException does not.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.request

import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AsyncLauncherTest {
    private var crashes = 0
    private val job = object : CrashAware {
        override fun onSdkCrashed() { crashes++ }
    }

    /**
     * Waits up to five seconds for the block to end, then 200 ms more, because the latch is
     * released in the block's finally before the launcher handles the exception.
     */
    private fun launchAndWait(block: suspend () -> Unit) {
        val ran = CountDownLatch(1)
        AsyncLauncher.launch(job) { try { block() } finally { ran.countDown() } }
        ran.await(5, TimeUnit.SECONDS)
        Thread.sleep(200)
    }

    @Test
    fun aJobThatThrowsReachesItsListenerAsACrashButANetworkFailureDoesNot() {
        launchAndWait { throw IllegalStateException("broken") }
        launchAndWait { throw IOException("offline") }
        // Two failing jobs, one crash: only the IllegalStateException counts.
        assertEquals(1, crashes)
    }
}
