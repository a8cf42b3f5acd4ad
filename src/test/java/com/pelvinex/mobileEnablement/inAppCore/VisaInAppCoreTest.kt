/*
 * Drives the SDK start as a host calls it. configure registers the config, the manager's state
 * flow is awaited until a card is selected, and creating and initializing a core interface is
 * expected to throw. A second test shows that an empty app id cancels the start. The listener only
 * prints what it receives, so the tests pass or fail on assertions and thrown exceptions, not on
 * callbacks.
 */
package com.pelvinex.mobileEnablement.inAppCore

import com.pelvinex.mobileEnablement.module.inAppCore.InAppState
import com.pelvinex.mobileEnablement.module.inAppCore.VisaInAppManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The SDK's start as a host calls it; also the README's example, printing what the listener receives. */
@RunWith(RobolectricTestRunner::class)
class VisaInAppCoreTest {
    /**
     * Prints each callback; no assertion reads what it prints.
     */
    private val listener = object : VisaInAppCoreListener {
        override fun initializationSuccess(coreInterface: VisaInAppCoreInterface, response: VICInitResponse) =
            println("initializationSuccess: $response")

        override fun initializationFailure(coreInterface: VisaInAppCoreInterface, error: VICError) =
            println("initializationFailure: $error")
    }

    @Test
    fun configureRegistersTheConfigAndTheStartStopsAtItsHiddenStrings() {
        val app = RuntimeEnvironment.getApplication()
        VisaInAppCore.configure(app, VisaInAppConfig(VisaInAppEnvironment.Sandbox, "app-1"))

        // The factory exposes the config that configure just stored, so this read must come after
        // configure.
        val config = VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface
        assertEquals("Sandbox", config.environment)
        assertSame(app, config.applicationContext)
        // Waits up to ten seconds for the first CardSelected state; on timeout withTimeout throws
        // and the test fails.
        val state = runBlocking { withTimeout(10_000) { VisaInAppManager.state.first { it is InAppState.CardSelected } } }
        val stop = (state as InAppState.CardSelected).card.toString()
        println("start-up work: $stop")
        // The selected card's text must contain the phrase hidden class; the text doubles as the
        // failure message.
        assertTrue(stop, stop.contains("hidden class"))

        // initialize is expected to throw ArrayIndexOutOfBoundsException out of runBlocking, so no
        // listener callback is awaited.
        val error = assertThrows(ArrayIndexOutOfBoundsException::class.java) {
            runBlocking { VisaInAppCoreInterfaceFactory.createCoreInterface(listener).initialize() }
        }
        println("createCoreInterface: $error")
    }

    @Test
    fun withoutAnAppIdTheStartIsCancelled() {
        VisaInAppCore.configure(RuntimeEnvironment.getApplication(), VisaInAppConfig(VisaInAppEnvironment.Sandbox, ""))
        // The first value the flow holds after configuring with an empty app id must already be
        // Cancelled.
        assertSame(InAppState.Cancelled, runBlocking { VisaInAppManager.state.first() })
    }
}
