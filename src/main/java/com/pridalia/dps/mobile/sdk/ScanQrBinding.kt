/*
 * Inflates R.layout.scan_qr and finds its barcode scanner view and three buttons once, at
 * construction.
 */
package com.pridalia.dps.mobile.sdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

/** Binds the views of R.layout.scan_qr by id, as view binding would. */
class ScanQrBinding private constructor(val root: View) {
    /**
     * The view under barcode_scanner must really be a BarcodeScannerView. A view of another class
     * there fails with ClassCastException when this field is assigned.
     */
    val barcodeScanner: BarcodeScannerView = root.findViewById(R.id.barcode_scanner)!!
    /**
     * The ids differ from the field names (closeButton is btn_cancel, rotateButton is
     * rotate_camera), so renaming an id in the layout means changing it here too.
     */
    val closeButton: Button = root.findViewById(R.id.btn_cancel)!!
    val rotateButton: Button = root.findViewById(R.id.rotate_camera)!!
    val toggleButton: Button = root.findViewById(R.id.toggle_button)!!

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ScanQrBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ScanQrBinding =
            ScanQrBinding(inflater.inflate(R.layout.scan_qr, parent, attachToParent))
    }
}
