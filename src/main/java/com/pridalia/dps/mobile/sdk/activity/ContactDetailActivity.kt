/*
 * Shows one device contact, found by a content URI, and returns a phone number or email the user
 * picks to the caller as an activity result. onCreate inflates the binding, sets up window-inset
 * handling and the cancel button, then calls loadContact. loadContact reads the contact's id from
 * the URI, gathers its name, numbers, emails and photo through ContactDataReader, and passes the
 * combined list to showContacts. Tapping an entry reaches ContactSelectionCallback, which packs
 * the name and value into a JSON string and finishes through finishWithContact. binding must be
 * set before init or loadContact runs.
 */
package com.pridalia.dps.mobile.sdk.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.pridalia.dps.mobile.sdk.ActivityBinding
import com.pridalia.dps.mobile.sdk.AvatarBitmaps
import com.pridalia.dps.mobile.sdk.ContactAdapter
import com.pridalia.dps.mobile.sdk.ContactDataReader
import com.pridalia.dps.mobile.sdk.InputValidator
import com.pridalia.dps.mobile.sdk.PermissionHelper
import com.pridalia.dps.mobile.sdk.R
import com.pridalia.dps.mobile.sdk.StringResolver
import com.pridalia.dps.mobile.sdk.TextResolver
import org.json.JSONObject

class ContactDetailActivity : AppCompatActivity() {
    lateinit var binding: ActivityBinding
    lateinit var adapter: ContactAdapter
    
    /**
     * An empty contact string adds no extra, so the cancel paths return an intent with no payload;
     * setResult must come before finish so the caller receives it.
     */
    fun finishWithContact(result: Int, contact: String) {
        val data = Intent().apply {
            if (contact.isNotEmpty()) putExtra(TextResolver.resolve(481, ""), contact)
        }
        setResult(result, data)
        finish()
    }

    @SuppressLint("Range")
    fun loadContact(uriContact: Uri) {
        val contentResolver: ContentResolver = contentResolver
        // Only one column is projected, and the id read from the first row keys the number, email
        // and photo lookups below; a URI with no row leaves the screen empty but still closes the
        // cursor.
        val cursor = contentResolver.query(uriContact, arrayOf(StringResolver.resolve("", 1431)), null, null, null)!!
        if (cursor.moveToFirst()) {
            val id = cursor.getString(cursor.getColumnIndex(StringResolver.resolve("", 205)))

            val contactName = ContactDataReader.getContactName(applicationContext, uriContact)
            val contactNumbers = ContactDataReader.getPhoneNumbers(applicationContext, id, false)
            val contactEmails = ContactDataReader.getEmailAddresses(applicationContext, id, false)
            // A null bitmap falls back to a generated circle of size 70 drawn from the first
            // character of the name.
            val bitmap = ContactDataReader.loadContactPhoto(applicationContext, id)
            if (bitmap != null) {
                binding.avatar.setImageDrawable(AvatarBitmaps.createRoundedDrawable(resources, bitmap))
            } else {
                // No photo: draw an avatar from the first letter of the name
                binding.avatar.setImageDrawable(AvatarBitmaps.createRoundedDrawable(resources,
                    AvatarBitmaps.createCircleBitmap(70.0F, contactName.substring(0, 1))!!))
            }
            binding.nameView.text = contactName
            // Numbers are added before emails, so the list shows them in that order.
            val data = ArrayList<String>()
            data.addAll(contactNumbers)
            data.addAll(contactEmails)
            showContacts(data, contactName)
        }
        cursor.close()
    }

    fun showContacts(data: ArrayList<String>, name: String) {
        // Each call replaces the adapter; the callback captures the name so a selection carries it
        // without reading it back from the views.
        adapter = ContactAdapter(this, data, ContactSelectionCallback(name, this))
        binding.contactList.adapter = adapter
    }

    /**
     * Builds a fresh JSON object on every selection, with the contact name under one key plus the
     * selected value and a fixed tag.
     */
    class ContactSelectionCallback(private val name: String,
                                   private val activity: ContactDetailActivity) : ContactAdapter.ClickListener {
        override fun onSelected(value: String) {
            val json = JSONObject()
            json.put(TextResolver.resolve(-60, ""), name)
            if (value.startsWith("")) {
                json.put(TextResolver.resolve(1023, ""), value.drop(1))
                json.put(TextResolver.resolve(1037, ""), TextResolver.resolve(112, ""))
            } else {
                json.put(TextResolver.resolve(4, ""), value)
                json.put(TextResolver.resolve(2205, ""), TextResolver.resolve(1155, ""))
            }
            // An invalid name shows an alert instead and leaves the activity open, so the user can
            // pick again or cancel.
            val isValid = InputValidator.isValidName(name)
            if (isValid) {
                activity.finishWithContact(Activity.RESULT_OK, json.toString())
            } else {
                PermissionHelper.showAlertOnMainThread(activity, "", TextResolver.resolve(765, ""), TextResolver.resolve(160, ""))
            }
        }
    }

    /**
     * Returns false only on ClassNotFoundException; any other failure from loading the class
     * propagates to the caller.
     */
    fun isClassAvailable(className: String): Boolean {
        return try {
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    fun init() {
        binding.cancelButton.setOnClickListener {
            finishWithContact(Activity.RESULT_CANCELED, "")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Edge-to-edge only when the checked class is on the classpath
        if (isClassAvailable(StringResolver.resolve("", 39))) {
            enableEdgeToEdge()
        }
        // The toolbar takes the system-bar insets as margins and consumes them, while the list
        // below pads itself and passes the insets on unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.toolbar)!!) { v, compat->
            val insets = compat.getInsets(WindowInsetsCompat.Type.systemBars())
            val lp = v.layoutParams as ViewGroup.MarginLayoutParams
            lp.leftMargin = insets.left
            lp.bottomMargin = insets.bottom
            lp.rightMargin = insets.right
            lp.topMargin = insets.top
            v.layoutParams = lp
            WindowInsetsCompat.CONSUMED
        }
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.rcv_contact_details)!!) { v, compat ->
            val insets = compat.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            compat
        }
        // With clipToPadding off, rows scroll under the inset padding instead of being cut off at
        // it.
        binding.contactList.clipToPadding = false
        init()
        // Without intent data nothing is loaded, and only cancel or back can close the screen.
        if (intent.data != null) loadContact(intent.data!!)
        // Back goes through finishWithContact, so it returns RESULT_CANCELED just like the cancel
        // button.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishWithContact(Activity.RESULT_CANCELED, "")
            }
        })
    }
}
