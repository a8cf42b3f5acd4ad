/*
 * Inflates R.layout.bridge and finds its web view and progress bar at construction. A missing id
 * throws through !!.
 */
package com.pridalia.dps.mobile.sdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar

/** Binds the views of R.layout.bridge by id, as view binding would. */
class BridgeBinding private constructor(val root: View) {
    val webView: WebView = root.findViewById(R.id.webView)!!
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)!!

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): BridgeBinding = inflate(inflater, null, false)

        /**
         * Passing false for attachToParent gives the layout's own root, which the caller must then
         * add to a hierarchy itself.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BridgeBinding =
            BridgeBinding(inflater.inflate(R.layout.bridge, parent, attachToParent))
    }
}
