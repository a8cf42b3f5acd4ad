/*
 * Sealed set of failure kinds a request can end in; only Server and CustomError keep the HTTP
 * status code and headers.
 */
package com.pelvinex.mobileFoundation.dataProvider

sealed class NetworkError {
    class NoNetwork : NetworkError()
    class Timeout : NetworkError()
    class Server(val httpStatusCode: Int, val headers: Headers, val message: String?) : NetworkError()
    class Unknown : NetworkError()
	class CustomError(val httpStatusCode: Int, val headers: Headers, val errorObject: Any) : NetworkError()
}
