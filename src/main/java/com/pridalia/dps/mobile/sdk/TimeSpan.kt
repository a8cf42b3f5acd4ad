/*
 * Immutable value holding hours, minutes and seconds with no normalisation, so 0h 90m 0s and 1h
 * 30m 0s are not equal. Equality and hashing use all three fields, so equal spans hash alike.
 */
package com.pridalia.dps.mobile.sdk

class TimeSpan(private val hours: Long, private val minutes: Long, private val seconds: Long) {
    // <editor-fold defaultstate="collapsed" desc="Getters">
    fun getHours(): Long {
        return this.hours
    }

    fun getMinutes(): Long {
        return this.minutes
    }

    fun getSeconds(): Long {
        return this.seconds
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Equals">
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TimeSpan) return false
        if (hours != other.hours) return false
        if (minutes != other.minutes) return false
        return seconds == other.seconds
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="HashCode">
    override fun hashCode(): Int {
        // Standard 31-multiplier combination: for 1h 2m 3s it gives (31*1+2)*31+3 = 1026.
        var result: Int = hours.hashCode()
        result = 31 * result + minutes.hashCode()
        result = 31 * result + seconds.hashCode()
        return result
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ToString">
    override fun toString(): String {
        // Interleaves decoded separator strings with the three values and closes with a
        // parenthesis.
        val stringBuilder: java.lang.StringBuilder = java.lang.StringBuilder()
        stringBuilder.append(StringDecoder.decode("", 6))
        stringBuilder.append(this.hours)
        stringBuilder.append(StringDecoder.decode("", 85))
        stringBuilder.append(this.minutes)
        stringBuilder.append(StringDecoder.decode("", 5))
        stringBuilder.append(this.seconds)
        stringBuilder.append(')')
        return stringBuilder.toString()
    }
    // </editor-fold>

}
