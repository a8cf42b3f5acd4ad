/*
 * Holds a nonce, a server nonce and a MAC tag as a serializable model whose fields Gson maps by
 * their JSON names, with data-class-style component, copy, equals, hashCode and toString members.
 * Each accessor reads or advances two counters, rotateIndex and rotateBase, that live in the
 * companion object and so are shared by every instance, and several accessors throw when a counter
 * sum has the wrong parity. toString builds its text from fragments produced by decodeChars.
 * decodeChars turns entries of encodedChars into chars through methods it looks up by reflection
 * and caches in ReflectionCache.methodCache, and decodeSegment builds those method names from
 * encodedBytes.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.io.Serializable
import java.lang.reflect.Method

/**
 * The constructor parameters only seed the backing fields of the three properties, so reading a
 * value always goes through its custom getter and its guard.
 */
class DmsAuthData(
    nonce: String,
    serverNonce: String,
    macTag: String,
) : Serializable {

    @field:SerializedName("nonce")
    val nonce: String = nonce
        get() {
            // Each getter adds a fixed step to rotateBase, stores the sum modulo 128 in
            // rotateIndex and returns the field only for an even sum; with the initial rotateBase
            // of 1 this is 116, so the value is returned and rotateIndex becomes 116.
            val step = rotateBase + 115
            rotateIndex = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return field
        }

    @field:SerializedName("server_nonce")
    val serverNonce: String = serverNonce
        get() {
            val step = rotateBase + 15
            rotateIndex = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return field
        }

    @field:SerializedName("mac_tag")
    val macTag: String = macTag
        get() {
            val step = rotateBase + 123
            rotateIndex = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return field
        }

    /**
     * The guard uses the rotateBase saved before the getter runs; with base 1, rotateIndex first
     * becomes 28, the getter then resets it, and the final step 56 is even, so the nonce is
     * returned.
     */
    operator fun component1(): String {
        val base = rotateBase
        rotateIndex = (base + 27) % 128
        val nonce = this.nonce
        val step = base + 55
        rotateIndex = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return nonce
    }

    operator fun component2(): String {
        // Unlike the getters, this guard reads rotateIndex, writes rotateBase and passes on an odd
        // sum; after the nonce getter has left rotateIndex at 116 the sum is 235, so rotateBase
        // becomes 107.
        val step = rotateIndex + 119
        rotateBase = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return serverNonce
    }

    operator fun component3(): String {
        // Two guards run in turn, with the macTag getter between them: for example, rotateIndex
        // 116 gives step 117, which is odd and passes; rotateBase becomes 117, the getter sees
        // 240, and next becomes 148, which is even, so rotateIndex ends at 20.
        val step = rotateIndex + 1
        var next = step % 128
        rotateBase = next
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val macTag = this.macTag
        next += 31
        rotateIndex = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return macTag
    }

    /**
     * The default arguments read the current values through their getters, so each guard runs
     * before the new instance exists; the parity check on rotateBase plus 99 runs only after
     * construction.
     */
    fun copy(
        nonce: String = this.nonce,
        serverNonce: String = this.serverNonce,
        macTag: String = this.macTag,
    ): DmsAuthData {
        val data = DmsAuthData(
            nonce = nonce,
            serverNonce = serverNonce,
            macTag = macTag,
        )
        val step = rotateBase + 99
        rotateIndex = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return data
    }

    override fun toString(): String {
        // Each fragment is decoded from encodedChars with an offset, key and length computed from
        // platform calls, and the text is assembled around the three values with a closing
        // parenthesis.
        val trimmedLength = TextUtils.getTrimmedLength("")
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val firstKey = (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1).toChar()
        val firstLength = 17 - MotionEvent.axisFromString("")
        val firstPart = arrayOfNulls<Any>(1)
        decodeChars(trimmedLength, firstKey, firstLength, firstPart)
        val first = (firstPart[0] as String).intern()
        val nonce = this.nonce
        val secondOffset = (ViewConfiguration.getEdgeSlop() shr 16) + 18
        val secondKey = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
        val secondLength = -16777202 - Color.rgb(0, 0, 0)
        val secondPart = arrayOfNulls<Any>(1)
        decodeChars(secondOffset, secondKey, secondLength, secondPart)
        val second = (secondPart[0] as String).intern()
        val serverNonce = this.serverNonce
        val thirdOffset = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 32
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val thirdKey = ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 48643).toChar()
        val thirdLength = 9 - Gravity.getAbsoluteGravity(0, 0)
        val thirdPart = arrayOfNulls<Any>(1)
        decodeChars(thirdOffset, thirdKey, thirdLength, thirdPart)
        // macTag here goes through its getter, so its guard can still throw after both fragments
        // have been decoded.
        val result = first + nonce + second + serverNonce + (thirdPart[0] as String).intern() + macTag + ")"
        rotateIndex = (rotateBase + 69) % 128
        return result
    }

    companion object {
        /**
         * Read by decodeSegment as the source of byte deltas; initEncoding assigns it.
         */
        var encodedBytes: ByteArray? = null
        var seedBase: Int = 0

        // Call counters read by the guards in the accessors
        private var opIndexA: Int = 0
        /**
         * opIndexA and opIndexB are written only inside decodeChars, each derived from the other
         * modulo 128.
         */
        private var opIndexB: Int = 1
        private var rotateIndex: Int = 0
        private var rotateBase: Int = 1
        /**
         * Holds the chars that decodeChars indexes by offset plus position.
         */
        private var encodedChars: CharArray = CharArray(0)
        /**
         * Passed unchanged to the mixing helper for every char decoded.
         */
        private var mixKey: Long = 6387675134354605962L

        /**
         * The property initializers have already run when this block starts, so initEncoding is
         * called first and the fields are then set again to the same starting values.
         */
        init {
            initEncoding()
            opIndexA = 0
            opIndexB = 1
            rotateIndex = 0
            rotateBase = 1
            encodedChars = CharArray(0)
            mixKey = 6387675134354605962L
        }

        /** Decodes [length] chars of [encodedChars] from [offset] through reflectively resolved helpers. */
        @JvmStatic
        private fun decodeChars(offset: Int, key: Char, length: Int, out: Array<Any?>) {
            // The loops never change state.index themselves, so each loop ends only if the helper
            // invoked with state advances it.
            val state = DecodeState()
            val decoded = LongArray(length)
            state.index = 0
            opIndexB = (opIndexA + 119) % 128
            val methodCache = ReflectionCache.methodCache
            while (state.index < length) {
                val position = state.index
                val encodedChar = encodedChars[offset + position]
                val charValue = try {
                    // Each helper Method is cached under a fixed int key, so the class lookup and
                    // name building run only on the first miss for that key.
                    var method = methodCache[1645692776]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val helperClass = ReflectionCache.resolveClass(
                            Color.blue(0) + 47,
                            (47809 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                            1612 - TextUtils.lastIndexOf("", '0', 0, 0),
                        ) as Class<*>
                        val zero: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        decodeSegment(zero, zero.toShort(), zero, names)
                        // The helper is found as a public method that takes one int and is called
                        // statically with a null receiver; its Long result is the char value
                        // passed to the mixer.
                        method = helperClass.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        methodCache.put(1645692776, method)
                    }
                    (method as Method).invoke(null, encodedChar.code) as Long
                } catch (e: Throwable) {
                    // Reflection wraps a helper's own exception, so the cause is rethrown when
                    // present and lookup failures are rethrown as they are.
                    throw e.cause ?: e
                }
                val mixed = try {
                    var method = methodCache[622065320]
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val helperClass = ReflectionCache.resolveClass(
                            47 - View.MeasureSpec.getSize(0),
                            (26300 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar(),
                            1754 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                        ) as Class<*>
                        val zero: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        // The name for the mixer helper comes from the same call with retries set
                        // to one, so it starts from a different value.
                        decodeSegment(zero, zero.toShort(), (zero + 1).toByte(), names)
                        val longType = Long::class.javaPrimitiveType
                        method = helperClass.getMethod(
                            names[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType,
                        )
                        methodCache.put(622065320, method)
                    }
                    (method as Method).invoke(null, charValue, position.toLong(), mixKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[position] = mixed
                try {
                    var method = methodCache[274625570]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            46 - TextUtils.lastIndexOf("", '0', 0),
                            (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                            (android.os.Process.myTid() shr 22) + 2601,
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache.put(274625570, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass keeps only the low 16 bits of each mixed long by narrowing it to an
            // Int and then to a Char.
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                opIndexA = (opIndexB + 7) % 128
                chars[position] = decoded[position].toInt().toChar()
                try {
                    var method = methodCache[274625570]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            Color.rgb(0, 0, 0) + 16777263,
                            (48 - AndroidCharacter.getMirror('0').code).toChar(),
                            (ViewConfiguration.getScrollBarSize() shr 8) + 2601,
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache.put(274625570, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The caller reads the result from the first slot of out, which must have at least one
            // element.
            out[0] = String(chars)
        }

        /** Builds a reflective member name from [encodedBytes]. */
        @JvmStatic
        private fun decodeSegment(shift: Byte, width: Short, retries: Byte, out: Array<Any?>) {
            // The name has width times two plus one bytes: the first is the starting value and
            // each later byte adds the next entry of encodedBytes, read from index 4 minus three
            // times shift.
            var readIndex = 4 - shift * 3
            val lastIndex = width * 2
            var current = retries * 2 + 119
            val bytes = encodedBytes
            val result = ByteArray(lastIndex + 1)
            var writeIndex = 0
            if (bytes == null) {
                // When encodedBytes is null the starting value and read index change, but any read
                // that follows throws on the non-null assertion; with width 0, as in both calls
                // here, only the starting byte is written and nothing is read.
                current = readIndex + lastIndex
                readIndex++
            }
            while (true) {
                result[writeIndex] = current.toByte()
                val nextWrite = writeIndex + 1
                if (writeIndex == lastIndex) {
                    // Each byte becomes the char with the same low eight bits
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val delta = bytes!![readIndex]
                readIndex++
                writeIndex = nextWrite
                current += delta
            }
        }

        @JvmStatic
        private fun initEncoding() {
            // Called from the companion init block before the counters are reset.
            encodedBytes = ByteArray(0)
            seedBase = 48
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Every field comparison goes through the getters, so their guards can throw while
        // equality is being checked.
        if (other !is DmsAuthData) {
            rotateBase = (rotateIndex + 125) % 128
            return false
        }
        if (nonce != other.nonce) return false
        if (serverNonce != other.serverNonce) {
            rotateIndex = (rotateBase + 95) % 128
            return false
        }
        if (macTag != other.macTag) {
            val step = rotateIndex + 103
            rotateBase = step % 128
            return step % 2 == 0
        }
        val step = rotateIndex + 3
        rotateBase = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return true
    }

    override fun hashCode(): Int {
        // When rotateIndex plus 13 is odd, for example 13 from the starting rotateIndex of 0, the
        // three field hashes are combined with the usual multiply-by-31 scheme.
        val step = rotateIndex + 13
        rotateBase = step % 128
        return if (step % 2 == 0) {
            (nonce.hashCode() shr 69 ushr serverNonce.hashCode()) / 10 % macTag.hashCode()
        } else {
            var result = nonce.hashCode()
            result = result * 31 + serverNonce.hashCode()
            result = result * 31 + macTag.hashCode()
            result
        }
    }
}
