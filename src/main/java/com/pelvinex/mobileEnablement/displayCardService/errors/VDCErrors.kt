package com.pelvinex.mobileEnablement.displayCardService.errors

import com.pelvinex.mobileEnablement.displayCardService.model.VDCError
import com.pelvinex.mobileEnablement.displayCardService.model.VDCErrorType

/**
 * Creates a SDKInternalError.
 *
 * @param message the message explaining the error
 * @return the error
 */
fun createInternalError(message: String) = VDCErrorType.SDKInternalError.let {
  VDCError(it, it.code, it.description, message)
}
