/*
 * Writes a string, an int and a boolean into the non-secure storage named settings and expects
 * each back through its typed getter.
 */
package com.pelvinex.mobileFoundation.storage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageProviderTest {
    @Test
    fun storedValuesComeBackByTypeAndARemovedKeyIsGone() {
        val storage = StorageProvider.getNonSecureStorage(RuntimeEnvironment.getApplication(), "settings")
        storage.put("name", "value")
        storage.put("count", 3)
        storage.put("on", true)
        assertEquals("value", storage.getString("name"))
        assertEquals(3, storage.getInt("count"))
        assertEquals(true, storage.getBoolean("on"))
        storage.remove("name")
        // A removed key reads as null, not as an empty string.
        assertNull(storage.getString("name"))
    }
}
