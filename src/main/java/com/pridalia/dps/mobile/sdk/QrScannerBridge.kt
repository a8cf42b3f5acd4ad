/*
 * Bridges QR scanning requests from a WebView's JavaScript to native camera scanning and photo
 * picking, and reports each outcome back as JSON through evaluateJs. A camera scan first checks
 * permission, then goes through the permission launcher, and on denial through the settings
 * launcher, before starting ScanQRActivity. Each result handler posts JSON back to the page, sends
 * device state and logs an event. The scanResult field is set at the start of every request and is
 * reused by the later callbacks.
 */
package com.pridalia.dps.mobile.sdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import androidx.activity.result.ActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.pridalia.dps.mobile.sdk.activity.ScanQRActivity
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import org.json.JSONObject

/**
 * QR code scanner bridge implementation.
 * Handles camera permission, QR scanning from camera, and QR image decoding from photos.
 */
class QrScannerBridge(
    private val bridgeFragment: BridgeFragment,
    private val evaluateJs: (String) -> Unit
) : QrCodeBridge {

    /**
     * Set from TimeRangeParser.currentTime when each request starts, then passed to EventReporter
     * and ImageLoaderTask, so a new request overwrites the value seen by any callback still
     * pending.
     */
    private var scanResult: String = ""

    /**
     * All four launchers are registered in property initializers, so AndroidX requires this bridge
     * to be built before bridgeFragment reaches STARTED.
     */
    private val permissionLauncher = bridgeFragment.registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { onPermissionResult(it) }

    private val settingsLauncher = bridgeFragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onCameraSettingsResult(it) }

    private val scanLauncher = bridgeFragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onQrScanResult(it) }

    private val photoPickerLauncher = bridgeFragment.registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { onPhotoPicked(it) }

    @JavascriptInterface
    override fun scanQRCode() {
        scanResult = TimeRangeParser.currentTime
        val ctx = bridgeFragment.requireContext()
        // With the permission already held, no dialog is shown and scanning starts at once.
        if (PermissionHelper.hasLocationPermission(ctx)) {
            launchQrScanner()
        } else if (bridgeFragment.config.appData.containsKey(StringTable.decode(23, ""))) {
            val m = bridgeFragment.config.appData[StringTable.decode(-97, "")]!!
            PermissionHelper.postPermissionDialog(
                bridgeFragment,
                m[StringTable.decode(62, "")].toString(),
                m[StringTable.decode(86, "")].toString(),
                StringTable.decode(6, ""),
                StringTable.decode(945, ""),
                4,
                launcher = permissionLauncher
            )
        } else {
            PermissionHelper.postPermissionDialog(
                bridgeFragment,
                "",
                "",
                StringTable.decode(3, ""),
                StringTable.decode(1539, ""),
                4,
                launcher = permissionLauncher
            )
        }
    }

    @JavascriptInterface
    override fun selectQRCodeFromPhotos() {
        scanResult = TimeRangeParser.currentTime
        // Image picking needs no permission check; a chosen image is handled by onPhotoPicked.
        photoPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    private fun launchQrScanner() {
        scanLauncher.launch(Intent(bridgeFragment.requireActivity(), ScanQRActivity::class.java))
    }

    private fun postResultDelayed(data: JSONObject) {
        // The JSON is delivered after 1000 ms on the main thread. It is dropped if the fragment's
        // view is gone by then, and any exception from evaluateJs is swallowed.
        Handler(Looper.getMainLooper()).postDelayed({
            if (bridgeFragment.view != null) {
                try {
                    evaluateJs("${TextTable.decode("", 1891)}$data${TextTable.decode("", 1519)}")
                } catch (_: Exception) {
                }
            }
        }, 1000)
    }

    private fun onPermissionResult(isAuthorized: Boolean) {
        // When permission is granted, the fragment's threshold is set before the scanner opens.
        if (isAuthorized) {
            bridgeFragment.setThreshold(TextTable.decode("", -46))
            launchQrScanner()
        } else {
            EventReporter.logEvent(bridgeFragment.requireContext(), scanResult, TextTable.decode("", -28), shouldLog = false, isFinal = false, message = TextTable.decode("", 1539))
            val errorJson = JSONObject().apply {
                put(TextTable.decode("", 38), TextTable.decode("", 121))
                put(TextTable.decode("", 30), "")
            }
            // When permission is denied, the page gets an error result, and a second request goes
            // through settingsLauncher, whose outcome is rechecked in onCameraSettingsResult.
            postResultDelayed(errorJson)
            PermissionHelper.sendDeviceState(bridgeFragment, evaluateJs)
            PermissionHelper.requestPermission(bridgeFragment, 103, settingsLauncher)
        }
    }

    private fun onCameraSettingsResult(result: ActivityResult) {
        // The result code is ignored; only the current permission state decides whether to scan or
        // report an error.
        if (PermissionHelper.hasLocationPermission(bridgeFragment.requireContext())) {
            launchQrScanner()
        } else {
            val errorJson = JSONObject().apply {
                put(StringTable.decode(118, ""), StringTable.decode(245, ""))
                put(StringTable.decode(345, ""), "")
            }
            postResultDelayed(errorJson)
            PermissionHelper.sendDeviceState(bridgeFragment, evaluateJs)
            EventReporter.logEvent(bridgeFragment.requireContext(), scanResult, StringTable.decode(575, ""), shouldLog = false, isFinal = false, message = StringTable.decode(5, ""))
        }
    }

    private fun onQrScanResult(result: ActivityResult) {
        result.let { res ->
            if (res.resultCode == Activity.RESULT_OK && res.data != null) {
                val scannedValue = res.data?.getStringExtra(TextTable.decode("", 3))
                // An extra that is null or empty counts as a failed scan, not a success.
                if (scannedValue?.isNotEmpty() == true) {
                    val successJson = JSONObject().apply {
                        put(TextTable.decode("", 1311), TextTable.decode("", 1209))
                        put(TextTable.decode("", 1175), scannedValue)
                    }
                    postResultDelayed(successJson)
                    PermissionHelper.sendDeviceState(bridgeFragment, evaluateJs)
                    EventReporter.logEvent(bridgeFragment.requireContext(), scanResult, TextTable.decode("", 1539), shouldLog = true, isFinal = true, message = TextTable.decode("", 76))
                } else {
                    val errorJson = JSONObject().apply {
                        put(TextTable.decode("", 3), TextTable.decode("", 4))
                        put(TextTable.decode("", 703), "")
                    }
                    postResultDelayed(errorJson)
                    PermissionHelper.sendDeviceState(bridgeFragment, evaluateJs)
                    EventReporter.logEvent(bridgeFragment.requireContext(), scanResult, TextTable.decode("", 1995), shouldLog = false, isFinal = true, message = TextTable.decode("", 4))
                }
            } else {
                EventReporter.logEvent(bridgeFragment.requireContext(), scanResult, TextTable.decode("", 65), shouldLog = false, isFinal = true, message = TextTable.decode("", 46))
            }
        }
    }

    private fun onPhotoPicked(uri: Uri?) {
        // Decoding runs on a new background thread with the current scanResult passed in. A null
        // uri, as from a cancelled picker, starts nothing and sends no result.
        uri?.let { Thread(ImageLoaderTask(it, bridgeFragment, evaluateJs, scanResult)).start() }
    }
}
