/*
 * Callback contract that receives a response's URL, success flag, status code, optional body and
 * headers.
 */
package com.pelvinex.mobileFoundation.dataProvider

interface ResponseInterceptor {
    fun onResponse(
        url: String,
        isSuccessful: Boolean,
        code: Int,
        body: String?,
        headers: Headers
    )
}
