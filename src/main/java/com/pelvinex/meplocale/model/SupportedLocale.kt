/*
 * Pairs a locale code with a default; languageId and countryId split the code at underscores, so
 * "en_US" gives "en" and "US", and a missing part gives "".
 */
package com.pelvinex.meplocale.model

data class SupportedLocale(
    val locale:String ,
    val defaultLocale: String) {
     val languageId: String
        get() {
            return try {
                locale.split("_").toTypedArray()[0]
            } catch (e: Exception) {
                ""
            }
        }
     val countryId: String
        get() {
            return try {
                locale.split("_").toTypedArray()[1]
            } catch (e: Exception) {
                ""
            }

        }

}
