package com.pelvinex.mobileEnablement.displayCard.info

import android.os.Build
import com.pelvinex.mobileEnablement.displayCard.crypto2.Lease
import com.pelvinex.mobileEnablement.displayCard.crypto2.StringDecryptor
import com.pelvinex.mobileEnablement.mepAnalytics.session.SessionDataHolder

/**
 * Contract to access card information
 */
internal interface CardInfo {

    /**
     * Token id
     */
    val cardToken: String?

    /**
     * Card number
     */
    val cardNumber: String?

    /**
     * Name of the card holder
     */
    val holderName: String?

    /**
     * Expiry date
     */
    val expiryDate: String?

    /**
     * Tells if the entity contains the displayable card info
     */
    val isActive: Boolean
        get() = !cardNumber.isNullOrEmpty()
                && !holderName.isNullOrEmpty()
                && !cardToken.isNullOrEmpty()
                && !expiryDate.isNullOrEmpty()

    /**
     * Display name, by default the device manufacturer.
     */
    val displayName: String
        get() = Build.MANUFACTURER

    /**
     * Reloads the card data.
     */
    fun refresh()

    /**
     * Resets the card data.
     */
    fun reset()

    /**
     * Timestamp of the crypto data for the current crypto client
     */
    val cryptoTimestamp: Long
        get() = StringDecryptor.find(SessionDataHolder.environment.cryptoClientId).timestamp

    /**
     * Token of the crypto data for the current crypto client. Like cryptoTimestamp, it is looked
     * up again on every read, so it follows any change to the environment's cryptoClientId and is
     * never cached here.
     */
    val cryptoToken: String?
        get() = StringDecryptor.find(SessionDataHolder.environment.cryptoClientId).token

    /**
     * Key data of the current crypto client, resolved by a separate lookup on each read; may be
     * null.
     */
    val cryptoKeyData: Lease?
        get() = StringDecryptor.find(SessionDataHolder.environment.cryptoClientId).lease
}
