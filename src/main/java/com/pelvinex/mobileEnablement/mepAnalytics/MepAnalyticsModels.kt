/*
 * Adds an AnalyticsEvent.build overload whose user properties override matching event keys.
 */
package com.pelvinex.mobileEnablement.mepAnalytics

fun AnalyticsEvent.build(userProperty: Map<String, Any>): Map<String, Any> = build() + userProperty
