package com.pelvinex.mobileFoundation.dataProvider

import java.net.URLEncoder

/** The HTTP status of a failed call: the server's status, or 0 when no response came back. */
val NetworkError.statusCode: Int
    @JvmName("statusCode")
    get() = when (this) {
        is NetworkError.Server -> httpStatusCode
        is NetworkError.CustomError -> httpStatusCode
        else -> 0
    }

fun getStatusCode(error: NetworkError): Int = error.statusCode

@JvmName("statusCodeOf")
fun NetworkError.getStatusCode(): Int = statusCode

/** What a failed call says of itself: the server's body, the custom error, or the kind of failure. */
val NetworkError.message: String?
    get() = when (this) {
        is NetworkError.Server -> message
        is NetworkError.CustomError -> errorObject.toString()
        else -> javaClass.simpleName
    }

/** A form body (application/x-www-form-urlencoded) of the given fields, in their order. */
fun encodeFormUrl(params: Map<String, Any?>): String =
    params.entries.joinToString("&") { (key, value) ->
        URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value?.toString() ?: "", "UTF-8")
    }
