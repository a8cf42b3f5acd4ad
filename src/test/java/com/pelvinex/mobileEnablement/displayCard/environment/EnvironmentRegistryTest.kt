/*
 * Checks that the registry maps host environment names to the analytics environment objects
 * regardless of case.
 */
package com.pelvinex.mobileEnablement.displayCard.environment

import com.pelvinex.mobileEnablement.inAppCore.VisaInAppEnvironment
import com.pelvinex.mobileEnablement.mepAnalytics.environment.ProductionEnvironment
import com.pelvinex.mobileEnablement.mepAnalytics.environment.SandboxEnvironment
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnvironmentRegistryTest {
    @Test
    fun hostEnvironmentNamesResolveIgnoringCase() {
        // Upper-case PRODUCTION must resolve to the very same ProductionEnvironment object,
        // checked by identity.
        assertSame(ProductionEnvironment, EnvironmentRegistry.resolveEnvironment("PRODUCTION"))
        // The enum constant's own name is the input, so a renamed constant must stay resolvable.
        assertSame(SandboxEnvironment, EnvironmentRegistry.resolveEnvironment(VisaInAppEnvironment.Sandbox.name))
    }
}
