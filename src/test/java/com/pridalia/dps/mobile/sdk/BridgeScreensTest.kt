/*
 * Runs the bridge's screens under Robolectric. The Bridge fragment fails while being attached yet
 * has already built its web view, and its network check keeps one connectivity callback while it
 * is attached. The scan and contact screens close from their buttons.
 */
package com.pridalia.dps.mobile.sdk

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.pridalia.dps.mobile.sdk.activity.ContactDetailActivity
import com.pridalia.dps.mobile.sdk.activity.ScanQRActivity
import com.pridalia.dps.mobile.sdk.bridge.controller.Bridge
import com.pridalia.dps.mobile.sdk.bridge.model.Zelle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BridgeScreensTest {
    @Test
    fun bridgeViewShowsItsWebViewAndStopsAtTheHiddenDatePattern() {
        // A FragmentActivity is needed so that supportFragmentManager can host the bridge
        // fragment.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = Bridge(activity, Zelle(baseURL = "http://localhost/", institutionId = "i", product = "p", ssoKey = "k")).view()
        // commitNow runs the fragment's lifecycle at once, so its failure surfaces inside this
        // block.
        val error = assertThrows(IllegalArgumentException::class.java) {
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, view).commitNow()
        }
        // The stack must pass through TimeRangeParser, which ties the failure to that parser
        // rather than to the transaction.
        assertTrue(error.stackTrace.any { it.className.startsWith(TimeRangeParser::class.java.name) })
        assertNotNull(view.view?.findViewById<View>(R.id.webView))

        // Each check registers its callback, then stops at the hidden service name of the connectivity check.
        val network = NetworkStatusBridge(view) {}
        // Two checks, each failing, still leave one registered callback: a repeated call adds no
        // duplicate.
        repeat(2) { assertThrows(NullPointerException::class.java) { network.checkNetworkStatus() } }
        assertEquals(1, shadowOf(network.connectivityManager).networkCallbacks.size)
        activity.supportFragmentManager.beginTransaction().remove(view).commitNow()
        // Removing the fragment unregisters the callback.
        assertEquals(0, shadowOf(network.connectivityManager).networkCallbacks.size)
    }

    @Test
    fun scanScreenHidesTheToggleWithoutACameraAndCloses() {
        val activity = Robolectric.buildActivity(ScanQRActivity::class.java).setup().get()
        // With no camera on the test device, the toggle is GONE.
        assertEquals(View.GONE, activity.getBinding().toggleButton.visibility)
        activity.getBinding().closeButton.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun contactScreenCancelAnswersCancelled() {
        val activity = Robolectric.buildActivity(ContactDetailActivity::class.java).setup().get()
        activity.binding.cancelButton.performClick()
        assertTrue(activity.isFinishing)
        // Cancel finishes the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
