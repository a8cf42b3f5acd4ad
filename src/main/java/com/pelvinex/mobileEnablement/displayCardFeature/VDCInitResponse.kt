/*
 * Holds a signed nonce string with data-class style members: a getter, component1, copy, equals,
 * hashCode and toString, where equality and hashing use only the nonce. toString prepends a prefix
 * produced by decodeString. decodeString gets a character array from StringDecodeState.prepare and
 * rewrites it in place from index 4 on, through two reflectively loaded methods cached in
 * MethodLookup.cache, then returns the rewritten part. The companion counters are shared by all
 * instances and are changed modulo 128 by each member.
 */
package com.pelvinex.mobileEnablement.displayCardFeature

import android.graphics.Color
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.codec.state.StringDecodeState
import java.lang.reflect.Method
import unnamed.MethodLookup

class VDCInitResponse(signedNonce: String) {
    companion object {
        private var cursor: Int = 0
        private var counter: Int = 1
        private var rotationState: Int = 1
        /**
         * Combined with a fixed constant for prepare, and passed unchanged to the per-character
         * method.
         */
        private val keySeed: Long = -7926381602500469962L
        private var toggleState: Int = 0

        /**
         * Writes its result into result[0] instead of returning it; length is handed to prepare
         * along with the input characters.
         */
        private fun decodeString(input: String?, length: Int, result: Array<Any?>) {
            // Convert input string to a character array
            val inputChars = input?.toCharArray()
            val inputStringCharsDecoderState: StringDecodeState = StringDecodeState()
            // The returned array is decoded in place; its first four characters are read as seeds
            // but never rewritten.
            val mappedKeyChars: CharArray = StringDecodeState.prepare(
                keySeed xor 0x83380f9e4024c50duL.toLong(),
                inputChars,
                length
            )
            inputStringCharsDecoderState.pos = 4
            cursor = (counter + 67) % 128

            // The first four characters only seed the decoding of the rest
            while (inputStringCharsDecoderState.pos < mappedKeyChars.size) {
                val pos = inputStringCharsDecoderState.pos
                counter = (cursor + 95) % 128
                inputStringCharsDecoderState.prev = pos - 4

                // Each character is XORed with one of the first four in turn: pos 4 uses index 0,
                // pos 5 uses index 1, and pos 9 uses index 1 again.
                val mixed = (mappedKeyChars[pos].code xor mappedKeyChars[pos % 4].code).toLong()
                val previous = inputStringCharsDecoderState.prev.toLong()
                val cache = MethodLookup.cache
                // The mixed value, the distance from the seed block and keySeed go through a
                // cached reflective method. Its InvocationTargetException is unwrapped to the real
                // cause before rethrowing.
                val decoded: Char = try {
                    val args = arrayOf<Any?>(mixed, previous, keySeed)
                    var method = cache[1712325043]
                    if (method == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val ownerClass = MethodLookup.loadClass(
                            7 - View.MeasureSpec.getSize(0),
                            (Color.rgb(0, 0, 0) + 16777216).toChar(),
                            if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = ownerClass.getMethod("", longType, longType, longType)
                        cache[1712325043] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                mappedKeyChars[pos] = decoded

                // Receives the shared state object twice; its return value is discarded.
                try {
                    val args = arrayOf<Any?>(inputStringCharsDecoderState, inputStringCharsDecoderState)
                    var method = cache[-2126425068]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        method = (MethodLookup.loadClass(
                            7 - Color.red(0),
                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                            (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-2126425068] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }

            // Drops the four seed characters, so a prepared array of 10 characters yields a
            // 6-character result.
            val text = String(mappedKeyChars, 4, mappedKeyChars.size - 4)
            val step = counter + 103
            cursor = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            result[0] = text
        }
    }

    private val storedSignedNonce: String = signedNonce

    /**
     * Returns the nonce and advances both shared counters as a side effect.
     */
    val signedNonce: String
        get() {
            val step = rotationState + 63
            toggleState = step % 128
            val next = toggleState + 23
            rotationState = next % 128
            return storedSignedNonce
        }

    operator fun component1(): String {
        val step = toggleState + 27
        rotationState = step % 128
        val nonce = storedSignedNonce
        val next = rotationState + 87
        toggleState = next % 128
        return nonce
    }

    /**
     * With no argument, the new instance holds the same nonce string.
     */
    fun copy(signedNonce: String = storedSignedNonce): VDCInitResponse {
        val response = VDCInitResponse(signedNonce)
        rotationState = (toggleState + 33) % 128
        return response
    }

    override fun equals(other: Any?): Boolean {
        var toggle = toggleState
        val step = toggle + 101
        rotationState = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val same = true
        if (this === other) {
            toggle += 111
            rotationState = toggle % 128
            return if (toggle % 2 == 0) false else same
        }
        if (other !is VDCInitResponse) {
            return false
        }
        // Nonces are compared with String equality, not by reference.
        if (storedSignedNonce != other.storedSignedNonce) {
            rotationState = (toggleState + 39) % 128
            return false
        }
        return true
    }

    /**
     * The hash is the nonce's own String hash, consistent with equals.
     */
    override fun hashCode(): Int {
        val step = toggleState + 87
        rotationState = step % 128
        val result: Int
        if (step % 2 == 0) {
            result = storedSignedNonce.hashCode()
            53 / 0
        } else {
            result = storedSignedNonce.hashCode()
        }
        toggleState = (rotationState + 27) % 128
        return result
    }

    override fun toString(): String {
        val length = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1
        val toString: Array<Any?> = arrayOfNulls<Any>(1)
        decodeString("", length, toString)
        // The decoded prefix is interned, then the raw nonce is appended.
        val text = (toString[0] as String).intern() + storedSignedNonce + ""
        toggleState = (rotationState + 73) % 128
        return text
    }
}
