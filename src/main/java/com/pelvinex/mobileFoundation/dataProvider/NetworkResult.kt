/*
 * Models a request outcome as a success with a body, a success without one, or a failure wrapping
 * a NetworkError. Each on* method runs its callback only for its matching case and returns the
 * same instance, so they can be chained and at most one callback fires per result. map changes the
 * body type and keeps the case.
 */
package com.pelvinex.mobileFoundation.dataProvider

sealed class NetworkResult<T> {
    class Success<T>(val statusCode: Int, val headers: Headers, val result: T) :
        NetworkResult<T>()

    class SuccessEmpty<T>(val statusCode: Int, val headers: Headers) : NetworkResult<T>()
    class Failure<T>(val error: NetworkError) : NetworkResult<T>()

    companion object

    fun onSuccess(action: (Int, Headers, T) -> Unit): NetworkResult<T> {
        if (this is Success) {
            action(statusCode, headers, result)
        }
        return this
    }

    fun onSuccessEmpty(action: (Int, Headers) -> Unit): NetworkResult<T> {
        if (this is SuccessEmpty) {
            action(statusCode, headers)
        }
        return this
    }

    fun onError(action: (NetworkError) -> Unit): NetworkResult<T> {
        if (this is Failure) {
            action(error)
        }
        return this
    }

    /**
     * Only Success runs the action; SuccessEmpty and Failure are rebuilt with the new type
     * parameter, keeping their status code, headers or error.
     */
    fun <R> map(action: (T) -> R): NetworkResult<R> {
        return when (this) {
            is Success -> Success(statusCode, headers, action(result))
            is SuccessEmpty -> SuccessEmpty(statusCode, headers)
            is Failure -> Failure(error)
        }
    }
}
