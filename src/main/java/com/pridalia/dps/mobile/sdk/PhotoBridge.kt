package com.pridalia.dps.mobile.sdk

import android.webkit.JavascriptInterface

/**
 * Javascript bridge interface exposed to a WebView.
 */
interface PhotoBridge {

    @JavascriptInterface
    fun takePhoto(maxWidth: Int, maxHeight: Int)

    @JavascriptInterface
    fun selectFromPhotos(maxWidth: Int, maxHeight: Int)
}
