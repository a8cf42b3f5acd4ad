/*
 * Reads through to the shared manager on every access, so it always reflects the manager's latest
 * state and keeps no cached values of its own.
 */
package com.pelvinex.meplocale.impl

import com.pelvinex.meplocale.MepLocaleProvider
import com.pelvinex.meplocale.model.SupportedLocale
import java.util.Locale

class MepLocaleProviderImpl : MepLocaleProvider {
    override val locale: Locale
        get() = mepLocaleManager.locale
    override fun getLocaleForSdk(name: String) : Locale {
        return mepLocaleManager.getLocaleForSdk(name)
    }

    override val supportedLocalesForSdk: List<SupportedLocale>
        get() = mepLocaleManager.supportedLocales
}
