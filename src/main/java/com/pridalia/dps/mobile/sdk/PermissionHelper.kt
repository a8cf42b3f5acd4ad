/*
 * Shows permission and settings dialogs for a BridgeFragment, keeps per-permission progress in
 * StorageHelper, and reports permission and network status. Each request method first asks whether
 * a rationale would be shown, then reads a stored value and either posts a dialog or writes a new
 * stored value, so repeated calls step through stored states. postPermissionDialog hops to the
 * main looper and showPermissionDialog builds the dialog, whose positive button routes the code
 * through handlePermissionDialogClick to one of two launchers and whose negative button goes
 * through handleRationaleDialogClick. sendDeviceState puts the permission check results into a
 * JSON object and hands it, wrapped, to a script callback one second later.
 */
package com.pridalia.dps.mobile.sdk

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import org.json.JSONObject

object PermissionHelper {
    /**
     * Returns the object itself, so callers using instance and callers naming PermissionHelper
     * share one singleton.
     */
    val instance: PermissionHelper get() = this

    private fun handlePermissionDialogClick(
        code: Int,
        fragment: BridgeFragment,
        activityResultLauncher: ActivityResultLauncher<Intent>?,
        pdARL: ActivityResultLauncher<String>?,
        dialog: DialogInterface,
        which: Int
    ) {
        // Codes 101–107 and 110 open the Intent built by launchPackageIntent, 3–6 launch a String
        // through pdARL, and 108 opens launchActionIntent; any other code does nothing. Callers
        // must pass the launcher that matches the code, because the non-null assertions throw
        // otherwise.
        when (code) {
            110, 101, 102, 103, 104, 105, 106, 107 -> launchPackageIntent(fragment, activityResultLauncher!!)

            3 -> {
                pdARL!!.launch(StringDecoder.decode("", 60))
            }

            4 -> {
                pdARL!!.launch(StringDecoder.decode("", 150))
            }

            5 -> {
                pdARL!!.launch(StringDecoder.decode("", 561))
            }

            6 -> {
                // On devices below API 29 a click for code 6 launches nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    pdARL!!.launch(StringDecoder.decode("", 12))
                }
            }

            // ensureLocationEnabled posts its dialog with this code.
            108 -> {
                launchActionIntent(activityResultLauncher!!)
            }

            else -> {}
        }
    }

    private fun handleRationaleDialogClick(
        code: Int,
        fragment: BridgeFragment,
        builder: AlertDialog.Builder,
        dialog: DialogInterface,
        which: Int
    ) {
        // For code 2 a negative click removes the fragment from its activity, and commit only
        // schedules the transaction. Other codes just read builder.context, so the dialog closes
        // with no further action.
        when (code) {
            2 -> {
                val activity: FragmentActivity = fragment.requireActivity()
                activity.supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
            else -> {
                builder.context
            }
        }
    }

    /**
     * Only reads builder.context; the dialog closes through the default button behaviour.
     */
    private fun onDialogDismissed(builder: AlertDialog.Builder, dialog: DialogInterface, which: Int) {
        builder.context
    }

    private fun showPermissionDialog(
        fragment: BridgeFragment, title: String?,
        code: Int, message: String?,
        positiveButtonText: String?, negativeButtonText: String?,
        activityResultLauncher: ActivityResultLauncher<Intent>?,
        pdARL: ActivityResultLauncher<String>?
    ) {
        // The fragment must still be attached when this runs, because requireContext throws
        // otherwise, and the dialog runs later than the call that posted it.
        val builder = AlertDialog.Builder(fragment.requireContext())

        // A title that is non-empty and differs from the comparison string is used as given.
        // Otherwise codes 3, 4 and 5/6 each get a built-in title, and other codes get none. title
        // must be non-null.
        if (title!!.isNotEmpty() && title != StringDecrypter.decrypt(3, "")) {
            builder.setTitle(title)
        } else when (code) {
            3 -> builder.setTitle(StringDecrypter.decrypt(121, ""))
            4 -> builder.setTitle(StringDecrypter.decrypt(54, ""))
            5, 6 -> builder.setTitle(StringDecrypter.decrypt(8, ""))
        }

        // Messages follow the same rule, but the built-in texts are parsed as HTML in compact mode
        // before they are shown.
        if (message!!.isNotEmpty() && message != StringDecrypter.decrypt(-1, "")) {
            builder.setMessage(message)
        } else when (code) {
            3 -> builder.setMessage(HtmlCompat.fromHtml(StringDecrypter.decrypt(2257, ""), HtmlCompat.FROM_HTML_MODE_COMPACT))
            4 -> builder.setMessage(HtmlCompat.fromHtml(StringDecrypter.decrypt(1711, ""), HtmlCompat.FROM_HTML_MODE_COMPACT))
            5, 6 -> builder.setMessage(HtmlCompat.fromHtml(StringDecrypter.decrypt(93, ""), HtmlCompat.FROM_HTML_MODE_COMPACT))
        }

        // The code reaches the positive handler unchanged, so the dialog's code alone decides
        // which launcher fires.
        builder.setPositiveButton(positiveButtonText) { dialog, which ->
            handlePermissionDialogClick(code, fragment, activityResultLauncher, pdARL, dialog, which)
        }

        // The builder is passed in so the negative handler can reach its context.
        builder.setNegativeButton(negativeButtonText) { dialog, which ->
            handleRationaleDialogClick(code, fragment, builder, dialog, which)
        }

        builder.create().show() // Show the dialog on the main thread
    }

    /**
     * threshold becomes the dialog code, and launcher becomes pdARL. If title and message are left
     * empty, showPermissionDialog picks built-in texts by code. For example, ensureLocationEnabled
     * passes threshold 108, so its positive button reaches launchActionIntent.
     */
    fun postPermissionDialog(
        fragment: BridgeFragment,
        title: String? = "",
        message: String? = "",
        positiveButtonText: String? = StringDecrypter.decrypt(3, ""),
        negativeButtonText: String? = "",
        threshold: Int,
        activityResultLauncher: ActivityResultLauncher<Intent>? = null,
        launcher: ActivityResultLauncher<String>? = null
    ) {
        // Posting to the main looper lets callers on any thread use this method, because the
        // dialog is built and shown on the UI thread.
        Handler(Looper.getMainLooper()).post {
            this.showPermissionDialog(
                fragment, title, threshold, message, positiveButtonText, negativeButtonText, activityResultLauncher, launcher
            ) }
    }

    /**
     * If the title is empty, the dialog gets no title, and its single button goes to
     * onDialogDismissed.
     */
    private fun showAlertDialog(activity: Activity, message: String, title: String, positiveButtonText: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)

        if (title.isNotEmpty()) {
            builder.setTitle(title)
        }

        builder.setPositiveButton(positiveButtonText) { dialog, which ->
            onDialogDismissed(builder, dialog, which)
        }
        builder.create().show() // Show the dialog on the main thread
    }
    /**
     * Takes title before message but passes them to showAlertDialog as message first, so each
     * lands in the right slot.
     */
    public fun showAlertOnMainThread(activity: Activity, title: String, message: String, positiveButtonText: String) {
        Handler(Looper.getMainLooper()).post { this.showAlertDialog(activity, message, title, positiveButtonText) }
    }

    fun launchActionIntent(activityResultLauncher: ActivityResultLauncher<Intent>) {
        activityResultLauncher.launch(Intent(StringDecoder.decode("", 2205)))
    }

    /**
     * Acts only when no rationale would be shown for the checked permission. A stored value equal
     * to the match string posts a dialog titled with the app name. Any other non-empty value, or
     * an empty value, causes a different stored value to be written instead. pdARL is left null,
     * so code must be one that uses the Intent launcher.
     */
    public fun requestPermission(fragment: BridgeFragment, code: Int, activityResultLauncher: ActivityResultLauncher<Intent>) {
        if (false == fragment.shouldShowRequestPermissionRationale(StringDecrypter.decrypt(4, ""))) {
            val storedValue: String = StorageHelper.getStoredValue(fragment.requireContext(), StringDecrypter.decrypt(105, ""))
            if (storedValue.isNotEmpty() && storedValue == StringDecrypter.decrypt(92, "")) {
                postPermissionDialog(
                    fragment,
                    fragment.config.appName,
                    StringDecrypter.decrypt(6, ""),
                    StringDecrypter.decrypt(473, ""),
                    StringDecrypter.decrypt(-89, ""),
                    code,
                    activityResultLauncher
                )
            } else if (storedValue.isNotEmpty()) {
                StorageHelper.putStoredValue(
                    StringDecrypter.decrypt(5, ""),
                    StringDecrypter.decrypt(3, ""),
                    fragment.requireContext()
                )
            } else {
                StorageHelper.putStoredValue(
                    StringDecrypter.decrypt(6, ""),
                    StringDecrypter.decrypt(1197, ""),
                    fragment.requireContext()
                )
            }
        }
    }

    /**
     * Targets this app's own package by building a URI from a scheme and the package name, with no
     * fragment part.
     */
    fun launchPackageIntent(fragment: BridgeFragment, activityResultLauncher: ActivityResultLauncher<Intent>) {
        val intent = Intent(StringDecoder.decode("", 194))
        val uri: Uri = Uri.fromParts(StringDecoder.decode("", 255), fragment.requireContext().packageName, null)
        intent.setData(uri)
        activityResultLauncher.launch(intent)
    }

    // reports permission states to the script callback
    public fun sendDeviceState(fragment: BridgeFragment, evaluateJS: (String) -> Unit) {
        try {
            // Stops if the fragment has no view. The same check runs again before the callback is
            // scheduled.
            if (fragment.view == null) { return }
            val jsonObject = JSONObject().apply {
                put(StringDecoder.decode("", 5), hasLocationPermission(fragment.requireContext()))
                put(StringDecoder.decode("", 4), hasBackgroundLocationPermission(fragment.requireContext()))
                // This third field is always true, whatever the permission state.
                put(StringDecoder.decode("", 2867), true)
            }
            if (fragment.view == null) { return }
            // The callback runs about 1000 ms later on the main thread. Any exception while
            // building the JSON is caught, and no callback is made.
            Handler(Looper.getMainLooper()).postDelayed(
                { invokeWithJson(evaluateJS, jsonObject)}
            , 1000L) // wait a second to process
        } catch (e: Exception) {
        }
    }
    /**
     * Sends the compact JSON text placed between two fixed strings. Exceptions thrown by the
     * callback are caught here and go no further.
     */
    private fun invokeWithJson(callback: (String) -> Unit, jsonObject: JSONObject) {
        try {
            callback("${StringDecrypter.decrypt(125, "")}$jsonObject${StringDecrypter.decrypt(90, "")}")
        } catch (e: Exception) {
        }
    }

    /**
     * True only when the checked permission is currently granted; a denied result gives false.
     */
    fun hasBackgroundLocationPermission(context: Context): Boolean {
        val hasPermission = ContextCompat.checkSelfPermission(context, StringDecrypter.decrypt(87, "")) == PackageManager.PERMISSION_GRANTED
        return hasPermission
    }
    fun hasLocationPermission(context: Context): Boolean {
        val hasPermission = ContextCompat.checkSelfPermission(context, StringDecrypter.decrypt(4, "")) == PackageManager.PERMISSION_GRANTED
        return hasPermission
    }

    /**
     * Looks up the permission by a decoded name rather than a decrypted one, but compares the
     * result against granted in the same way.
     */
    public fun hasStoragePermission(context: Context): Boolean {
        val hasPermission = ContextCompat.checkSelfPermission(context, StringDecoder.decode("", 165)) == PackageManager.PERMISSION_GRANTED
        return hasPermission
    }

    /**
     * Follows requestPermission's three stored-value branches, with different strings for the key,
     * the match value and the dialog text.
     */
    public fun requestAlternatePermission(fragment: BridgeFragment, code:Int, activityResultLauncher: ActivityResultLauncher<Intent>) {
        if (false == fragment.shouldShowRequestPermissionRationale(StringDecoder.decode("", 4))) {
            val storedValue: String = StorageHelper.getStoredValue(fragment.requireContext(), StringDecoder.decode("", 2021))
            if (storedValue.isNotEmpty() && storedValue == StringDecoder.decode("", 7)) {
                postPermissionDialog(fragment, fragment.config.appName, StringDecoder.decode("", 1333), StringDecoder.decode("", 6), StringDecoder.decode("", -26), code, activityResultLauncher)
            }
            else if (storedValue.isNotEmpty())
                StorageHelper.putStoredValue(StringDecoder.decode("", 253), StringDecoder.decode("", 60), fragment.requireContext())
            else
                StorageHelper.putStoredValue(StringDecoder.decode("", 30), StringDecoder.decode("", 9), fragment.requireContext()) }
    }

    /**
     * Goes on when at least one of the two permissions would show no rationale. For example, first
     * true and second false gives true || false, so it proceeds. Only when both would show a
     * rationale does it do nothing.
     */
    public fun requestPairedPermissions(fragment: BridgeFragment, code: Int, activityResultLauncher: ActivityResultLauncher<Intent>) {
        val showFirstRationale = fragment.shouldShowRequestPermissionRationale(StringDecoder.decode("", 28))
        val showSecondRationale = fragment.shouldShowRequestPermissionRationale(StringDecoder.decode("", 51))
        if (!showFirstRationale || !showSecondRationale) {
            val storedValue: String = StorageHelper.getStoredValue(fragment.requireContext(), StringDecoder.decode("", 45))
            // Matching here ignores case and is negated: a non-empty value that differs from the
            // string posts the dialog, while a non-empty equal value writes a new value.
            if (storedValue.isNotEmpty() && !storedValue.equals(StringDecoder.decode("", -19), ignoreCase = true)) {
                postPermissionDialog(
                    fragment,
                    fragment.config.appName,
                    StringDecoder.decode("", 83),
                    StringDecoder.decode("", 65),
                    StringDecoder.decode("", 18),
                    code,
                    activityResultLauncher
                )
            } else if (storedValue.isNotEmpty()) {
                StorageHelper.putStoredValue(
                    StringDecoder.decode("", 58),
                    StringDecoder.decode("", 589),
                    fragment.requireContext()
                )
            } else {
                StorageHelper.putStoredValue(
                    StringDecoder.decode("", 1023),
                    StringDecoder.decode("", 111),
                    fragment.requireContext()
                )
            }
        }
    }

    /**
     * A null context, or an active network with no capabilities, gives false.
     */
    public fun isNetworkConnected(context: Context?): Boolean {
        if (null == context) return false
        val connectivityManager = context.getSystemService(StringDecrypter.decrypt(3, "")) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val activeNetwork: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(network)
        if (null != activeNetwork) {
            // Returns true as soon as any listed transport is present. It checks the transport
            // type only, not whether the network reaches the internet.
            if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                return true
            if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                return true
            if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                return true
            if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                return true
            if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE))
                return true
            if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))
                return true
            if (activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
                return true
            } }
        return false
    }

    public fun ensureLocationEnabled(
        locationManager: LocationManager, fragment: BridgeFragment, activityResultLauncher: ActivityResultLauncher<Intent>
    ): Boolean {
        // If the provider is already on, returns true and shows nothing.
        val locationEnabled = locationManager.isProviderEnabled(StringDecoder.decode("", 132))
        if (locationEnabled)
            return true
        // Uses the default positive text and code 108, so a positive click opens
        // launchActionIntent. No String launcher is needed for this code.
        postPermissionDialog(fragment, StringDecoder.decode("", 77), StringDecoder.decode("", 989),
            negativeButtonText = StringDecoder.decode("", 93), threshold = 108, activityResultLauncher = activityResultLauncher)
        // Returns false right away, before the user responds to the posted dialog.
        return false
    }
    public fun isLocationServiceEnabled(context: Context): Boolean {
        val locMan = context.getSystemService(StringDecrypter.decrypt(4, "")) as LocationManager
        // True when either of the two checked providers is enabled.
        return (locMan.isProviderEnabled(StringDecrypter.decrypt(117, "")) || locMan.isProviderEnabled(StringDecrypter.decrypt(91, "")))
    }
}
