/*
 * Runs a barcode-scanning screen and hands the scanned text back to the caller as an activity
 * result. onCreate builds the view binding, adds system-bar inset listeners to the cancel and
 * rotate views, and sets up the scanner with a one-format decoder factory, the launching intent
 * and the callback. When the callback gets a result, finishWithResult puts the text in the result
 * intent and closes the activity. The paused flag decides which scanner call each toggle click
 * makes, and lifecycle callbacks call scanner methods b() and c() in pairs.
 */
package com.pridalia.dps.mobile.sdk.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.pridalia.dps.mobile.sdk.BarcodeCallback
import com.pridalia.dps.mobile.sdk.BarcodeDecoderFactory
import com.pridalia.dps.mobile.sdk.BarcodeFormat
import com.pridalia.dps.mobile.sdk.R
import com.pridalia.dps.mobile.sdk.ResultPoint
import com.pridalia.dps.mobile.sdk.ScanQrBinding
import com.pridalia.dps.mobile.sdk.ScanResult
import com.pridalia.dps.mobile.sdk.StringResolver
import com.pridalia.dps.mobile.sdk.TextResolver

class ScanQRActivity : AppCompatActivity() {

    private lateinit var binding: ScanQrBinding
    /**
     * Starts false, so the first toggle sets it to true and calls e(); onCreate resets it on every
     * creation.
     */
    private var paused = false
    /**
     * Only the full-result method acts: it finishes with RESULT_OK and the scanned text.
     */
    private val barcodeCallback: BarcodeCallback = object : BarcodeCallback {
        override fun a(result: ScanResult) {
            finishWithResult(RESULT_OK, result.text)
        }

        override fun a(resultPoints: List<ResultPoint>) {
            // Intermediate result points are not used
        }
    }

    fun getBinding(): ScanQrBinding = binding

    /**
     * An empty contact leaves the extra out, so the caller gets an intent with no data. setResult
     * has to run before finish for the result to reach the caller.
     */
    fun finishWithResult(result: Int, contact: String) {
        val intent = Intent()
        if (contact.isNotEmpty()) {
            intent.putExtra(StringResolver.decode(2, ""), contact)
        }
        setResult(result, intent)
        finish()
    }

    /**
     * onCreate hides the toggle button when the package manager reports that the resolved feature
     * name is missing.
     */
    fun hasCameraFeature(): Boolean {
        return applicationContext.packageManager.hasSystemFeature(StringResolver.decode(147, ""))
    }

    /**
     * Each click flips paused. Going from paused to running calls d(), and the reverse calls e().
     */
    fun toggleScanning() {
        if (paused) {
            paused = false
            getBinding().barcodeScanner.d()
        } else {
            paused = true
            getBinding().barcodeScanner.e()
        }
    }



    // --- COMPANION OBJECT FOR HELPERS ---
    companion object {

        /**
         * Only ClassNotFoundException becomes false; other loading errors, such as linkage errors,
         * still propagate.
         */
        private fun isClassAvailable(className: String): Boolean {
            return try {
                Class.forName(className)
                true
            } catch (_: ClassNotFoundException) {
                false
            }
        }

        private fun onToggleScanClick(activity: ScanQRActivity, view: View) {
            activity.toggleScanning()
        }

        /**
         * Turns the button 180 degrees about its centre over 500 ms at a constant rate. Then it
         * calls b(), rewrites an extra on the activity's own intent, passes that intent back
         * through a(), and calls c().
         */
        private fun onRotateCameraClick(activity: ScanQRActivity, view: View) {
            val rotateAnimation = RotateAnimation(
                0f, 180f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            rotateAnimation.duration = 500
            rotateAnimation.interpolator = LinearInterpolator()
            activity.getBinding().rotateButton.startAnimation(rotateAnimation)

            activity.getBinding().barcodeScanner.b()
            // getIntExtra falls back to -1, so a missing extra takes the else branch and writes 1.
            // A positive value writes -1 instead.
            if (activity.intent.getIntExtra(TextResolver.decode("", 1003), -1) > 0) {
                activity.intent.putExtra(TextResolver.decode("", 6), -1)
            } else {
                activity.intent.putExtra(TextResolver.decode("", -48), 1)
            }

            activity.getBinding().barcodeScanner.a(activity.intent)
            activity.getBinding().barcodeScanner.c()
        }

        private fun onCloseClick(activity: ScanQRActivity, view: View) {
            activity.finish()
        }

        /**
         * The cast throws if the view's layout params are not margin params. Returning CONSUMED
         * stops the insets from reaching the view's children.
         */
        private fun applySystemBarMargins(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val lp = v.layoutParams as ViewGroup.MarginLayoutParams
            lp.setMargins(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom + 5)
            v.layoutParams = lp
            return WindowInsetsCompat.CONSUMED
        }

        /**
         * Only the right margin changes, set to the right inset plus 10. The other margins keep
         * their values.
         */
        private fun applyRightMarginInset(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val lp = v.layoutParams as ViewGroup.MarginLayoutParams
            lp.rightMargin = systemBars.right + 10
            v.layoutParams = lp
            return WindowInsetsCompat.CONSUMED
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScanQrBinding.inflate(layoutInflater)
        setContentView(getBinding().root)

        // Edge-to-edge drawing is switched on only when the class named by the resolved string can
        // be loaded.
        if (isClassAvailable(StringResolver.decode(31, ""))) {
           enableEdgeToEdge()
        }

        // The !! throws if the layout has no view with this id.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.btn_cancel)!!) { v, insets ->
            applySystemBarMargins(v, insets)
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.rotate_camera)!!) { v, insets ->
            applyRightMarginInset(v, insets)
        }

        paused = false

        // The decoder factory is limited to the single format in this list.
        val formats: Collection<BarcodeFormat> = listOf(BarcodeFormat.c)
        getBinding().barcodeScanner.barcodeView.setDecoderFactory(BarcodeDecoderFactory(formats))
        getBinding().barcodeScanner.a(intent)
        getBinding().barcodeScanner.setStatusText("")
        getBinding().barcodeScanner.a(barcodeCallback)

        // Hiding the toggle button means toggleScanning cannot be reached on such devices.
        if (!hasCameraFeature()) {
            getBinding().toggleButton.visibility = View.GONE
        }

        getBinding().toggleButton.setOnClickListener { onToggleScanClick(this, it) }
        getBinding().rotateButton.setOnClickListener { onRotateCameraClick(this, it) }
        getBinding().closeButton.setOnClickListener { onCloseClick(this, it) }
    }

    /**
     * b() here pairs with c() in onResume, the same pair the rotate handler calls around passing
     * the intent again.
     */
    override fun onPause() {
        super.onPause()
        getBinding().barcodeScanner.b()
    }

    override fun onResume() {
        super.onResume()
        getBinding().barcodeScanner.c()
    }
}
