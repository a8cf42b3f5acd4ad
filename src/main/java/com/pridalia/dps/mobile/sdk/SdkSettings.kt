/*
 * Keeps process-wide mutable values in a companion object that any code can read and write.
 */
package com.pridalia.dps.mobile.sdk

class SdkSettings {
    companion object {
        var width: Int = 0;
        var height: Int = 0;
        /**
         * Reading callback before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var callback: (String) -> Unit

        var timestamp: Long = 0;
        var token: String = "";
    }
}
