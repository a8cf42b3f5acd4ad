package com.pelvinex.mobileEnablement.displayCard.summary

/** The client an analytics event is stored under: the app and the device that sent it. */
data class CardSummary(
    val type: String,
    val clientCardId: String,
    val last4: String,
    val issuerCountryCode: String,
    val panEntryMode: String,
    val model: String,
    val os: String,
    val countryCode: String,
    val source: String,
)
