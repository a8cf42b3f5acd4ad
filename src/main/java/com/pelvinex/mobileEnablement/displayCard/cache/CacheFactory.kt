/*
 * Builds a map-backed cache that runs create once per key.
 */
package com.pelvinex.mobileEnablement.displayCard.cache

internal fun <K, T> createCache(): Cache<K, T> {
    return object : Cache<K, T> {
        private val cache: MutableMap<K, T> = mutableMapOf()

        override fun getOrPut(key: K, create: (K) -> T): T {
            // A stored null counts as missing, so create runs again.
            return cache[key] ?: create(key).also { cache[key] = it }
        }
    }
}
