/*
 * Wraps a NetworkError in an exception carrying that error's message, and returns the error itself
 * through getError.
 */
package com.pelvinex.mobileEnablement.service.utils

import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import com.pelvinex.mobileFoundation.dataProvider.message

class NetworkException(
  private val error: NetworkError,
) : Exception(error.message) {
  fun getError(): NetworkError = error
}
