/*
 * Implements StorageInterface over a private SharedPreferences file that holds values in their
 * native types without encryption. Each getter checks contains first, so a missing key gives null
 * and not the preference default. The numeric and boolean getters fall back to reading the value
 * as a string and parsing it when the stored type differs. For example, "42" written with
 * put(String) still reads back through getInt as 42.
 */
package com.pelvinex.mobileEnablement.displayCard.storage

import android.content.Context
import com.pelvinex.mobileFoundation.storage.StorageInterface

internal class PlainStorage(context: Context, name: String) : StorageInterface {

	private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)

	override fun put(key: String, value: Int) {
		prefs.edit().putInt(key, value).apply()
	}

	override fun put(key: String, value: Boolean) {
		prefs.edit().putBoolean(key, value).apply()
	}

	override fun put(key: String, value: Long) {
		prefs.edit().putLong(key, value).apply()
	}

	override fun put(key: String, value: Float) {
		prefs.edit().putFloat(key, value).apply()
	}

	override fun put(key: String, value: String) {
		prefs.edit().putString(key, value).apply()
	}

    override fun put(key: String, value: Set<String>) {
        prefs.edit().putStringSet(key, value).apply()
    }

    override fun getStringSet(key: String): Set<String>? {
        return if (prefs.contains(key)) {
            // The default is never used because contains was already checked.
            prefs.getStringSet(key, mutableSetOf())
        } else {
            null
        }
    }

	override fun getString(key: String): String? {
		return if (prefs.contains(key)) {
			prefs.getString(key, "")
		} else {
			null
		}
	}

	override fun getBoolean(key: String): Boolean? {
		return try {
			if (prefs.contains(key)) {
				prefs.getBoolean(key, false)
			} else {
				null
			}
		} catch (e: ClassCastException) {
			// SharedPreferences throws ClassCastException when the stored type differs. A string
			// "true", in any letter case, then gives true, and any other text gives false.
			getString(key)?.toBoolean()
		}
	}

	override fun getInt(key: String): Int? {
		return try {
			if (prefs.contains(key)) prefs.getInt(key, 0) else null
		} catch (e: ClassCastException) {
			// A stored string that is not a whole number, such as "12x", gives null.
			getString(key)?.toIntOrNull()
		}
	}

	override fun getFloat(key: String): Float? {
		return try {
			if (prefs.contains(key)) prefs.getFloat(key, 0f) else null
		} catch (e: ClassCastException) {
			getString(key)?.toFloatOrNull()
		}
	}

	override fun getLong(key: String): Long? {
		return try {
			if (prefs.contains(key)) prefs.getLong(key, 0L) else null
		} catch (e: ClassCastException) {
			getString(key)?.toLongOrNull()
		}
	}

	override fun getAllKeys(): Set<String> {
		return prefs.all.keys
	}

    override fun getAll(): Map<String, *> {
        return prefs.all
    }

	/**
	 * apply writes to disk asynchronously, while the in-memory preferences change at once.
	 */
	override fun remove(key: String) {
		prefs.edit().remove(key).apply()
	}

	override fun clear() {
		prefs.edit().clear().apply()
	}
}
