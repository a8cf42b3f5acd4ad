package com.pelvinex.mobileFoundation.dataProvider

/**
 * The HTTP headers of a request or response, as name and value pairs in their order.
 * HttpClientFactory converts them to and from OkHttp's headers.
 */
class Headers private constructor(private val namesAndValues: List<String>) {

    fun newBuilder(): Builder = Builder().also { it.namesAndValues.addAll(namesAndValues) }

    /** Every name with its values, names lower-cased as OkHttp does. */
    fun toMultimap(): Map<String, List<String>> {
        val result = LinkedHashMap<String, MutableList<String>>()
        for (i in namesAndValues.indices step 2) {
            result.getOrPut(namesAndValues[i].lowercase()) { ArrayList() }.add(namesAndValues[i + 1])
        }
        return result
    }

    /** The last value of the header [name], ignoring case; null without one. */
    operator fun get(name: String): String? = toMultimap()[name.lowercase()]?.last()

    override fun equals(other: Any?): Boolean = other is Headers && other.namesAndValues == namesAndValues

    override fun hashCode(): Int = namesAndValues.hashCode()

    override fun toString(): String =
        (namesAndValues.indices step 2).joinToString("\n") { "${namesAndValues[it]}: ${namesAndValues[it + 1]}" }

    class Builder {
        internal val namesAndValues = ArrayList<String>()

        fun add(name: String, value: String): Builder {
            namesAndValues.add(name)
            namesAndValues.add(value)
            return this
        }

        /** Replaces every value of [name] (any case) with [value]. */
        fun set(name: String, value: String): Builder {
            var i = 0
            while (i < namesAndValues.size) {
                if (namesAndValues[i].equals(name, ignoreCase = true)) namesAndValues.subList(i, i + 2).clear() else i += 2
            }
            return add(name, value)
        }

        fun build(): Headers = Headers(ArrayList(namesAndValues))
    }

    companion object {
        @JvmStatic
        fun of(vararg namesAndValues: String): Headers = Headers(namesAndValues.toList())
    }
}
