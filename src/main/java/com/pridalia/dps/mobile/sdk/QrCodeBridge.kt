/*
 * Declares JavaScript-callable actions for scanning a QR code and selecting one from photos.
 */
package com.pridalia.dps.mobile.sdk

import android.webkit.JavascriptInterface

interface QrCodeBridge {
    @JavascriptInterface
    fun scanQRCode()

    @JavascriptInterface
    fun selectQRCodeFromPhotos()
}
