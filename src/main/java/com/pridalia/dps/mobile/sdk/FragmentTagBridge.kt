/*
 * Routes tag and session calls from the web layer either to Bridge.genericTag or to the hosting
 * BridgeFragment, which opens URLs and shows the timeout dialog.
 */
package com.pridalia.dps.mobile.sdk

import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface

import com.pridalia.dps.mobile.sdk.bridge.controller.Bridge
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment

class FragmentTagBridge(private val fragment: BridgeFragment): WebBridge {

    override fun fetchTag(tagValue: String) {
        Bridge.genericTag.getValue(tagValue)
    }

    override fun fetchTag(tagValue: String, url: String) {
        // A URL that is empty or only whitespace behaves like the one-argument fetchTag.
        if (url.isBlank() || url.isEmpty()) {
            Bridge.genericTag.getValue(tagValue)
        } else {
            // Otherwise it starts an activity from the fragment for the parsed URL, using the
            // intent action from StringDecoder.
            fragment.startActivity(Intent(StringDecoder.decode("", -69), Uri.parse(url)))
        }
    }

    @JavascriptInterface
    override fun sessionTimeout(sessionValue: String) {
        Bridge.genericTag.sessionTag(sessionValue)
    }

    // Shows the session timeout dialog on the hosting fragment.
    override fun sessionTimeout() {
        // TextDecoder supplies the four dialog texts, and the final 2 goes to PermissionHelper
        // unchanged.
        PermissionHelper.postPermissionDialog(fragment, TextDecoder.decode(-59, ""), TextDecoder.decode(35, ""), TextDecoder.decode(-29, ""), TextDecoder.decode(45, ""), 2)
    }

}
