package com.pelvinex.mobileEnablement.displayCard.device

import com.pelvinex.mobileEnablement.displayCard.settings.CardHolder
import com.pelvinex.mobileEnablement.module.inAppCore.VisaInAppManager
import com.pelvinex.mobileFoundation.storage.StorageInterface

/**
 * The device's enrolment record in the secure storage, as [DisplayStrings] keeps it in memory for an
 * instant app: [refresh] copies the stored credentials from [CardHolder], [clear] drops them once the
 * SDK is configured for another environment or app id.
 */
internal class ConfigStore(private val secureStorage: StorageInterface) : DeviceInfo {

    override fun getSessionId(): String? = secureStorage.getString(SESSION_ID)

    override fun getUserId(): String? = secureStorage.getString(USER_ID)

    override fun getAuthToken(): String? = secureStorage.getString(AUTH_TOKEN)

    override fun getDeviceId(): String? = secureStorage.getString(DEVICE_ID)

    override fun refresh() {
        val card = CardHolder.getCard()
        secureStorage.put(SESSION_ID, card.endpoint.getNumber())
        secureStorage.put(USER_ID, card.endpoint.getHolderName())
        secureStorage.put(AUTH_TOKEN, card.apiKey)
        secureStorage.put(DEVICE_ID, card.baseUrl)
    }

    override fun clear() {
        val configuration = VisaInAppManager.getAppConfiguration()
        val environment = "${configuration.environment}${configuration.appId}"
        if (secureStorage.getString(ENVIRONMENT) != environment) {
            secureStorage.clear()
            secureStorage.put(ENVIRONMENT, environment)
        }
    }

    private companion object {
        const val SESSION_ID = "sessionId"
        const val USER_ID = "userId"
        const val AUTH_TOKEN = "authToken"
        const val DEVICE_ID = "deviceId"
        const val ENVIRONMENT = "environment"
    }
}
