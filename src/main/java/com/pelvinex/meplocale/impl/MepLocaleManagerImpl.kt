/*
 * Holds locale state in memory only: one current locale, a map of locales keyed by name, and a
 * supported-locale list, with nothing persisted.
 */
package com.pelvinex.meplocale.impl

import com.pelvinex.meplocale.MepLocaleManager
import com.pelvinex.meplocale.model.SupportedLocale
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class MepLocaleManagerImpl: MepLocaleManager {
    private val locales = HashMap<String, Locale>()

    /**
     * Starts as English until a caller assigns locale.
     */
    private var localeInternal: Locale = Locale.ENGLISH
    private var supportedLocalesInternal: List<SupportedLocale> = ArrayList()
    override fun setLocaleForSdk(name: String, locale: Locale) {
       locales[name] = locale
    }

    /**
     * A name that was never set falls back to English, not to the current locale.
     */
    override fun getLocaleForSdk(name: String): Locale {
        val exists =  locales[name]
        return exists ?: Locale.ENGLISH
    }

    override var locale: Locale
        get() = localeInternal
        set(value) { localeInternal = value }

    override var supportedLocales: List<SupportedLocale>
        get() = supportedLocalesInternal
        set(value) { supportedLocalesInternal = value }

}
