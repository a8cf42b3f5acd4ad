package com.pelvinex.mobileEnablement.displayCard.cache

import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.message

/**
 * Outcome handed to a [CardListener] when a card operation fails: no network, a time-out, or
 * a message describing any other failure.
 */
sealed class StringDecoder {
    object NoNetworkError : StringDecoder()
    object TimeoutError : StringDecoder()
    data class MessageError(val message: String) : StringDecoder()

    /** Turns a network error into the outcome a listener receives. */
    object ErrorMapper {
        fun map(error: NetworkError): StringDecoder = when (error) {
            is NetworkError.NoNetwork -> NoNetworkError
            is NetworkError.Timeout -> TimeoutError
            else -> MessageError(error.message ?: "")
        }
    }
}
