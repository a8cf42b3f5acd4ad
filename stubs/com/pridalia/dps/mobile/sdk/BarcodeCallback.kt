// Stand-in for the camera barcode-scanner library the bridge's scan screen embeds (not served here): what the scanner reports.
package com.pridalia.dps.mobile.sdk

interface BarcodeCallback {
    fun a(result: ScanResult)

    fun a(resultPoints: List<ResultPoint>)
}
