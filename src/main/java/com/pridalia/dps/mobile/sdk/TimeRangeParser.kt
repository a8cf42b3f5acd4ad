/*
 * Parses time strings into the shared startDate and endDate fields and splits their difference
 * into hours, minutes and seconds, formats the current time, and shifts a time string by whole
 * hours. Each method builds its formatter from a decoded pattern on every call.
 */
package com.pridalia.dps.mobile.sdk

import android.annotation.SuppressLint
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeRangeParser {
    /**
     * Public and exposed as a Java field; parseDuration overwrites it on each call, so it holds
     * the last parsed start.
     */
    @JvmField
    var startDate = Date()

    @JvmField
    var endDate = Date()

    // Returns the hours, minutes and seconds of (start - end) within the last day; negative parts become zero.
    @SuppressLint("SimpleDateFormat")
    fun parseDuration(startTime: String, endTime: String): TimeSpan {
        val simpleDateFormat = SimpleDateFormat(StringResolver.decode("X[8|}5bedg?HI8ni?ut", 21))

        // On a parse failure the exception is printed and a zero span is returned. A failed start
        // parse also skips the end parse.
        try {
            startDate = simpleDateFormat.parse(startTime)!!
            endDate = simpleDateFormat.parse(endTime)!!
        } catch (e: ParseException) {
            e.printStackTrace()
            return TimeSpan(0L, 0L, 0L)
        }

        val different = startDate.time - endDate.time

        val secondsInMilli: Long = 1000
        val minutesInMilli = secondsInMilli * 60
        val hoursInMilli = minutesInMilli * 60
        val daysInMilli = hoursInMilli * 24

        // Whole days are dropped first: a difference of 90,061,000 ms leaves 3,661,000, giving 1 h
        // 1 m 1 s. Kotlin's remainder keeps the dividend's sign, so an end after the start yields
        // negative parts.
        var temp = different % daysInMilli

        val elapsedHours = temp / hoursInMilli
        temp %= hoursInMilli

        val elapsedMinutes = temp / minutesInMilli
        temp %= minutesInMilli

        val elapsedSeconds = temp / secondsInMilli

        // Negative parts are clamped here, so such a span comes back as zero.
        val hours = if (elapsedHours < 0) 0L else elapsedHours
        val minutes = if (elapsedMinutes < 0) 0L else elapsedMinutes
        val seconds = if (elapsedSeconds < 0) 0L else elapsedSeconds

        return TimeSpan(hours, minutes, seconds)
    }

    @get:SuppressLint("SimpleDateFormat")
    val currentTime: String
        get() {
            val formatter = SimpleDateFormat(StringDecoder.decode(513, "LO,`a)~qps+DE4b}+a`"))
            val currentTime = Date()
            return formatter.format(currentTime)
        }

    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun shiftTime(hours: Int, time: String): String {
        val formatter = SimpleDateFormat(StringResolver.decode("VQ2z{/x{z}%NO2dg1\u007f~", -101))
        // A bad time string throws ParseException to the caller rather than being caught.
        val date = formatter.parse(time)!!
        val cal = Calendar.getInstance()
        cal.time = date
        // Adding hours through Calendar carries over into the date, and negative values move the
        // time backwards.
        cal.add(Calendar.HOUR, hours)
        val newTime = cal.time

        return formatter.format(newTime)
    }
}
