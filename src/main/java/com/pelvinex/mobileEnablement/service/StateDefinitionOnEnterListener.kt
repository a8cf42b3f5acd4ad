/*
 * Adapts a listener that takes nullable arguments into an on-enter callback over non-null event
 * and context.
 */
package com.pelvinex.mobileEnablement.service

internal class StateDefinitionOnEnterListener(private val listener: (Any?, Any?) -> Unit) :
    (Any, Any) -> Unit {
    override fun invoke(event: Any, context: Any) {
        listener(event, context)
    }
}
