package com.pridalia.dps.mobile.sdk.bridge.controller

import android.app.Activity
import com.pridalia.dps.mobile.sdk.bridge.model.BridgeConfig
import com.pridalia.dps.mobile.sdk.bridge.view.BridgePopup
import com.pridalia.dps.mobile.sdk.bridge.view.BridgeView
import com.pridalia.dps.mobile.sdk.interfaces.GenericTag

/**
 * The core controller class
 */
class Bridge {
    /**
     * Use your activity context as the first parameter
     * @param activity Activity context
     * @param config The BridgeConfig you need
     */
    constructor(activity: Activity, config: BridgeConfig) {
        this.activity = activity
        this.config = config
    }
    private val activity: Activity
    private var config: BridgeConfig

    /**
     * Returns the bridge popup
     */
    fun popup(): BridgePopup {
        return BridgePopup(this.activity, this.config)
    }

    /**
     * Returns the bridge view
     */
    fun view(): BridgeView {
        return BridgeView(this.activity, this.config)
    }

    companion object {
        lateinit var genericTag: GenericTag
    }
}
