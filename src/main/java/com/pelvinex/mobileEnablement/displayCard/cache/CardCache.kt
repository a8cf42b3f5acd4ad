/*
 * Hands out payment controllers and presenters, reusing one controller per crypto client id for
 * the life of the object. createPresenter gets the controller through createPaymentController and
 * pairs it with a listener in a CardDisplayPresenter. The first request for an id builds a
 * DeviceEnrollmentManager from a tokenizer and the enroll, auth and auth-details services; later
 * requests return that same instance.
 */
package com.pelvinex.mobileEnablement.displayCard.cache

import com.pelvinex.mobileEnablement.displayCard.controller.CardDisplayPresenter
import com.pelvinex.mobileEnablement.displayCard.controller.CardTokenizer
import com.pelvinex.mobileEnablement.displayCard.controller.DeviceEnrollmentManager
import com.pelvinex.mobileEnablement.displayCard.deviceauth.DeviceAuthService
import com.pelvinex.mobileEnablement.displayCard.deviceauth.DeviceAuthDetailsService
import com.pelvinex.mobileEnablement.displayCard.deviceauth.DeviceEnrollService
import com.pelvinex.mobileEnablement.displayCard.settings.Settings
import com.pelvinex.mobileEnablement.dms.security.AuthMessageHelper
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

// Keeps one payment controller per crypto client id.
internal object CardCache : Cache<String, PaymentController> by createCache() {

    fun createPresenter(
        environment: EnvironmentConfiguration,
        httpConfig: HttpConfiguration,
        listener: CardListener
    ): PaymentService = CardDisplayPresenter(createPaymentController(environment, httpConfig), listener)

    /**
     * Keyed by cryptoClientId alone, so httpConfig and other environment values apply only when an
     * id is first seen.
     */
    fun createPaymentController(environment: EnvironmentConfiguration, httpConfig: HttpConfiguration): PaymentController =
        getOrPut(environment.cryptoClientId) {
            // defaultSecrets returns null, so the manager is built without secrets.
            val cardSecrets = defaultSecrets()
            DeviceEnrollmentManager(
                environment,
                CardTokenizer(environment),
                DeviceEnrollService(environment, httpConfig),
                DeviceAuthService(environment, httpConfig),
                DeviceAuthDetailsService(environment, httpConfig), cardSecrets
            )
        }


    internal fun defaultSecrets(): CardSecrets? {
        return null
    }

    /**
     * Fields are readable from outside but can be reassigned only within this class.
     */
    class CardSecrets(settings: Settings, authHelper: AuthMessageHelper) {
        var settings: Settings = settings
            private set
        var authHelper: AuthMessageHelper = authHelper
            private set

        /**
         * Equal when both settings and authHelper are equal, matching hashCode.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CardSecrets) return false

            if (settings != other.settings) return false
            if (authHelper != other.authHelper) return false

            return true
        }

        /**
         * For field hashes 2 and 5 the result is 31*2+5 = 67.
         */
        override fun hashCode(): Int {
            var result = settings.hashCode()
            result = 31 * result + authHelper.hashCode()
            return result
        }

        override fun toString(): String {
            return "" + settings + "" + authHelper + ""
        }
    }
}
