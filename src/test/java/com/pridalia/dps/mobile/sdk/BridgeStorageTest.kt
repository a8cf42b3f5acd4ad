/*
 * Checks that StorageHelper returns a stored string value and that InputValidator applies its name
 * rule at the edges.
 */
package com.pridalia.dps.mobile.sdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BridgeStorageTest {
    @Test
    fun storedValuesComeBackUnderTheirKeyAndAnUnknownKeyReadsEmpty() {
        val context = RuntimeEnvironment.getApplication()
        StorageHelper.putStoredValue("threshold", "42", context)
        assertEquals("42", StorageHelper.getStoredValue(context, "threshold"))
        // An unknown key reads as an empty string rather than null.
        assertEquals("", StorageHelper.getStoredValue(context, "never stored"))
    }

    @Test
    fun contactNamesAreTwoToThirtyCharactersAndNotBlank() {
        // Two characters is the shortest accepted name; one character fails, two spaces fail as
        // blank, and 31 characters fail for length.
        assertTrue(InputValidator.isValidName("Al"))
        assertFalse(InputValidator.isValidName("A"))
        assertFalse(InputValidator.isValidName("  "))
        assertFalse(InputValidator.isValidName("x".repeat(31)))
    }
}
