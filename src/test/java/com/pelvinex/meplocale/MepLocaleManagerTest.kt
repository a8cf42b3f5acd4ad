/*
 * Checks three locale rules under Robolectric. A manager keeps one locale per SDK name and answers
 * English for a name never set. The final-locale lookup prefers an exact match, then the same
 * language, then a default. The context extension builds its configuration from the shared
 * manager's locale.
 */
package com.pelvinex.meplocale

import com.pelvinex.meplocale.impl.MepLocaleManagerImpl
import com.pelvinex.meplocale.impl.mepLocaleManager
import com.pelvinex.meplocale.model.SupportedLocale
import com.pelvinex.meplocale.util.LocaleUtils
import com.pelvinex.meplocale.util.LocaleUtils.localeContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MepLocaleManagerTest {
    @Test
    fun sdkLocaleIsKeptPerSdkAndFallsBackToEnglish() {
        val manager = MepLocaleManagerImpl()
        manager.setLocaleForSdk("displayCard", Locale.FRENCH)
        assertEquals(Locale.FRENCH, manager.getLocaleForSdk("displayCard"))
        // pushProvisioning was never set on this manager, so the English fallback comes back.
        assertEquals(Locale.ENGLISH, manager.getLocaleForSdk("pushProvisioning"))
    }

    @Test
    fun finalLocaleIsTheExactMatchElseTheSameLanguageElseTheDefault() {
        val supported = listOf(SupportedLocale("en_US", "x"), SupportedLocale("fr_CA", ""), SupportedLocale("de_DE", "x"))
        // fr-CA matches the fr_CA entry exactly.
        assertEquals(Locale("fr", "CA"), LocaleUtils.getFinalLocale(supported, "fr-CA"))
        // de-AT has no exact entry, so the entry with the same language, de_DE, wins.
        assertEquals(Locale("de", "DE"), LocaleUtils.getFinalLocale(supported, "de-AT"))
        // ja-JP matches nothing by country or language, and the expected default is fr_CA.
        assertEquals(Locale("fr", "CA"), LocaleUtils.getFinalLocale(supported, "ja-JP"))
    }

    @Test
    fun localeContextUsesTheManagersLocale() {
        // mepLocaleManager is shared state, so this assignment carries into any later test in the
        // same process that reads it.
        mepLocaleManager.locale = Locale.GERMANY
        val context = RuntimeEnvironment.getApplication().localeContext()
        assertEquals(Locale.GERMANY, context.resources.configuration.locales[0])
    }
}
