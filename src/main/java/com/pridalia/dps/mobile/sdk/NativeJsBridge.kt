package com.pridalia.dps.mobile.sdk

import android.webkit.JavascriptInterface

import org.json.JSONException

/**
 * JavaScript bridge interface between Android code and WebView JavaScript.
 * Provides methods for retrieving device information and checking network status.
 */
interface NativeJsBridge {

    /**
     * Retrieves device information.
     */
    @JavascriptInterface
    @Throws(IllegalAccessException::class, JSONException::class)
    fun getDeviceInfo()

    /**
     * Checks the current network connectivity status of the device.
     */
    @JavascriptInterface
    fun checkNetworkStatus()
}
