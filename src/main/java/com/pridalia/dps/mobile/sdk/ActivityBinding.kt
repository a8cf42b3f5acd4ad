/*
 * Inflates R.layout.activity and looks up its four views once, at construction, so every field is
 * ready as soon as inflate returns.
 */
package com.pridalia.dps.mobile.sdk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

/** Binds the views of R.layout.activity by id, as view binding would. */
class ActivityBinding private constructor(val root: View) {
    /**
     * Each lookup ends in !!, so a layout missing one of these ids throws NullPointerException
     * during inflate, not at first use.
     */
    val cancelButton: Button = root.findViewById(R.id.cancel_button)!!
    val avatar: ImageView = root.findViewById(R.id.avatar)!!
    val nameView: TextView = root.findViewById(R.id.name_view)!!
    val contactList: ListView = root.findViewById(R.id.rcv_contact_details)!!

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityBinding = inflate(inflater, null, false)

        /**
         * When attachToParent is true, LayoutInflater returns the parent itself, so root becomes
         * the parent and the lookups search all of it.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityBinding =
            ActivityBinding(inflater.inflate(R.layout.activity, parent, attachToParent))
    }
}
