/*
 * Shows a list of contact strings as rows and passes the tapped entry to a caller-supplied
 * listener. Phone-style entries show their text without the first character, with call and message
 * icons. Other entries show the full text with a mail icon.
 */
package com.pridalia.dps.mobile.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

class ContactAdapter(
    private val activity: Activity,
    private val items: ArrayList<String>,
    private val clickListener: ClickListener
) :
    ArrayAdapter<String>(activity, R.layout.adapter_contact_details, items) {

    /**
     * Reassigned on every getView call, so it only ever refers to the last row built.
     */
    private lateinit var binding: ContactItemBinding


    interface ClickListener {
        fun onSelected(value: String)
    }

    @SuppressLint("ViewHolder", "InflateParams")
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {

        // A fresh row is inflated for each position and the recycled view argument is ignored,
        // which is why the ViewHolder lint warning is suppressed.
        binding = ContactItemBinding.inflate(activity.layoutInflater)

        items[position].let {
            // Prefixed entries are phone numbers (call and message icons), the rest use the mail icon.
            if (it.startsWith("")) {
                val phone = it.drop(1)
                binding.contactValue.text = phone
                binding.primaryIcon.setImageResource(R.drawable.call)
                binding.secondaryIcon.setImageResource(R.drawable.message)
            } else {
                binding.contactValue.text = it
                binding.primaryIcon.setImageResource(R.drawable.ic_baseline_mail_outline_24)
            }
            // The listener gets the untrimmed entry, so for a phone entry it includes the first
            // character hidden on screen.
            binding.contactValue.setOnClickListener { v ->
                clickListener.onSelected(it)
            }
        }

        return binding.root
    }
}
