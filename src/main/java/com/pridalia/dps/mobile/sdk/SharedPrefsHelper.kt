package com.pridalia.dps.mobile.sdk

import android.content.Context

/**
 * A utility for managing SharedPreferences storage.
 * This class provides methods to store and retrieve key-value pairs
 * from the application's named shared preferences.
 *
 */
class SharedPrefsHelper {

    companion object {

    /**
     * Retrieves a string value from the SharedPreferences for the given key.
     *
     * @param context Context used to access SharedPreferences.
     * @param key The key for which the preference value is to be fetched.
     * @return The stored string value or an empty string if the key is not found.
     */
     fun getPreference(context: Context, key: String): String {
        val prefs = context.getSharedPreferences(TextResolver.resolve(3, ""), Context.MODE_PRIVATE)
        return prefs.getString(key, "")!!
    }
    /**
     * Stores a key-value pair in the SharedPreferences.
     *
     * @param context Context used to access SharedPreferences.
     * @param key The key under which the value will be stored.
     * @param value The string value to store.
     */
     fun putPreference(context: Context, key: String, value: String) {
        val prefs = context.getSharedPreferences(TextResolver.resolve(6, ""), Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString(key, value)
        editor.apply()
        editor.commit()
    }
    }
}
