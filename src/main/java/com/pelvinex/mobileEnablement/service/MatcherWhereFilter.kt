/*
 * Adapts a predicate that takes nullable input into one over non-null values, passing each value
 * straight through.
 */
package com.pelvinex.mobileEnablement.service

internal class MatcherWhereFilter(private val predicate: (Any?) -> Boolean) :
    (Any) -> Boolean {
    override fun invoke(value: Any): Boolean {
        return predicate(value)
    }
}
