/*
 * Implements PayloadTransformer by passing each payload map to MapSanitizer.sanitizeMap and
 * returning whatever map it produces.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.engines

import com.pelvinex.mobileEnablement.mepAnalytics.utils.MapSanitizer

class PayloadMapper : PayloadTransformer {
    override fun transform(payload: Map<String, Any>): Map<String, Any> {
        return MapSanitizer.sanitizeMap(payload)
    }
}
