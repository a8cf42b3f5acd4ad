package com.pelvinex.mobileEnablement.displayCard.jose

/**
 * Left-pads a byte array to a fixed length with a chosen fill byte.
 */
object BytePadder {
    fun padLeft(data: ByteArray, size: Int, padByte: Byte): ByteArray {
        // An array already at least size bytes long is returned as the same instance, neither
        // copied nor truncated.
        return if (size <= data.size) {
            data
        } else {
            // Example: 3 bytes padded to size 5 gives padCount 2, so the fill byte goes in indices
            // 0 and 1 and the data in indices 2 through 4.
            val padCount = size - data.size
            val padded = ByteArray(size)
            for (index in 0 until padCount) {
                padded[index] = padByte
            }
            for (index in data.indices) {
                padded[padCount + index] = data[index]
            }
            padded
        }
    }
}
