/*
 * Models in-app states; CardSelected alone carries data, a StringDecoder card, and the rest are
 * singleton objects.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import com.pelvinex.mobileEnablement.displayCard.cache.StringDecoder

sealed class InAppState {
    object Idle : InAppState()
    object Cancelled : InAppState()
    class CardSelected(val card: StringDecoder) : InAppState()
    object Dismissed : InAppState()
}
