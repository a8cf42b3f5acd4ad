/*
 * Validates user input for bitmaps, email addresses, phone numbers and names, each check returning
 * a boolean and sharing no state. The email and phone patterns are decoded from TextCodec on every
 * call, and a phone number must match twice: once as typed, then again as its extracted digits.
 */
package com.pridalia.dps.mobile.sdk

import android.graphics.Bitmap
import java.io.IOException

object InputValidator {

    fun hasBitmap(bitmap: Bitmap?): Boolean {
        return bitmap != null
    }

    fun isValidEmail(email: String): Boolean {
        val emailRegex = TextCodec.decode("", 156)
        val regex = Regex(emailRegex)
        return regex.matches(email)
    }

    @Throws(IOException::class)
    fun isValidPhoneNumber(number: String): Boolean {
        val phoneNumberRegex = TextCodec.decode("", 61)
        val regexMatch = Regex(phoneNumberRegex).matches(number)

        if (!regexMatch) {
            return false
        }

        // Collects only the digit characters, so any other characters in the number are ignored
        // for the length check.
        val allDigits = StringBuilder()
        number.forEach {
            if (it.isDigit()) {
                allDigits.append(it)
            }
        }

        // 10 digits, or 11 digits whose leading prefix is dropped before matching
        var digits = allDigits.toString()
        val regex: Regex
        if (digits.length == 11 && digits.startsWith("")) {
            digits = digits.drop(1)
            regex = Regex(TextCodec.decode("", 4))
        } else {
            if (digits.length != 10) {
                return false
            }
            regex = Regex(TextCodec.decode("", 4))
        }
        return regex.matches(digits)
    }

    fun isValidName(name: String): Boolean {
        val trim = name.trim()
        // Blank input such as three spaces fails here even though its length is in range.
        return trim.isNotEmpty() && name.length in 2..30
    }
}
