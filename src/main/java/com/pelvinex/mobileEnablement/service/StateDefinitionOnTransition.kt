/*
 * Adapts a two-argument factory into a transition callback by casting its result to TransitionTo.
 * A null result or an object of another type makes the cast throw when the callback runs.
 */
package com.pelvinex.mobileEnablement.service

internal class StateDefinitionOnTransition(private val createTransitionTo: (Any?, Any?) -> Any?) :
    (Any, Any) -> StateMachine.Graph.State.TransitionTo<Any, Any, Any> {
    override fun invoke(event: Any, context: Any): StateMachine.Graph.State.TransitionTo<Any, Any, Any> {
        return createTransitionTo(event, context) as StateMachine.Graph.State.TransitionTo<Any, Any, Any>
    }
}
