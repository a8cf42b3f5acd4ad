package com.pelvinex.mobileEnablement.displayCard.payload

/** Maps a {@link RequestKey} to a {@link ResponsePayload}. */
fun interface RequestFactory {
    fun create(key: RequestKey): ResponsePayload
}
