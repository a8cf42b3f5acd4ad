/*
 * Declares JavaScript-callable entry points for fetching a tag and reporting a session timeout,
 * each overloaded.
 */
package com.pridalia.dps.mobile.sdk

import android.webkit.JavascriptInterface

interface WebBridge {
    @JavascriptInterface
    fun fetchTag(name: String, url: String)

    @JavascriptInterface
    fun fetchTag(name: String)

    @JavascriptInterface
    fun sessionTimeout(name: String)

    @JavascriptInterface
    fun sessionTimeout()
}
