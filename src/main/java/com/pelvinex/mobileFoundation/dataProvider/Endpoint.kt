/*
 * Holds an endpoint URL; endpoints with equal URLs compare equal.
 */
package com.pelvinex.mobileFoundation.dataProvider

data class Endpoint(val url: String)
