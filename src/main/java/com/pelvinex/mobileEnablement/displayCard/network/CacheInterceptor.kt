package com.pelvinex.mobileEnablement.displayCard.network

import com.pelvinex.mobileEnablement.displayCard.payload.RequestFactory
import com.pelvinex.mobileEnablement.displayCard.payload.RequestKey
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * The offline client's interceptor: answers every request from the request factory instead of a
 * server. The key is the request's URL, method, headers and body; the payload gives the status
 * (its index), headers and content of the response.
 */
class CacheInterceptor(private val factory: RequestFactory) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val key = RequestKey(
            request.url().toString(),
            request.method(),
            HttpClientFactory.toHeaders(request.headers()),
            HttpClientFactory.requestBodyToString(request)
        )
        val payload = factory.create(key)
        val content = payload.getContent()
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(payload.getIndex())
            .message("")
            .headers(HttpClientFactory.toOkHeaders(payload.getHeaders()))
            .body(ResponseBody.create(MediaType.parse(content.type), content.body))
            .build()
    }
}
