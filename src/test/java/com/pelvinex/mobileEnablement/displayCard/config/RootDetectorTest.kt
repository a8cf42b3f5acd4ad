/*
 * Checks that running the root check on the Robolectric application yields a failed Result rather
 * than a rooted or not-rooted answer.
 */
package com.pelvinex.mobileEnablement.displayCard.config

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RootDetectorTest {
    @Test
    fun aRootCheckThatCannotRunIsAFailureNotAVerdict() = runBlocking {
        val result = RootDetector.checkDeviceRooted(RuntimeEnvironment.getApplication())
        assertTrue(result.isFailure)
    }
}
