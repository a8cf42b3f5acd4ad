/*
 * Turns NetworkResult values into plain values or exceptions. toSuccess passes a Success through
 * and throws NetworkException for Failure or SuccessEmpty. unwrap builds on toSuccess to return
 * only the payload.
 */
package com.pelvinex.mobileEnablement.service.utils

import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

object NetworkResults {
  fun <T> toSuccess(result: NetworkResult<T>): NetworkResult.Success<T> {
    return when (result) {
      is NetworkResult.Success<T> -> result
      is NetworkResult.Failure -> throw NetworkException(result.error)
      is NetworkResult.SuccessEmpty -> {
        // SuccessEmpty carries no error to report, so an Unknown one is created for the exception.
        throw NetworkException(NetworkError.Unknown())
      }
    }
  }

  fun <T> unwrap(result: NetworkResult<T>): T = toSuccess(result).result
}
