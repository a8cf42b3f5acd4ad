package com.pelvinex.mobileEnablement.displayCard.network

import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.io.IOException
import java.lang.reflect.Type
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * A continuation for handling callbacks from network calls.
 *
 * @param continuation The continuation to resume when the network call completes.
 * @param networkCall The network call associated with this continuation.
 * @param type The type of the response.
 */
class CallbackContinuation internal constructor(
    private val continuation: CancellableContinuation<NetworkResult<Any>>,
    private val networkCall: NetworkCall,
    private val type: Type
) : Callback {

    /**
     * Handles the response from the network call.
     *
     * @param call The [Call] instance representing the network call.
     * @param response The [Response] from the network call.
     */
    override fun onResponse(call: Call, response: Response) {
        // Every response, including error statuses, resumes the caller with whatever parseResponse
        // builds from it.
        continuation.resume(NetworkCall.parseResponse(networkCall, response, type))
    }

    /**
     * Handles failures that occur during the network call.
     *
     * @param call The [Call] instance representing the network call.
     * @param e The exception that occurred.
     */
    override fun onFailure(call: Call, e: IOException) {
        // Once the caller has cancelled, the continuation must not be resumed, so late failures
        // are dropped.
        if (continuation.isCancelled) {
            return
        }
        // Timeouts and unreachable hosts get their own error types. Any other I/O error is
        // reported as Unknown.
        when (e) {
            is SocketTimeoutException -> {
                continuation.resume(
                    NetworkResult.Failure(
                        NetworkError.Timeout()
                    )
                )
            }

            is UnknownHostException, is ConnectException -> continuation.resume(
                NetworkResult.Failure(
                    NetworkError.NoNetwork()
                )
            )

            else -> {
                // Only unclassified errors cancel the call through networkCall before the caller
                // is resumed.
                networkCall.cancel(e)
                continuation.resume(
                    NetworkResult.Failure(
                        NetworkError.Unknown()
                    )
                )
            }
        }
    }
}
