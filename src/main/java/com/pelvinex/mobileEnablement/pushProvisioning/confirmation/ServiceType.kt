/*
 * Eight constants, one for each kind of service that the push-provisioning service factory is
 * asked to create.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.confirmation

/** Services the push-provisioning service factory creates. */
enum class ServiceType {
    ANDROID_WALLETS, CHECK_ELIGIBILITY, GOOGLE_ENCRYPT_PAYLOAD, SAMSUNG_ENCRYPT_PAYLOAD, VCEH_ENCRYPT_PAYLOAD, SEND_PROVISION_REQUEST, GET_PROVISION_STATUS, ANDROID_CONFIRM_PROVISIONING
}
