/*
 * Mutable holder of an untyped height and width, with equality and hashing based on both fields
 * and a text form assembled from decoded labels.
 */
package com.pridalia.dps.mobile.sdk

class Size {

    @JvmField
    var height: Any? = null
    @JvmField
    var width: Any? = null

    constructor()

    constructor(height: Any? = null, width: Any? = null) {
        var `this` = this
        `this`.height = height
        `this`.width = width
    }

    fun getHeight(): Any? {
        return height
    }

    fun setHeight(height: Any?) {
        this.height = height
    }

    fun getWidth(): Any? {
        return width
    }

    fun setWidth(width: Any?) {
        this.width = width
    }

    override fun equals(other: Any?): Boolean {
        var `this` = this
        if (`this` === other) return true
        var that = other

        // Only another Size can be equal, and each field is then compared through the stored
        // objects' own equals.
        if (that !is Size) return false

        if (`this`.height != that.height) return false
        if (`this`.width != that.width) return false

        return true
    }

    override fun hashCode(): Int {
        // Null counts as 0, so a height hash of 2 and a width hash of 3 give 31*2+3 = 65.
        val result = height?.hashCode() ?: 0
        return 31 * result + (width?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return buildString {

            append(StringCodec.decode(-103, ""))
                .append(height)
                .append(StringCodec.decode(69, "")).append(width).append(')')
        }
    }
}
