/*
 * Unchecked exception carrying a message and, when available, the underlying cause.
 */
package com.pelvinex.mobileEnablement.dms.security

class DmsSecurityException : RuntimeException {
    constructor(message: String, cause: Throwable) : super(message, cause)
    constructor(message: String) : super(message)
}
