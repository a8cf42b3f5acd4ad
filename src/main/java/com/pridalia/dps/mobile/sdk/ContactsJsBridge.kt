/*
 * Serves a web page's contact requests from a fragment. getContacts reads every contact from the
 * contacts provider into one JSON array. getOneContact opens the system picker and then
 * ContactDetailActivity, whose chosen entry comes back as a string extra. Both paths end in
 * postResult, which posts the text to the main thread after one second, wraps it in decoded script
 * fragments and hands it to evaluateJS. Both launchers are registered in field initialisers, and a
 * fragment accepts registerForActivityResult only before it is created, so the bridge must be
 * built early.
 */
package com.pridalia.dps.mobile.sdk

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import android.webkit.JavascriptInterface
import androidx.activity.result.contract.ActivityResultContracts
import com.pridalia.dps.mobile.sdk.activity.ContactDetailActivity
import com.pridalia.dps.mobile.sdk.bridge.controller.BridgeFragment
import org.json.JSONArray
import org.json.JSONObject

/**
 * ContactsJsBridge - answers the web page's contact calls: every contact with its numbers and
 * addresses, or the one entry picked on [ContactDetailActivity].
 */
internal class ContactsJsBridge(
    private val fragment: BridgeFragment,
    private val evaluateJS: (String) -> Unit
) : ContactsBridge {

    /**
     * The result is posted only when it is RESULT_OK and carries the extra. A cancel or a missing
     * extra posts nothing, so the page gets no answer.
     */
    private val detailLauncher = fragment.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val contact = result.data?.getStringExtra(TextResolver.resolve(481, ""))
        if (result.resultCode == Activity.RESULT_OK && contact != null) postResult(contact)
    }

    /**
     * PickContact gives null when the user backs out. Only a picked contact's URI goes on to
     * ContactDetailActivity, as the intent's data.
     */
    private val pickLauncher = fragment.registerForActivityResult(ActivityResultContracts.PickContact()) { uri ->
        if (uri != null) {
            detailLauncher.launch(Intent(fragment.requireContext(), ContactDetailActivity::class.java).setData(uri))
        }
    }

    @JavascriptInterface
    override fun getContacts() {
        val context = fragment.requireContext()
        val contacts = JSONArray()
        // query can return null, in which case the use block is skipped and an empty JSON array is
        // still posted.
        context.contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)?.use { cursor ->
            val idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID)
            val nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
            // Each row becomes one object holding the display name plus phone and email arrays
            // from ContactDataReader, looked up separately for each contact id.
            while (cursor.moveToNext()) {
                val id = cursor.getString(idColumn)
                contacts.put(JSONObject().apply {
                    put(TextResolver.resolve(-60, ""), cursor.getString(nameColumn))
                    put(TextResolver.resolve(1023, ""), JSONArray(ContactDataReader.getPhoneNumbers(context, id, true)))
                    put(TextResolver.resolve(4, ""), JSONArray(ContactDataReader.getEmailAddresses(context, id, true)))
                })
            }
        }
        postResult(contacts.toString())
    }

    @JavascriptInterface
    override fun getOneContact() {
        // PickContact takes no input, so null is the only argument it needs.
        pickLauncher.launch(null)
    }

    private fun postResult(data: String) {
        // JavascriptInterface calls arrive on a WebView thread, not the main one, so the script is
        // run from the main looper, where the WebView may be touched.
        Handler(Looper.getMainLooper()).postDelayed({
            // If the fragment's view is gone by the time the post runs, the result is dropped. Any
            // exception from evaluateJS is swallowed, which also leaves the page without an
            // answer.
            if (fragment.view != null) {
                try {
                    evaluateJS("${StringDecoder.decode("", 4)}$data${StringDecoder.decode("", 527)}")
                } catch (e: Exception) {
                }
            }
        }, 1000)
    }
}
