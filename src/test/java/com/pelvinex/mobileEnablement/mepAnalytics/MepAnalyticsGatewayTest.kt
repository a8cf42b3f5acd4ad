/*
 * Checks that initializing the analytics gateway and creating a client each throw, with the
 * exception types pinned.
 */
package com.pelvinex.mobileEnablement.mepAnalytics

import com.pelvinex.mobileEnablement.mepAnalytics.environment.SandboxEnvironment
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MepAnalyticsGatewayTest {
    @Test
    fun initAndClientsStopAtTheirHiddenStrings() {
        // ExceptionInInitializerError means a static initializer failed while init was running.
        assertThrows(ExceptionInInitializerError::class.java) {
            runBlocking {
                MepAnalyticsGateway.init(RuntimeEnvironment.getApplication(), HttpConfiguration(), MepAnalyticsConfiguration(SandboxEnvironment))
            }
        }
        // createInstance is checked separately and must fail with StringIndexOutOfBoundsException.
        assertThrows(StringIndexOutOfBoundsException::class.java) { MepAnalyticsGateway.createInstance("client") }
    }
}
