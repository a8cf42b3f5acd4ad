/*
 * Bridge fragment variant that passes true as the third BridgeFragment constructor argument, and
 * also keeps a no-argument constructor.
 */
package com.pridalia.dps.mobile.sdk.bridge.view

import android.app.Activity
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import com.pridalia.dps.mobile.sdk.bridge.model.BridgeConfig

class BridgePopup: BridgeFragment {
    constructor()
    constructor(activity: Activity, config: BridgeConfig) : super(activity, config, true)
}
