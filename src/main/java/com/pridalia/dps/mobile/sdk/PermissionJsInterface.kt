/*
 * Declares the one permission check a JavaScript bridge object must expose.
 */
package com.pridalia.dps.mobile.sdk

import android.webkit.JavascriptInterface

interface PermissionJsInterface {

    @JavascriptInterface
    fun checkPermissions()
}
