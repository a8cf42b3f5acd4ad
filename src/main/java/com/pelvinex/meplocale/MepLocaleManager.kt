/*
 * Contract for mutable locale state: one app-wide locale, per-name locales and a supported list.
 */
package com.pelvinex.meplocale

import com.pelvinex.meplocale.model.SupportedLocale
import java.util.Locale

interface MepLocaleManager {
    var locale: Locale
    var supportedLocales: List<SupportedLocale>
    fun setLocaleForSdk(name : String, locale: Locale)
    fun getLocaleForSdk(name: String): Locale
}
