/*
 * Holds nullable device and network identifiers, with a toString that joins them into one string.
 */
package com.pridalia.dps.mobile.sdk

data class DeviceInfo(
    var name: String? = null,
    var mcc: String? = null,
    var mnc: String? = null,
    var version: String? = null,
    var model: String? = null,
    var resolution: String? = null
) {
    /**
     * Null fields appear as the text null in the result.
     */
    override fun toString(): String {
        return d1.a(6, "") + name + d1.a(195, "") + mcc + d1.a(4, "") + mnc +
            d1.a(7, "") + version + d1.a(4, "") + model + d1.a(76, "") + resolution + ")"
    }
}
