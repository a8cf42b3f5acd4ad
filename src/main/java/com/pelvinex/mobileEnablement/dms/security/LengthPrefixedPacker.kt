/*
 * Concatenates byte arrays into one buffer and puts a header of headerSize bytes before each
 * array, with the array's length as a big-endian int in the header's first four bytes.
 */
package com.pelvinex.mobileEnablement.dms.security

import java.nio.ByteBuffer

class LengthPrefixedPacker(headerSize: Int, vararg parts: ByteArray) {
    private var buffer: ByteBuffer
    init {
        var totalSize = 0
        for (part in parts)
            totalSize += headerSize + part.size
        val header = ByteBuffer.allocate(headerSize)
        buffer = ByteBuffer.allocate(totalSize)
        for  (part in parts) {
            header.clear()
            // With headerSize 4 and parts of 2 and 3 bytes, the output is 13 bytes long; a
            // headerSize below 4 makes putInt throw.
            header.putInt(0, part.size)
            buffer.put( header)
            buffer.put( part)
        }
    }
    fun toByteArray(): ByteArray {
        return buffer.array()
    }

}
