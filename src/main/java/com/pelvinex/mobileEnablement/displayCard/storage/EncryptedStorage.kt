/*
 * Implements StorageInterface over a private SharedPreferences file, running keys and values
 * through an EncryptionAdapter. Numbers are saved as encrypted strings and parsed back when read.
 * Booleans get an encrypted key but keep a plain value, and string sets encrypt each member on its
 * own. Every lookup encrypts the key again, so reads only succeed if the adapter gives the same
 * output for the same key each time.
 */
package com.pelvinex.mobileEnablement.displayCard.storage

import android.content.Context
import com.pelvinex.mobileFoundation.storage.EncryptionAdapter
import com.pelvinex.mobileFoundation.storage.StorageInterface
import com.pelvinex.mobileEnablement.displayCard.crypto.KeystoreEncryption

internal class EncryptedStorage(
	context: Context,
	adapter: EncryptionAdapter?,
	name: String
) : StorageInterface {

	/**
	 * With no adapter passed in, a KeystoreEncryption tied to the same name as the preferences
	 * file is used.
	 */
	private val adapter = adapter ?: KeystoreEncryption(context, name)
	private val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)

	override fun put(key: String, value: String) = putEncrypted(key, value)

	override fun put(key: String, value: Int) {
		putEncrypted(key, value.toString())
	}

	override fun put(key: String, value: Long) {
		putEncrypted(key, value.toString())
	}

	override fun put(key: String, value: Float) {
		putEncrypted(key, value.toString())
	}

	override fun put(key: String, value: Boolean) {
		// Only the key is encrypted here; the boolean is saved as a native preference value.
		val encryptedKey = adapter.encrypt(key)
		prefs.edit().putBoolean(encryptedKey, value).apply()
	}

	override fun put(key: String, values: Set<String>) {
		val encryptedKey = adapter.encrypt(key)
		val encryptedValues = values.map { adapter.encrypt(it) }.toSet()
		prefs.edit().putStringSet(encryptedKey, encryptedValues).apply()
	}

	override fun getStringSet(key: String): Set<String>? {
		val encryptedKey = adapter.encrypt(key)
		// Checking contains first lets an absent key give null rather than an empty set.
		if (!prefs.contains(encryptedKey)) return null
		val encryptedValues = prefs.getStringSet(encryptedKey, emptySet()) ?: return null
		return encryptedValues.map { adapter.decrypt(it) }.toSet()
	}

	override fun getString(key: String): String? = getDecrypted(key)

	/**
	 * A stored value that does not parse, such as "abc", comes back as null rather than throwing.
	 */
	override fun getInt(key: String): Int? = getDecrypted(key)?.toIntOrNull()

	override fun getBoolean(key: String): Boolean? {
		val encryptedKey = adapter.encrypt(key)
		return if (prefs.contains(encryptedKey)) {
			prefs.getBoolean(encryptedKey, false)
		} else null
	}

    override fun getFloat(key: String): Float? = getDecrypted(key)?.toFloatOrNull()

	override fun getLong(key: String): Long? = getDecrypted(key)?.toLongOrNull()

	/**
	 * Returns keys as stored, that is in encrypted form, not the keys callers passed in; getAll
	 * likewise returns encrypted values.
	 */
	override fun getAllKeys(): Set<String> = prefs.all.keys

	override fun getAll(): Map<String, *> = prefs.all

	override fun remove(key: String) {
		val encryptedKey = adapter.encrypt(key)
		prefs.edit().remove(encryptedKey).apply()
	}

	/**
	 * Wipes the whole preferences file, not only entries written through this class.
	 */
	override fun clear() {
		prefs.edit().clear().apply()
	}

	private fun putEncrypted(key: String, value: String) {
		val keyEnc = adapter.encrypt(key)
		val valueEnc = adapter.encrypt(value)
		prefs.edit().putString(keyEnc, valueEnc).apply()
	}

	private fun getDecrypted(key: String): String? {
		val keyEnc = adapter.encrypt(key)
		return if (prefs.contains(keyEnc)) {
			// A stored null string is decrypted as an empty string.
			adapter.decrypt(prefs.getString(keyEnc, "") ?: "")
		} else null
	}
}
