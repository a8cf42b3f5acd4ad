/*
 * Exposes JavaScript-callable share and print actions that take a base64-encoded image plus
 * optional text and URL. Sharing decodes the image into a bitmap and writes it as a PNG into the
 * external cache. On Q and newer it also inserts a JPEG copy into MediaStore and attaches that
 * URI; otherwise it attaches a file URI of the cached PNG. Text and URL go into the same intent,
 * and a chooser is launched through an activity-result launcher whose callback deletes the row
 * recorded in lastImageUri. Printing decodes the image the same way and hands the bitmap to
 * PrintHelper.
 */
package com.pridalia.dps.mobile.sdk

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Base64
import android.webkit.JavascriptInterface
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.print.PrintHelper
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class PhotoShareBridge(private val fragment: BridgeFragment) : ShareBridge {

    private val resolver = fragment.requireContext().contentResolver
    /**
     * Set by each saveBitmapToMediaStore call that reaches the insert, even to null when the
     * insert returns null, and read by the launcher callback once the chooser returns.
     */
    private var lastImageUri: Uri? = null

    @SuppressLint("SetWorldReadable")
    fun shareBase64Image(base64: String, message: String?, url: String?) {
        try {
            // A VM policy built with no detections replaces the current one, so the file URI
            // attached below is not flagged.
            StrictMode.setVmPolicy((StrictMode.VmPolicy.Builder()).build())

            val shareIntent = Intent(TextTable.a("", 3))
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            shareIntent.type = TextTable.a("", -129)

            // add the image
            if (base64.isNotEmpty()) {
                val bytes = Base64.decode(base64, Base64.DEFAULT)
                val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                val localImage = File(fragment.requireContext().externalCacheDir, File.separator + TextTable.a("", 1071))
                val out = FileOutputStream(localImage)
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                out.close()
                localImage.setReadable(false, true)
                val imageUri: Uri?
                val attr : String;
                // The extra key differs by branch; on Q and newer the cached PNG is still written
                // but only the MediaStore URI is attached.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    attr = TextTable.a("", 3)
                    imageUri = saveBitmapToMediaStore(bmp)
                } else {
                    val attr1 = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                        // On P only, a StrictMode static method named by the table is invoked
                        // reflectively before the extra key is picked.
                        StrictMode::class.java.getMethod(TextTable.a("", 57)).invoke(null)
                        TextTable.a("", 1107)
                    } else {
                        TextTable.a("", 741)
                    }
                    imageUri = Uri.fromFile(localImage)
                    attr = attr1
                }
                shareIntent.putExtra(attr, imageUri)
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // add text
            if (message?.isNotEmpty() == true) {
                shareIntent.putExtra(TextTable.a("", 3), message)
            }

            if (url?.isNotEmpty() == true) {
                shareIntent.putExtra(TextTable.a("", 49), url)
            }
            launcher.launch(Intent.createChooser(shareIntent, TextTable.a("", 11)))

        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure above, including a bad base64 string or an undecodable image, ends here
            // and is logged with the current time.
            EventReporter.logEvent(fragment.requireContext(), TimeRangeParser.currentTime, TextTable.a("", 54), false, true, TextTable.a("", -93))
        }
    } //end shareBase64Image()

    /**
     * Writes the bitmap as a quality-100 JPEG into a new row under EXTERNAL_CONTENT_URI, with
     * DIRECTORY_PICTURES and a millisecond timestamp among the column values, then sets one column
     * to 0. Returns the row URI, or null on any exception.
     */
    fun saveBitmapToMediaStore(bmp: Bitmap): Uri? {
        val values = ContentValues()
        try {
            values.put(
                TextTable.a("", 1845),
                TextTable.a("", 5) + System.currentTimeMillis() + TextTable.a("", 675)
            )
            values.put(TextTable.a("", 525), TextTable.a("", -113))
            values.put(
                TextTable.a("", 197),
                Environment.DIRECTORY_PICTURES
            )
            values.put(TextTable.a("", 6), 1)

            // write the image
            lastImageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            val out: OutputStream? = lastImageUri?.let { uri -> resolver.openOutputStream(uri) }
            out?.use { stream -> bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream) }
            out?.flush()
            out?.close()

            // Cleared so the update changes only the single column put next.
            values.clear()
            values.put(TextTable.a("", 123), 0)
            lastImageUri?.let { u -> resolver.update(u, values, null, null) }

            return lastImageUri
        } catch (ex: Exception) {
            return null
        }
    }

    /**
     * Unlike sharing, decode errors here are not caught and reach the JavaScript caller.
     */
    fun printBase64Image(base64: String) {
        val printHelper = PrintHelper(fragment.requireContext())
        printHelper.scaleMode = PrintHelper.SCALE_MODE_FIT

        // decode base64 to byte array
        val byteArray = Base64.decode(base64, Base64.DEFAULT)

        // create bitmap from byte array
        val bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)

        // send to printer
        printHelper.printBitmap(TextTable.a("", 1911), bmp)
    }

    /**
     * As a property initializer this registers at construction, which the Activity Result API
     * requires before the fragment is started. When no URI was recorded (before Q, or after a
     * failed insert), the non-null assertion throws and the catch ignores it.
     */
    private val launcher =
        fragment.registerForActivityResult(StartActivityForResult()) {
            try {
                resolver.delete(lastImageUri!!, null, null)
            } catch (e: Exception) {
            }

        }

    @JavascriptInterface
    override fun sharePhoto(base64Image: String, text: String?, url: String?) {
        shareBase64Image(base64Image, text, url)
    }

    /**
     * Text and URL are ignored; only the image is printed.
     */
    @JavascriptInterface
    override fun printPhoto(base64Image: String, text: String?, url: String?) {
        printBase64Image(base64Image)
    }

    @JavascriptInterface
    override fun shareText(text: String, url: String?) {
        shareBase64Image("", text, url)
    }
} //end class PhotoShareBridge
