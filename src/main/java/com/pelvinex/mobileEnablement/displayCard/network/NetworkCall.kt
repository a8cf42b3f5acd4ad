/*
 * Sends each DataProvider request asynchronously through the OkHttp client and suspends until the
 * call's callback resumes the coroutine. Every HTTP verb builds a Request with converted headers
 * and passes it to execute, which links coroutine cancellation to the call and then enqueues it.
 * parseResponse reads a response once, tells the optional response interceptor, and picks the
 * NetworkResult case, letting the optional error transformer shape failure bodies.
 */
package com.pelvinex.mobileEnablement.displayCard.network

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.DataProvider
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.ResponseInterceptor
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.lang.reflect.Type

/**
 * The data provider that DataProviderFactory builds: sends each request through OkHttp and turns
 * the response into a NetworkResult, parsing a successful body into the asked type with Gson.
 */
class NetworkCall(
    private val httpClient: OkHttpClient,
    private val responseInterceptor: ResponseInterceptor?,
    private val customErrorTransformer: ((String) -> Any?)?
) : DataProvider {

    override suspend fun <T> get(endpoint: Endpoint, headers: Headers, type: Type): NetworkResult<T> =
        get(endpoint, headers, null, type)

    /**
     * Queries go through buildUrl before the request is built, and the shorter overload reaches
     * this path by passing null.
     */
    override suspend fun <T> get(
        endpoint: Endpoint, headers: Headers, queries: Map<String, Any>?, type: Type
    ): NetworkResult<T> =
        execute(request(HttpClientFactory.buildUrl(endpoint.url, queries), headers).get().build(), type)

    override suspend fun <T> post(endpoint: Endpoint, headers: Headers, content: Content, type: Type): NetworkResult<T> =
        execute(request(endpoint.url, headers).post(content.toRequestBody()).build(), type)

    override suspend fun <T> delete(endpoint: Endpoint, headers: Headers, content: Content, type: Type): NetworkResult<T> =
        execute(request(endpoint.url, headers).delete(content.toRequestBody()).build(), type)

    override suspend fun <T> put(endpoint: Endpoint, headers: Headers, content: Content, type: Type): NetworkResult<T> =
        execute(request(endpoint.url, headers).put(content.toRequestBody()).build(), type)

    override suspend fun <T> patch(endpoint: Endpoint, headers: Headers, content: Content, type: Type): NetworkResult<T> =
        execute(request(endpoint.url, headers).patch(content.toRequestBody()).build(), type)

    /** The content type the server gives for the endpoint, from a HEAD request; "" when it gives none. */
    override suspend fun getContentType(endpoint: Endpoint): String {
        val request = Request.Builder().url(endpoint.url).head().build()
        // execute() blocks the calling thread until the HEAD answer arrives, and use closes the
        // response even if reading the header throws.
        return httpClient.newCall(request).execute().use { it.header("Content-Type") ?: "" }
    }

    /** Drops the client's calls still running after a call failed in a way no error type covers. */
    fun cancel(cause: Throwable) {
        Logger.log(cause.message ?: cause.toString())
        // cancelAll stops every queued and running call on this client's dispatcher, not only the
        // call tied to cause.
        httpClient.dispatcher().cancelAll()
    }

    private fun request(url: String, headers: Headers): Request.Builder =
        Request.Builder().url(url).headers(HttpClientFactory.toOkHeaders(headers))

    /**
     * MediaType.parse returns null for a malformed type string, and OkHttp then sends the body
     * with no content type.
     */
    private fun Content.toRequestBody(): RequestBody = RequestBody.create(MediaType.parse(type), body)

    /**
     * The cast to NetworkResult<T> goes unchecked because of erasure, so T must match type or a
     * ClassCastException surfaces later at the caller.
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> execute(request: Request, type: Type): NetworkResult<T> =
        suspendCancellableCoroutine<NetworkResult<Any>> { continuation ->
            val call = httpClient.newCall(request)
            // This is registered before enqueue, so a coroutine cancelled while the call is queued
            // or in flight hands the call to CallCancelHandler.
            continuation.invokeOnCancellation(CallCancelHandler(call))
            call.enqueue(CallbackContinuation(continuation, this, type))
        } as NetworkResult<T>

    companion object {
        // One Gson instance serves every parse, which is fine because Gson can be shared across
        // threads.
        private val gson = Gson()

        /** Turns a response into Success, SuccessEmpty or a Failure that carries the status and body; a body that doesn't parse is Unknown. */
        fun parseResponse(networkCall: NetworkCall, response: Response, type: Type): NetworkResult<Any> {
            // string() consumes and closes the body, so nothing else may read this response's body
            // again.
            val body = response.body()?.string()
            val headers = HttpClientFactory.toHeaders(response.headers())
            val code = response.code()
            // The interceptor sees every response, success or not, with the raw body and before
            // any parsing.
            networkCall.responseInterceptor?.onResponse(response.request().url().toString(), response.isSuccessful, code, body, headers)
            if (response.isSuccessful) {
                // Any 2xx with a null or empty body, such as a 204, becomes SuccessEmpty and is
                // never parsed.
                if (body.isNullOrEmpty()) return NetworkResult.SuccessEmpty(code, headers)
                val result: Any = try {
                    // A String target gets the raw text back, without going through Gson.
                    if (type == String::class.java) body else gson.fromJson<Any>(body, type)
                } catch (e: JsonParseException) {
                    // The status code and body are dropped here, and JsonSyntaxException lands
                    // here too because it is a subclass.
                    return NetworkResult.Failure(NetworkError.Unknown())
                }
                return NetworkResult.Success(code, headers, result)
            }
            // A 404 whose body the transformer maps to null, or that arrives with no transformer
            // set, becomes Server(404, headers, body), while a non-null mapped value becomes
            // CustomError.
            val errorObject = body?.let { networkCall.customErrorTransformer?.invoke(it) }
            return NetworkResult.Failure(
                if (errorObject != null) NetworkError.CustomError(code, headers, errorObject)
                else NetworkError.Server(code, headers, body)
            )
        }
    }
}
