/*
 * Lets JavaScript trigger a permission check by handing the fragment and evaluateJS to
 * PermissionHelper's shared instance, which sends the device state.
 */
package com.pridalia.dps.mobile.sdk

import android.webkit.JavascriptInterface
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment

internal class PermissionBridge(
    private val fragment: BridgeFragment,
    private val evaluateJS: (String) -> Unit
) : PermissionJsInterface {
    @JavascriptInterface
    override fun checkPermissions() {
        PermissionHelper.instance.sendDeviceState(fragment, evaluateJS)
    }
}
