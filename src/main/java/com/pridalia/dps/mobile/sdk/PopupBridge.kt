/*
 * Contract for a JavaScript-callable action that closes the current popup.
 */
package com.pridalia.dps.mobile.sdk

import android.webkit.JavascriptInterface

interface PopupBridge {

    @JavascriptInterface
    fun dismissPopup()

}
