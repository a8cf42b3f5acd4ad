// Stand-in for the camera barcode-scanner library the bridge's scan screen embeds (not served here). The camera is a
// device and is not rebuilt: the view takes the calls the screen makes and reads no frame.
package com.pridalia.dps.mobile.sdk

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class BarcodeScannerView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val barcodeView = BarcodeView(context)

    fun a(intent: Intent) {}

    fun a(callback: BarcodeCallback) {}

    fun setStatusText(text: String) {}

    fun b() {}

    fun c() {}

    fun d() {}

    fun e() {}

    class BarcodeView(context: Context) : View(context) {
        fun setDecoderFactory(factory: BarcodeDecoderFactory) {}
    }
}
