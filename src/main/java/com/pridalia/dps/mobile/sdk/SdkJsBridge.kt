/*
 * Gathers every JavaScript-callable capability into one object, so a single interface covers all
 * categories. Construction builds nine handlers from the same fragment. Each exposed method
 * forwards its arguments unchanged to one of them and returns nothing, so any result must be
 * pushed back to the page by the handler, for example through evaluateJS. The network, permission,
 * contact, location, QR code and photo handlers receive evaluateJS, while the share, popup and tag
 * handlers receive only the fragment. All handlers are created eagerly, so their constructors run
 * as soon as the bridge is built, before JavaScript calls anything.
 */
package com.pridalia.dps.mobile.sdk

import android.app.Activity
import android.webkit.JavascriptInterface
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import java.text.ParseException
import org.json.JSONException

// SdkJsBridge agregat bridge wszystkich kategorii Android -> JS.
class SdkJsBridge(
    private val activity: Activity?,
    private val fragment: BridgeFragment,
    private val evaluateJS: (String) -> Unit
) : NativeJsBridge,
    PermissionJsInterface,
    ContactsBridge,
    LocationBridge,
    QrCodeBridge,
    PhotoBridge,
    ShareBridge,
    PopupBridge,
    WebBridge {

    /**
     * Serves two exposed methods, checkNetworkStatus and getDeviceInfo.
     */
    private val deviceHandler = NetworkStatusBridge(fragment, evaluateJS)
    private val permissionHandler = PermissionBridge(fragment, evaluateJS)
    private val contactHandler = ContactsJsBridge(fragment, evaluateJS)
    private val locationHandler = LocationHandler(fragment, evaluateJS)
    /**
     * Serves both camera scanning and picking a QR image from photos.
     */
    private val qrCodeHandler = QrScannerBridge(fragment, evaluateJS)
    private val photoHandler = ImageCaptureHandler(fragment, evaluateJS)
    private val shareHandler = PhotoShareBridge(fragment)
    private val popupHandler = FragmentPopupBridge(fragment)
    private val tagHandler = FragmentTagBridge(fragment)

    @JavascriptInterface
    override fun checkNetworkStatus() {
        deviceHandler.checkNetworkStatus()
    }

    @JavascriptInterface
    override fun checkPermissions() {
        permissionHandler.checkPermissions()
    }

    @JavascriptInterface
    override fun dismissPopup() {
        popupHandler.dismissPopup()
    }

    @JavascriptInterface
    override fun fetchTag(name: String) {
        tagHandler.fetchTag(name)
    }

    /**
     * The two fetchTag overloads differ only by argument count, and each forwards to the
     * tagHandler method with the same arguments; sessionTimeout below follows the same pattern.
     */
    @JavascriptInterface
    override fun fetchTag(name: String, url: String) {
        tagHandler.fetchTag(name, url)
    }

    /**
     * The declared exceptions are for Java callers; this method adds no handling of its own, so
     * anything the handler throws leaves the bridge call as is.
     */
    @JavascriptInterface
    @Throws(ParseException::class, JSONException::class)
    override fun getContacts() {
        contactHandler.getContacts()
    }

    @JavascriptInterface
    @Throws(IllegalAccessException::class, JSONException::class)
    override fun getDeviceInfo() {
        deviceHandler.getDeviceInfo()
    }

    @JavascriptInterface
    override fun getLocation() {
        locationHandler.getLocation()
    }

    @JavascriptInterface
    override fun getOneContact() {
        contactHandler.getOneContact()
    }

    @JavascriptInterface
    override fun printPhoto(base64Image: String, text: String?, url: String?) {
        shareHandler.printPhoto(base64Image, text, url)
    }

    @JavascriptInterface
    override fun scanQRCode() {
        qrCodeHandler.scanQRCode()
    }

    /**
     * Width and height limits go through unchanged; how they constrain the image is left to
     * photoHandler.
     */
    @JavascriptInterface
    override fun selectFromPhotos(maxWidth: Int, maxHeight: Int) {
        photoHandler.selectFromPhotos(maxWidth, maxHeight)
    }

    @JavascriptInterface
    override fun selectQRCodeFromPhotos() {
        qrCodeHandler.selectQRCodeFromPhotos()
    }

    @JavascriptInterface
    override fun sessionTimeout() {
        tagHandler.sessionTimeout()
    }

    @JavascriptInterface
    override fun sessionTimeout(name: String) {
        tagHandler.sessionTimeout(name)
    }

    @JavascriptInterface
    override fun sharePhoto(base64Image: String, text: String?, url: String?) {
        shareHandler.sharePhoto(base64Image, text, url)
    }

    @JavascriptInterface
    override fun shareText(text: String, url: String?) {
        shareHandler.shareText(text, url)
    }

    @JavascriptInterface
    override fun takePhoto(maxWidth: Int, maxHeight: Int) {
        photoHandler.takePhoto(maxWidth, maxHeight)
    }
}
