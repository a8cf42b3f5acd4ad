/*
 * Wraps a validation outcome as exactly one of three states: Success with a value, Failed with a
 * NetworkError, or Empty with no data.
 */
package com.pelvinex.mobileEnablement.validatePayloadService.data

import com.pelvinex.mobileFoundation.dataProvider.NetworkError

/**
 * Covariant in T, so a state of a subtype fits where a supertype state is expected.
 */
sealed class ValidatePayloadState < out T > {
    class Success < T > (val success: T): ValidatePayloadState < T > ()
    class Failed < T > (val error: NetworkError): ValidatePayloadState < T > ()
    class Empty < T > : ValidatePayloadState < T > ()

    companion object {
        fun < T > success(success: T):Success < T > {
            return Success(
                success
            )
        }
        fun < T > failed(error: NetworkError):Failed < T > {
            return Failed(
                error
            )
        }
        fun < T > empty():Empty < T > {
            return Empty()
        }
    }
}
