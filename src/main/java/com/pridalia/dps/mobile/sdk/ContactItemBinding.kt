/*
 * Inflates R.layout.adapter_contact_details and finds its value text and two icons once, at
 * construction.
 */
package com.pridalia.dps.mobile.sdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

/** Binds the views of R.layout.adapter_contact_details by id, as view binding would. */
class ContactItemBinding private constructor(val root: View) {
    /**
     * The !! makes a missing id fail during inflation rather than when the view is first used.
     */
    val contactValue: TextView = root.findViewById(R.id.contact_value)!!
    val primaryIcon: ImageView = root.findViewById(R.id.primary_icon)!!
    val secondaryIcon: ImageView = root.findViewById(R.id.secondary_icon)!!

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ContactItemBinding = inflate(inflater, null, false)

        /**
         * Passing a parent with attachToParent false lets the layout take its layout params from
         * the parent without being added to it.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ContactItemBinding =
            ContactItemBinding(inflater.inflate(R.layout.adapter_contact_details, parent, attachToParent))
    }
}
