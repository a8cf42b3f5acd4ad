/*
 * Key-value storage contract with one put overload per value type and matching getters. The
 * getters return nullable types, so callers must handle a null result. getAll and getAllKeys read
 * every entry, remove deletes one key and clear deletes all of them.
 */
package com.pelvinex.mobileFoundation.storage

interface StorageInterface {

    fun put(key: String, value: Boolean)

    fun put(key: String, value: String)

    fun put(key: String, value: Int)

    fun put(key: String, value: Float)

    fun put(key: String, value: Long)

    fun put(key: String, value: Set<String>)

    fun getString(key: String): String?

    fun getLong(key: String): Long?

    fun getInt(key: String): Int?

    fun getFloat(key: String): Float?

    fun getBoolean(key: String): Boolean?

    fun getStringSet(key: String): Set<String>?

    fun getAll(): Map<String, *>

    fun getAllKeys(): Set<String>

    fun remove(key: String)

    fun clear()
}
