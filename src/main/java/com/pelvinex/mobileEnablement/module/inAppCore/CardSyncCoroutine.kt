/*
 * Calls submitPin on the payment service with the device's display name and null, as a suspending
 * function of a coroutine scope.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import com.pelvinex.mobileEnablement.displayCard.cache.PaymentService
import com.pelvinex.mobileEnablement.displayCard.device.DeviceInfo
import kotlinx.coroutines.CoroutineScope

internal class CardSyncCoroutine(
    private val cardService: PaymentService,
    private val cardState: DeviceInfo
) : suspend (CoroutineScope) -> Unit {

    suspend fun startSuspend(scope: CoroutineScope) {
        cardService.submitPin(cardState.getDisplayName(), null)
    }

    /**
     * Makes the instance callable as a suspend block, forwarding to startSuspend, which ignores
     * the scope.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        startSuspend(scope)
    }
}
