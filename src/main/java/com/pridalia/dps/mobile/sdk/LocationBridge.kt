package com.pridalia.dps.mobile.sdk

import android.webkit.JavascriptInterface

/**
 * Javascript bridge interface exposed to a WebView.
 */
interface LocationBridge {

    @JavascriptInterface
    fun getLocation()
}
