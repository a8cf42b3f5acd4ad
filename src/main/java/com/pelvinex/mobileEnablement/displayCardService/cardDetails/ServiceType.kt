package com.pelvinex.mobileEnablement.displayCardService.cardDetails

/** Services the display-card service factory creates. */
enum class ServiceType {
    GET_CARD_DETAILS, GET_USER_PROFILE
}
