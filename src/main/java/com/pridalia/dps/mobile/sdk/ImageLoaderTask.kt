/*
 * Reads an image from a content Uri, scans it for a QR code with ZXing and reports the outcome to
 * the web page through evaluateJs. run calls decodeAndDisplay on whatever thread executes this
 * Runnable. That method decodes the bitmap, turns its pixels into a luminance source, binarizes it
 * and decodes it. Success and failure both build a JSONObject, pass it to postResult, send device
 * state and log an event. postResult delivers the result one second later on the main looper, and
 * sendResultToJs drops it if the fragment's view is gone by then.
 */
package com.pridalia.dps.mobile.sdk

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import org.json.JSONObject

class ImageLoaderTask(
    var uri: Uri,
    var fragment: BridgeFragment,
    var evaluateJs: (js: String) -> Unit,
    var startTime:String
) : Runnable {

    override fun run() {
        decodeAndDisplay()
    }

    fun decodeAndDisplay() {
        try {
            val context = fragment.context
            val source = context?.let { ImageDecoder.createSource(it.contentResolver, uri) }
            // A missing context or bitmap ends up in the error branch below
            val bmp = source?.let { ImageDecoder.decodeBitmap(it).copy(Bitmap.Config.RGBA_F16, true) }!!
            // One ARGB int per pixel, so a 640x480 image needs 307200 entries; getPixels fills the
            // rows with a stride equal to the width.
            val data = IntArray(bmp.width * bmp.height)
            bmp.getPixels(data, 0, bmp.width, 0, 0, bmp.width, bmp.height)
            val pb = RGBLuminanceSource(bmp.width, bmp.height, data)

            val pipeline = BinaryBitmap(HybridBinarizer(pb))

            // Throws when no QR code is found or it cannot be read, which sends control to the
            // catch branch.
            val result = QRCodeReader().decode(pipeline)

            val json = JSONObject().apply {
                put(TextResolver.resolve(6, ""), TextResolver.resolve(118, ""))
                put(TextResolver.resolve(6, ""), result.text)
            }
            postResult(json)
            PermissionHelper.instance.sendDeviceState(fragment, evaluateJs)
            EventReporter.logEvent(fragment.requireContext(), startTime, TextResolver.resolve(144, ""), true, true, TextResolver.resolve(95, ""))
        } catch (e: Exception) {
            // Without a view the failure is neither posted nor logged.
            if (fragment.view == null) return
            val errJson = JSONObject().apply {
                put(TextResolver.resolve(54, ""), TextResolver.resolve(30, ""))
                put(TextResolver.resolve(25, ""), "")
            }
            postResult(errJson)
            PermissionHelper.instance.sendDeviceState(fragment, evaluateJs)
            EventReporter.logEvent(fragment.requireContext(), startTime, TextResolver.resolve(93, ""), false, true, TextResolver.resolve(45, ""))
        }
    }

    fun postResult(result: JSONObject) {
        Handler(Looper.getMainLooper()).postDelayed({
            sendResultToJs(this,result)
        }, 1000L)
    }


     companion object {

    /**
     * Sends the result to JavaScript while the fragment still has a view.
     */
    @JvmStatic
    fun sendResultToJs(r:ImageLoaderTask,obj: JSONObject) {
        // Checked again here because the view can disappear during the one-second delay.
        if (r.fragment.view == null) return
        try {
            r.evaluateJs(StringDecoder.decode("", 4)+obj+StringDecoder.decode("", 527))
        } catch (e: Exception) {
        }
    }
}

}
