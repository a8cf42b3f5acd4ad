/*
 * Wraps SharedPrefsHelper in static string accessors; a null context throws a
 * NullPointerException, and an empty value is stored as a fixed table string instead.
 */
package com.pridalia.dps.mobile.sdk

import android.content.Context

class StorageHelper {
    companion object {
        fun getStoredValue(context: Context?, key: String): String {
            return SharedPrefsHelper.getPreference(context!!, key)
        }

        fun putStoredValue(key: String, value: String, context: Context?) {
            if (value.isNotEmpty())
                SharedPrefsHelper.putPreference(context!!, key, value)
            else
                SharedPrefsHelper.putPreference(context!!, key, StringTable.a(525, ""))
        }
    }
}
