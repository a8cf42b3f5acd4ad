package com.pelvinex.meplocale.util

import android.content.Context
import android.text.TextUtils
import com.pelvinex.meplocale.impl.mepLocaleManager
import com.pelvinex.meplocale.model.SupportedLocale
import java.util.Collections
import java.util.Comparator
import java.util.Locale

object LocaleUtils {

    /**
     * Method to get a final locale for the passed in locale string
     */
    fun getFinalLocale(supportedLocales: List<SupportedLocale>, locale: String): Locale {

        val localeString: String = locale.replace("-", "_")
        var resourceLocale: String? = null

        for (item in supportedLocales) {
            if (item.locale == localeString) {
                resourceLocale = item.locale
            }
        }

        val localeList: MutableList<SupportedLocale> =
            Collections.synchronizedList(supportedLocales)

        localeList.sortedWith(getReverseLocaleComparator())

        if (resourceLocale == null) {
            for (item in localeList) {
                if (Locale(localeString).language.startsWith(item.languageId)) {
                    if (Locale(localeString).language.equals(item.countryId, ignoreCase = true)) {
                        resourceLocale = item.locale
                        break
                    } else {
                        resourceLocale = item.locale
                    }
                }
            }
        }
        if (resourceLocale == null) {
            resourceLocale = getDefaultLocale(supportedLocales)
        }
        return createLocaleFromLocaleString(resourceLocale)
    }

    /**
     * Method to extract the default locale from the supported locales
     */
    private fun getDefaultLocale(supportedLocales: List<SupportedLocale>): String {
        var defaultLocale = ""
        for (item in supportedLocales) {
            if (item.defaultLocale == "") {
                defaultLocale = item.locale
                break
            }
        }
        return  defaultLocale
    }

    /**
     * Method to get a comparator that orders supported locales in reverse
     */
    private fun getReverseLocaleComparator(): Comparator<SupportedLocale> {
        return Collections.reverseOrder(CountryLocaleComparator())
    }

    /**
     * Method to create a locale object from locale string
     */
    private fun createLocaleFromLocaleString(localeString: String): Locale {
        if (TextUtils.isEmpty(localeString)) {
            return Locale.getDefault()
        }
        val parts = localeString.split("_", limit = 2)
        return when (parts.size) {
            1 -> Locale(parts[0])
            2 -> Locale(parts[0], parts[1])
            else -> Locale.ENGLISH // default value in case of none
        }
    }

    /**
     * Method to create a locale string from locale object
     */
    fun createLocaleString(locale: Locale): String {
        return locale.language + "_" + locale.country
    }

    /**
     * Method to create configuration context for extracting applicable strings
     */
    fun Context.localeContext(): Context {
        // setup a context with a programmatically defined localization
        val config = this.resources.configuration
        val locale = mepLocaleManager.locale
        config.setLayoutDirection(locale)
        config.setLocale(locale)
        return this.createConfigurationContext(config)
    }

    // internal class which is used to sort the locales based on country & language
    private class CountryLocaleComparator : Comparator<SupportedLocale> {
        override fun compare(lhs: SupportedLocale, rhs: SupportedLocale): Int {
            val a = lhs.countryId.compareTo(rhs.countryId)
            val b = lhs.languageId.compareTo(rhs.languageId)
            return if (a != 0) {
                a
            } else {
                b
            }
        }
    }
}
