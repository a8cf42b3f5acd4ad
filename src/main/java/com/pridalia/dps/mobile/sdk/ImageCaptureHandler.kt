/*
 * Serves two JavaScript-callable requests, taking a camera photo or picking a gallery image, and
 * returns the encoded image to the page by passing a script string to evaluateJS. takePhoto runs a
 * permission check first: if it passes, the camera opens; otherwise a dialog leads to
 * permissionLauncher, and a denial there falls back to settingsLauncher. Both entry points store
 * the size fields, but only the picker path scales to them. Every launcher is registered in a
 * field initializer, so the handler has to be built during the fragment's initialization.
 */
package com.pridalia.dps.mobile.sdk

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment

internal class ImageCaptureHandler(
    private val fragment: BridgeFragment,
    private val evaluateJS: (String) -> Unit
) : PhotoBridge {

    /**
     * Set by each JavaScript call and read only when a picker result arrives, so a second call
     * before that result replaces the size.
     */
    private var maxWidth = 0
    private var maxHeight = 0

    private val cameraLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A non-OK result, such as a cancelled capture, sends nothing to the page and shows a
            // dialog with threshold 1 instead.
            if (it.resultCode == Activity.RESULT_OK) {
                try {
                    // A missing or non-bitmap extra throws and is reported through the catch below
                    val bitmap = it.data?.extras?.get(TextCipher.decode(-70, "")) as Bitmap
                    // Only a bitmap that InputValidator accepts is encoded and posted; otherwise
                    // the page gets no reply.
                    if (InputValidator.hasBitmap(bitmap)) {
                        postEvaluate(fragment.encodeImage(bitmap))
                    }
                } catch (exception: Exception) {
                    postEvaluate(TextCipher.decode(214, ""))
                }
            } else {
                PermissionHelper.postPermissionDialog(
                    fragment,
                    message = TextCipher.decode(118, ""),
                    threshold = 1,
                )
            }
        }

    private val permissionLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { allow ->
            if (allow) {
                fragment.setThreshold(StringCipher.decode("", 6))
                launchCamera()
            } else {
                // settingsLauncher's callback checks the permission again when the user returns.
                PermissionHelper.requestPermission(fragment, 106, settingsLauncher)
            }
        }

    private val settingsLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // If the check still fails, the flow ends silently without any reply to the page.
            if (!PermissionHelper.hasLocationPermission(fragment.requireContext())) return@registerForActivityResult
            launchCamera()
        }

    private val photoPickerLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) {
                try {
                    // If the fragment has no context, source stays null, and the null carries
                    // through bitmap and resizedBitMap to hasBitmap.
                    val source = fragment.context?.let { context -> ImageDecoder.createSource(context.contentResolver, uri) }
                    val bitmap = source?.let { src -> ImageDecoder.decodeBitmap(src).copy(Bitmap.Config.RGBA_F16, true) }
                    // The image is scaled to exactly maxWidth by maxHeight, ignoring aspect ratio:
                    // a 4000x3000 photo with (800, 800) becomes 800x800. Zero or negative sizes
                    // make createScaledBitmap throw, which the catch below reports.
                    val resizedBitMap = bitmap?.let { bmp -> Bitmap.createScaledBitmap(bmp, maxWidth, maxHeight, false) }
                    if (InputValidator.hasBitmap(resizedBitMap)) {
                        val encodedImage = resizedBitMap?.let { bmp -> fragment.encodeImage(bmp) }
                        postEvaluate(encodedImage)
                    }
                } catch (exception: Exception) {
                    postEvaluate(TextCipher.decode(1053, ""))
                    exception.printStackTrace()
                }
            }
        }

    private fun launchCamera() {
        val cameraIntent = Intent(StringCipher.decode("", -45))
        try {
            // Exceptions here are only printed, so the page never hears back.
            cameraLauncher.launch(cameraIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun postEvaluate(data: String?) {
        // Each call makes a new main-looper Handler and runs evaluate one second later.
        Handler(Looper.getMainLooper()).postDelayed({ evaluate(data) }, 1000L)
    }

    private fun evaluate(data: String?) {
        // Nothing runs once the fragment's view is gone, and errors from evaluateJS are swallowed.
        fragment.view?.let {
            try {
                // A null data is appended as the text "null" between the two fixed pieces.
                evaluateJS(
                   StringBuilder().append(StringCipher.decode("", 3))
                        .append(data)
                        .append(StringCipher.decode("", 109))
                        .toString()
                )
            } catch (_: Exception) {}
        }
    }

    @JavascriptInterface
    override fun takePhoto(maxWidth: Int, maxHeight: Int) {
        this.maxWidth = maxWidth
        this.maxHeight = maxHeight
        val context = fragment.requireContext()
        if (PermissionHelper.hasLocationPermission(context)) {
            launchCamera()
        } else {
            if (TextCipher.decode(667, "") in fragment.config.appData) {
                // The !! assumes appData holds this entry, which supplies the dialog's first two
                // texts.
                val cameraConfig = fragment.config.appData[TextCipher.decode(174, "")]!!
                PermissionHelper.postPermissionDialog(
                    fragment,
                    cameraConfig[TextCipher.decode(2303, "")].toString(),
                    cameraConfig[TextCipher.decode(84, "")].toString(),
                    TextCipher.decode(4, ""),
                    TextCipher.decode(20, ""),
                    threshold = 4,
                    launcher = permissionLauncher,
                )
            } else {
                // Without that config entry, the dialog gets empty first two texts.
                PermissionHelper.postPermissionDialog(
                    fragment,
                    "",
                    "",
                    TextCipher.decode(2067, ""),
                    TextCipher.decode(101, ""),
                    threshold = 4,
                    launcher = permissionLauncher,
                )
            }
        }
    }

    @JavascriptInterface
    override fun selectFromPhotos(maxWidth: Int, maxHeight: Int) {
        this.maxWidth = maxWidth
        this.maxHeight = maxHeight
        // No permission check is made; the picker opens directly, limited to images.
        photoPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

}
