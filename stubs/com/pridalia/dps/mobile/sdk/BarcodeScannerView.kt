// Stand-in for the camera barcode-scanner library the bridge's scan screen embeds (not served here). The camera is a
// device and is not rebuilt: the view keeps what the screen hands it and whether scanning runs; no frame is read.
package com.pridalia.dps.mobile.sdk

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class BarcodeScannerView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val barcodeView = BarcodeView(context)
    private var statusText = ""
    private var callback: BarcodeCallback? = null
    private var scanning = false

    fun a(intent: Intent) {}

    fun a(callback: BarcodeCallback) {
        this.callback = callback
    }

    fun setStatusText(text: String) {
        statusText = text
    }

    fun b() { scanning = false }

    fun c() { scanning = true }

    fun d() { scanning = true }

    fun e() { scanning = false }

    class BarcodeView(context: Context) : View(context) {
        private var decoderFactory: BarcodeDecoderFactory? = null

        fun setDecoderFactory(factory: BarcodeDecoderFactory) {
            decoderFactory = factory
        }
    }
}
