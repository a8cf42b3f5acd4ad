package com.pridalia.dps.mobile.sdk

import android.webkit.JavascriptInterface
import org.json.JSONException
import java.text.ParseException

/**
 * Javascript bridge interface exposed to a WebView.
 */
interface ContactsBridge {

    @JavascriptInterface
    @Throws(ParseException::class, JSONException::class)
    fun getContacts()

    @JavascriptInterface
    fun getOneContact()
}
