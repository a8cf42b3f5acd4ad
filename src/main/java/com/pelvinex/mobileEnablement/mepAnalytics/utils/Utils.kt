/*
 * Adds a map entry only for a non-null value; the result is put's previous value, or null when
 * nothing is added.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.utils

object Utils {
    fun MutableMap<String, Any>.putIfNotNull(key: String, value: Any?): Any? {
        if (value != null) {
            return put(key, value)
        }
        return null
    }
}
