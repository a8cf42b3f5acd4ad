package com.pelvinex.meplocale

import com.pelvinex.meplocale.impl.MepLocaleManagerImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MepLocaleManagerTest {
    @Test
    fun sdkLocaleIsKeptPerSdkAndFallsBackToEnglish() {
        val manager = MepLocaleManagerImpl()
        manager.setLocaleForSdk("displayCard", Locale.FRENCH)
        assertEquals(Locale.FRENCH, manager.getLocaleForSdk("displayCard"))
        assertEquals(Locale.ENGLISH, manager.getLocaleForSdk("pushProvisioning"))
    }
}
