/*
 * Wraps one fixed value as a predicate that checks a candidate for equality with it using ==.
 */
package com.pelvinex.mobileEnablement.service

class StateDefinitionEqPredicate(private val value: Any?) : (Any) -> Boolean {
    override fun invoke(x: Any): Boolean {
        return x == value
    }
}
