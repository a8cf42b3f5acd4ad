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
    fun getCardToken(): String?

    /**
     * Card number
     */
    fun getCardNumber(): String?

    /**
     * Name of the card holder
     */
    fun getHolderName(): String?

    /**
     * Expiry date
     */
    fun getExpiryDate(): String?

    /**
     * Tells if the entity contains the displayable card info
     */
    fun isActive(): Boolean = CardInfoHelper.isComplete(this)

    /**
     * Display name, by default the device manufacturer.
     */
    fun getDisplayName(): String = CardInfoHelper.getManufacturer(this)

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
    fun getTimestamp(): Long = CardInfoHelper.getCryptoTimestamp(this)

    /**
     * Token of the crypto data for the current crypto client. Like cryptoTimestamp, it is looked
     * up again on every read, so it follows any change to the environment's cryptoClientId and is
     * never cached here.
     */
    fun getStatus(): String? = CardInfoHelper.getCryptoToken(this)

    /**
     * Key data of the current crypto client, resolved by a separate lookup on each read; may be
     * null.
     */
    fun getKeyData(): Lease? = CardInfoHelper.getCryptoKeyData(this)

    /** The default bodies, which implementations call to keep them. */
    object CardInfoHelper {
        fun isComplete(card: CardInfo): Boolean = !card.getCardNumber().isNullOrEmpty()
                && !card.getHolderName().isNullOrEmpty()
                && !card.getCardToken().isNullOrEmpty()
                && !card.getExpiryDate().isNullOrEmpty()

        fun getManufacturer(card: CardInfo): String = Build.MANUFACTURER

        fun getCryptoTimestamp(card: CardInfo): Long =
            StringDecryptor.find(SessionDataHolder.getEnvironment().cryptoClientId).timestamp

        fun getCryptoToken(card: CardInfo): String? =
            StringDecryptor.find(SessionDataHolder.getEnvironment().cryptoClientId).sessionId

        fun getCryptoKeyData(card: CardInfo): Lease? =
            StringDecryptor.find(SessionDataHolder.getEnvironment().cryptoClientId).listener
    }
}
