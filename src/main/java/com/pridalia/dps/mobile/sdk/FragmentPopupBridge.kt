/*
 * Lets page JavaScript close the popup shown by a BridgeFragment, which is typed here as a
 * DialogFragment.
 */
package com.pridalia.dps.mobile.sdk

import android.webkit.JavascriptInterface

import androidx.fragment.app.DialogFragment

import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import com.pridalia.dps.mobile.sdk.bridge.view.BridgeView

class FragmentPopupBridge(private val fragment: BridgeFragment): PopupBridge {

    @JavascriptInterface
    override fun dismissPopup() {
        val dialog: DialogFragment = fragment
        // The dismiss is skipped when the fragment is also a BridgeView.
        if (dialog !is BridgeView && dialog is BridgeFragment) dialog.dismiss()
    }

}
