package com.pelvinex.mobileEnablement.displayCardService.model

/**
 * Error answered to the display-card listener.
 *
 * @property type The error type.
 * @property code The error code.
 * @property description The error description.
 * @property correlationId The correlation id associated to the error.
 */
data class VDCError(
    val type: VDCErrorType,
    val code: String,
    val description: String,
    val correlationId: String
) {
    /** An error of [type] for the app [appId], with [message] as its description when given. */
    constructor(type: VDCErrorType, message: String? = null, appId: String) :
        this(type, type.code, message ?: type.description, "")
}
