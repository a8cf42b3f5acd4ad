/*
 * Read-only view of locale state: the current locale, per-name lookup and supported locales.
 */
package com.pelvinex.meplocale

import com.pelvinex.meplocale.model.SupportedLocale
import java.util.Locale

interface MepLocaleProvider {
  val locale: Locale
  fun getLocaleForSdk(name : String): Locale
  val supportedLocalesForSdk: List<SupportedLocale>

}
