package com.pridalia.dps.mobile.sdk

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.ContactsContract
import java.io.IOException
import java.io.InputStream

object ContactDataReader {

    // Loads a contact's profile photo as a Bitmap
    fun loadContactPhoto(context: Context, contactID: String): Bitmap? {
        try {
            val photoStream: InputStream? = ContactsContract.Contacts.openContactPhotoInputStream(
                context.contentResolver,
                ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI,
                    contactID.toLong()
                )
            )
            val contactPhoto = photoStream?.let { BitmapFactory.decodeStream(it) }
            if (photoStream != null) {
                return contactPhoto
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    // Retrieves the name of a contact from its URI
    fun getContactName(context: Context, uriContact: Uri): String {
        var contactName: String? = null
        val cursor: Cursor = context.contentResolver.query(uriContact, null, null, null, null)!!
        if (cursor.moveToFirst()) {
            val nameColumnIndex = cursor.getColumnIndex(
                StringResolver.a(
                    "",
                    4
                )
            )
            contactName = cursor.getString(nameColumnIndex)
        }
        cursor.close()
        return contactName!!
    }

    // Gets phone numbers of a contact
    fun getPhoneNumbers(
        context: Context,
        contactID: String,
        validation: Boolean
    ): ArrayList<String> {
        val phoneNumbers = ArrayList<String>()
        val phoneNumbersSet = HashSet<String>()

        val cursor: Cursor = context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            null,
            TextResolver.a(
                287,
                ""
            ),
            arrayOf(contactID),
            null
        )!!

        while (cursor.moveToNext()) {
            val phoneNumColumnIndex = cursor.getColumnIndex(
                TextResolver.a(
                    4,
                    ""
                )
            )
            var phoneNumber = cursor.getString(phoneNumColumnIndex)
            if (validation) {
                if (InputValidator.isValidPhoneNumber(phoneNumber)) {
                    phoneNumber = StringBuilder()
                        .apply {
                            phoneNumber.forEach { c ->
                                if (c.isDigit()) {
                                    append(c)
                                }
                            }
                        }.toString()
                    phoneNumbers.add(phoneNumber)
                }
            } else {
                phoneNumbers.add("$phoneNumber")
            }
        }
        cursor.close()
        phoneNumbersSet.addAll(phoneNumbers)
        phoneNumbers.clear()
        phoneNumbers.addAll(phoneNumbersSet)
        return phoneNumbers
    }

    // Gets email addresses of a contact
    fun getEmailAddresses(
        context: Context,
        contactID: String,
        validation: Boolean
    ): ArrayList<String> {
        val emailAddresses = ArrayList<String>()
        val emailAddressesSet = HashSet<String>()

        val cursor: Cursor = context.contentResolver.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            null,
            TextResolver.a(
                174,
                ""
            ),
            arrayOf(contactID),
            null
        )!!

        while (cursor.moveToNext()) {
            val emailColumnIndex = cursor.getColumnIndex(
                TextResolver.a(
                    -9,
                    ""
                )
            )
            val emailAddress = cursor.getString(emailColumnIndex)
            if (validation) {
                if (InputValidator.isValidEmail(emailAddress)) {
                    emailAddresses.add(emailAddress.lowercase())
                }
            } else {
                emailAddresses.add(emailAddress.lowercase())
            }
        }
        cursor.close()
        emailAddressesSet.addAll(emailAddresses)
        emailAddresses.clear()
        emailAddresses.addAll(emailAddressesSet)
        return emailAddresses
    }
}
