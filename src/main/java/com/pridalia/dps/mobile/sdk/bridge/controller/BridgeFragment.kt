/*
 * Hosts a web view inside a dialog fragment, which the three-argument constructor can size as a
 * bottom sheet, and connects that page to native code. When the view is created with both an
 * activity and a web view present, it stores a script-running callback in SdkSettings and exposes
 * an SdkJsBridge object to page scripts. It also keeps the view's pixel size in SdkSettings and
 * loads config.url with that width and height appended. When the page finishes, the loader is
 * hidden, doneTime is recorded and one of two EventReporter events is logged, depending on whether
 * the final URL equals the URL that was built. Helper methods turn a content Uri into a Bitmap and
 * a Bitmap into Base64 JPEG text.
 */
package com.pridalia.dps.mobile.sdk.bridge.controller

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.ColorInt
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.pridalia.dps.mobile.sdk.BridgeBinding
import com.pridalia.dps.mobile.sdk.EventReporter
import com.pridalia.dps.mobile.sdk.ListenerRegistry
import com.pridalia.dps.mobile.sdk.PermissionHelper
import com.pridalia.dps.mobile.sdk.SdkEventListener
import com.pridalia.dps.mobile.sdk.SdkJsBridge
import com.pridalia.dps.mobile.sdk.SdkSettings
import com.pridalia.dps.mobile.sdk.StorageHelper
import com.pridalia.dps.mobile.sdk.StringTable
import com.pridalia.dps.mobile.sdk.TextTable
import com.pridalia.dps.mobile.sdk.TimeRangeParser
import com.pridalia.dps.mobile.sdk.bridge.model.BridgeConfig
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * A [DialogFragment] that hosts a web view and can be displayed from your app as a bottom sheet
 * on top of the current Activity.
 */
open class BridgeFragment : DialogFragment {
    /**
     * Added to ListenerRegistry in onStart and removed in onStop, so the registry holds it only
     * while the fragment is started; its onEvent has an empty body.
     */
    private val listener = Listener()
    /**
     * Assigned in onViewCreated from the activity's private preferences, and only on the branch
     * where a web view exists; otherwise it stays null.
     */
    private var sharedPreferences: SharedPreferences? = null
    /**
     * Epoch milliseconds taken when the posted load block runs on the main looper, just before the
     * nested view post that calls loadUrl.
     */
    var startTime: Long = 0
        set(value) {
            try {
                field = value
            } catch (e: IOException) {
            }
        }
    /**
     * Epoch milliseconds set in onPageFinished, and only when progress is 100 and the layout has a
     * progress bar.
     */
    var doneTime: Long = 0
        set(value) {
            try {
                field = value
            } catch (e: IOException) {
            }
        }
    /**
     * Taken from TimeRangeParser.currentTime at the start of onViewCreated and passed unchanged to
     * each EventReporter.logEvent call.
     */
    var sTime:String = ""
    /**
     * Only the three-argument constructor sets this; after the no-argument constructor it stays
     * null, so onViewCreated does nothing and the image helpers get no content resolver.
     */
    var bridgeActivity: Activity? = null

    /**
     * Created in onCreateView; every later access goes through ?. or !!, so a !! after the view is
     * destroyed throws NullPointerException.
     */
    private var binding: BridgeBinding? = null
    /**
     * Assigned only by the three-argument constructor; onViewCreated reads it only when
     * bridgeActivity is non-null, which that same constructor guarantees.
     */
    lateinit var config: BridgeConfig

    /**
     * A no-argument constructor is what the fragment framework uses to re-create the fragment;
     * such an instance has no activity or config and shows no page.
     */
    constructor()

    /**
     * Creates a fragment that can be displayed as a Bottom Sheet in your custom [activity] using the [config].
     * You need to set [popup] to true, if you want to display the fragment as a Bottom Sheet.
     */
    constructor(activity: Activity, config: BridgeConfig, popup: Boolean) {
        bridgeActivity = activity
        this.config = config

        // Show [Fragment] as bottom sheet
        if (popup) {
            // The dialog and its window exist only once the fragment starts.
            lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_START) this.dialog?.window?.let { window ->
                    val displayMetrics = this.resources.displayMetrics
                    val screenWidth = displayMetrics.widthPixels
                    val screenHeight = displayMetrics.heightPixels
                    // Example: on a 1080 by 2000 pixel display the window becomes 1080 wide and
                    // 1600 high, anchored to the bottom edge.
                    val heightRatio = 0.8
                    window.setLayout(screenWidth, (screenHeight * heightRatio).toInt())
                    window.setGravity(Gravity.BOTTOM)
                }
            })
            // Lets a back press or a touch outside the sheet dismiss the dialog.
            this.isCancelable = true
        }
    }

    /**
     * Reports whether a class with this name can be loaded; onViewCreated uses the answer to
     * choose between two ways of building and loading the page URL.
     */
    private fun isClass(className: String): Boolean {
        return try {
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    /**
     * Encode a [Bitmap] as Base64.
     *
     * @param bm a [Bitmap] to encode.
     * @return a [String] with BASE 64 encoded bitmap.
     */
    fun encodeImage(bm: Bitmap): String? {
        // Compresses at JPEG quality 100; NO_WRAP keeps the Base64 result on a single line with no
        // newline characters.
        val outputStream = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)

        val b: ByteArray = outputStream.toByteArray()
        return Base64.encodeToString(b, Base64.NO_WRAP)
    }

    /**
     * Get a [Bitmap] from a [Uri].
     *
     * @param data a [Uri] containing a file location to transform to a [Bitmap].
     * @return the decoded [Bitmap]
     */
    @Throws(IOException::class)
    fun getBitmapFromUri(data: Uri): Bitmap {
        val result: Bitmap

        // API levels below 29 use the deprecated MediaStore.getBitmap, while 29 and above decode
        // through ImageDecoder; decoding failures surface as the declared IOException.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            @Suppress("DEPRECATION")
            result = MediaStore.Images.Media.getBitmap(bridgeActivity?.contentResolver, data)
        } else {
            val source = bridgeActivity?.contentResolver?.let { ImageDecoder.createSource(it, data) }
            // With no activity the source is null and this !! throws NullPointerException instead
            // of IOException.
            result = ImageDecoder.decodeBitmap(source!!)
        }

        return result
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog fragment attaches the returned root view
        // itself.
        binding = BridgeBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onStart() {
        try {
            super.onStart()
            ListenerRegistry.addListener(listener)
        }catch (e:IOException){
        }
    }

    override fun onStop() {
        try {
            super.onStop()
            ListenerRegistry.removeListener(listener)
        }catch (e: IOException){
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

       // Captured before the branch, so every event logged later for this view uses the same start
       // value.
       sTime = TimeRangeParser.currentTime

        // If the activity exists but the layout has no web view, four stored keys are reset
        // through setThreshold. If both exist, the page is set up. With no activity nothing
        // happens.
        if ((bridgeActivity != null && binding?.webView == null)) {
            setThreshold(TextTable.lookup("",7))
            setThreshold(TextTable.lookup("",40))
            setThreshold(TextTable.lookup("",915))
            setThreshold(TextTable.lookup("",1755))
        }else {
            if (bridgeActivity != null) {
                if (binding?.webView != null) {
                    // Runs a script string in the web view and discards the result; a
                    // NullPointerException from a missing binding or web view is caught and the
                    // script is dropped.
                    val js: ((String) -> Unit) = { str ->
                        try {
                            binding?.webView!!.evaluateJavascript(str, null)
                        } catch (ee: NullPointerException) {
                        }
                    }

                    // Published so other code can push scripts into the page; the same lambda is
                    // also passed to SdkJsBridge below.
                    SdkSettings.callback = js

                    // Color.parseColor throws IllegalArgumentException if config.bgColor is not a
                    // colour string it accepts.
                    val bgColor = Color.parseColor(config.bgColor)
                    binding?.webView!!.setBackgroundColor(bgColor)
                    sharedPreferences = bridgeActivity?.getSharedPreferences(TextTable.lookup("", 4), Context.MODE_PRIVATE)
                    // Keeps SdkSettings.width and height equal to the web view's current pixel
                    // size; both the load URL and the comparison in onPageFinished read these
                    // values.
                    binding?.webView!!.addOnLayoutChangeListener { view1, _, _, _, _, _, _, _, _ ->
                        SdkSettings.width = binding?.webView!!.width
                        SdkSettings.height = binding?.webView!!.height
                    }
                    binding?.webView?.let { wView ->
                        if (binding?.progressBar != null) {
                            // The loader is tinted with config.loaderColor and shown;
                            // onPageFinished hides it once progress reaches 100.
                            @ColorInt var loaderColor = Color.parseColor(config.loaderColor)
                            binding?.progressBar!!.indeterminateTintList = ColorStateList.valueOf(loaderColor)
                            binding?.progressBar!!.visibility = View.VISIBLE

                        }
                        val settings = wView.settings
                        // Pinch zoom is enabled, and the on-screen zoom buttons are hidden.
                        settings.javaScriptEnabled = true
                        settings.builtInZoomControls = true
                        settings.setSupportZoom(true)
                        settings.displayZoomControls = false

                        // LOAD_NO_CACHE makes every page and resource load go to the network
                        // instead of the cache.
                        @Suppress("DEPRECATION")
                        settings.cacheMode = WebSettings.LOAD_NO_CACHE
                        // The bridge object receives the activity, this fragment and the script
                        // callback; page scripts reach it under the name returned by TextTable.
                        val a2 = SdkJsBridge(bridgeActivity, this, js)
                        @Suppress("JSUnresolvedVariable") wView.addJavascriptInterface(a2, TextTable.lookup("", 5))

                        wView.webChromeClient = object : WebChromeClient() {
                            override fun onJsAlert(
                                view: WebView?, url: String?, message: String?,
                                result: JsResult?
                            ): Boolean {
                                // Defers to the default handling and returns false if that throws
                                // ArrayIndexOutOfBoundsException.
                                return try {
                                     super.onJsAlert(view, url, message, result)
                                 }catch (e: ArrayIndexOutOfBoundsException){
                                     false
                                }
                            }

                            // Same pattern for console messages: the default result, or false if
                            // an ArrayIndexOutOfBoundsException is thrown.
                            override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
                                return try {
                                    super.onConsoleMessage(message)
                                }catch (e: ArrayIndexOutOfBoundsException){
                                    false
                                }
                            }

                        }
                        wView.webViewClient = object : WebViewClient() {

                            // Always returns true, so the web view never follows a link by itself;
                            // the decision below is posted to the view's queue and runs after this
                            // call returns.
                            override fun shouldOverrideUrlLoading(
                                view: WebView?,
                                request: WebResourceRequest?
                            ): Boolean {
                                wView.post {
                                    request?.let {
                                        // Only the bridge's own site opens in this web view with its native interface; other links open outside it.
                                        if (it.url.host == Uri.parse(config.url).host) {
                                            wView.loadUrl(it.url.toString().trim())
                                        } else try {
                                            // With no app able to handle the link, the
                                            // ActivityNotFoundException is caught and the tap does
                                            // nothing.
                                            bridgeActivity?.startActivity(Intent(Intent.ACTION_VIEW, it.url))
                                        } catch (e: ActivityNotFoundException) {
                                        }
                                    }
                                }
                                return true
                            }

                            override fun onPageFinished(view: WebView?, url: String?) {
                                super.onPageFinished(view, url)
                                // onPageFinished can arrive before loading is complete, so the
                                // loader is hidden and the background changed only at progress
                                // 100.
                                if (view?.progress == 100) {
                                    if (binding?.progressBar != null) {
                                        binding?.progressBar!!.visibility = View.GONE
                                        view.setBackgroundColor(
                                            Color.parseColor(
                                                TextTable.lookup(
                                                    "",
                                                    1147
                                                )
                                            )
                                        )
                                        doneTime = System.currentTimeMillis()
                                    }
                                }
                                // The expected URL is config.url, width and height joined by a
                                // TextTable separator and trimmed. A mismatch logs one event code
                                // with success false, and a match logs another with success true.
                                if(view?.url != null){
                                    val bFlow = TextTable.lookup("",11)
                                    val sucTO = TextTable.lookup("",112)
                                    if(("${config.url}${TextTable.lookup("",5)}" +
                                                "${SdkSettings.width}${TextTable.lookup("",5)}" +
                                                "${SdkSettings.height}").trim() != view.url){
                                        EventReporter.logEvent(bridgeActivity?.applicationContext, sTime,sucTO, false, true,TextTable.lookup("",915),true)
                                    }else{
                                        EventReporter.logEvent(bridgeActivity?.applicationContext, sTime,bFlow, true, true, TextTable.lookup("",2301),true)
                                    }
                                }
                            }

                            override fun onReceivedError(
                                view: WebView?,
                                request: WebResourceRequest?,
                                error: WebResourceError?
                            ) {
                                // Load errors go to the default handling, and an
                                // ArrayIndexOutOfBoundsException from it is caught and ignored.
                                try {
                                    super.onReceivedError(view, request, error)
                                }catch (e: ArrayIndexOutOfBoundsException){

                                }

                            }

                        }
                        // Loads only when the network is reported as connected; otherwise an alert
                        // with TextTable texts is shown and startTime is not updated.
                        if(PermissionHelper.instance.isNetworkConnected(bridgeActivity?.applicationContext)) {
                            Handler(Looper.getMainLooper()).post {
                                wView.post {
                                    // If the named class is present, the feature check may start
                                    // safe browsing before loading, and any exception in this path
                                    // is caught with no page loaded. Otherwise the URL is built
                                    // with different TextTable separators.
                                    if (isClass(TextTable.lookup("",3))) {
                                        try {
                                            if (WebViewFeature.isFeatureSupported(
                                                    TextTable.lookup("", 61)
                                                )
                                            ) {
                                                bridgeActivity?.let {
                                                    activity ->
                                                    WebViewCompat.startSafeBrowsing(
                                                        activity.applicationContext
                                                    ) { _ ->
                                                        // The page loads whether or not safe browsing could start.
                                                        wView.loadUrl(   ("${config.url}${StringTable.lookup(741,"")}${SdkSettings.width}" +
                                                                    "${StringTable.lookup(65,"")}${SdkSettings.height}").trim())
                                                    }
                                                }
                                            } else {
                                                wView.loadUrl(   ("${config.url}${StringTable.lookup(741,"")}${SdkSettings.width}" +
                                                        "${StringTable.lookup(65,"")}${SdkSettings.height}").trim())
                                            }
                                        } catch (ee: Exception) {
                                        }
                                    } else {
                                        wView.loadUrl(
                                            ("${config.url}${TextTable.lookup("",49)}${SdkSettings.width}" +
                                                    "${TextTable.lookup("",23)}${SdkSettings.height}").trim()
                                        )
                                    }
                                }
                                startTime = System.currentTimeMillis()
                            }
                        }else{
                            PermissionHelper.instance.showAlertOnMainThread(
                                requireActivity(),
                                "", TextTable.lookup("",841),
                                TextTable.lookup("",1539)
                            )
                        }
                    }
                }
            }

        }
    }

    /**
     * Overwrites the stored value for key with a StringTable value only when something non-empty
     * is already stored; empty or missing entries are left alone. requireContext throws if the
     * fragment is not attached.
     */
    fun setThreshold(key: kotlin.String) {
        if ((StorageHelper.getStoredValue(requireContext(), key)).isNotEmpty())
            StorageHelper.putStoredValue(key, StringTable.lookup(779,""), requireContext())
    }

    inner class Listener : SdkEventListener {
        /**
         * Called by ListenerRegistry while this fragment is started; the body is empty, so events
         * have no effect here.
         */
        override fun onEvent() {

        }

    }

}
