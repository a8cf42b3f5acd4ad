/*
 * Holds a lease with a label, a length in seconds, a credential source, a duration in milliseconds
 * and an expiry instant, and compares leases by all five. Its text form is built from field names
 * that a companion routine produces at runtime. That routine, decode, reads a byte or char
 * sequence backwards, maps each element through a character table and subtracts a key. Helper
 * methods are found by reflection through a shared cache, and unpack builds their names from the
 * companion key bytes. The companion flags forwardPass and reversePass choose which input decode
 * reads.
 */
package com.pelvinex.mobileEnablement.displayCard.crypto2

import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.cipher.Bounds
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method
import kotlin.math.sign

/** Lease lasting a number of seconds, with its duration in milliseconds and its expiry time. */
class Lease(
    val label: String,
    @JvmField var seconds: Long,
    @JvmField var source: CredentialType,
    val durationMillis: Long = seconds * 1000L,
    val expiresAt: Long = System.currentTimeMillis() + durationMillis,
) {
    /**
     * Compares all five properties, but source is compared by reference, so leases match only when
     * they hold the same CredentialType instance. Because expiresAt defaults to the creation time
     * plus the duration, two leases built at different instants with the same arguments usually
     * differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Lease) return false
        if (label != other.label) return false
        if (seconds != other.seconds) return false
        if (source !== other.source) return false
        if (durationMillis != other.durationMillis) return false
        if (expiresAt != other.expiresAt) return false
        return true
    }

    /**
     * Mixes the same five properties as equals with the multiplier 31, so equal leases hash alike.
     * Since seconds and source are mutable, changing them after a lease is put in a hashed
     * collection changes its hash.
     */
    override fun hashCode(): Int {
        var result = label.hashCode()
        result = 31 * result + seconds.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + durationMillis.hashCode()
        result = 31 * result + expiresAt.hashCode()
        return result
    }

    /**
     * Builds five name/value pairs in field order. Each name comes from decode with a shift
     * computed from a platform call, is written into a one-slot array, then cast and interned.
     */
    override fun toString(): String {
        val labelPart = arrayOfNulls<Any>(1)
        decode(127 - View.getDefaultSize(0, 0), null, null, "", labelPart)
        val labelName = (labelPart[0] as String).intern()
        val currentLabel = label
        val secondsPart = arrayOfNulls<Any>(1)
        decode(KeyEvent.getDeadChar(0, 0) + 127, null, null, "", secondsPart)
        val secondsName = (secondsPart[0] as String).intern()
        val currentSeconds = seconds
        // The sign of this timeout is -1, 0 or 1, so the shift passed below lies in the range
        // 127..129.
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val sourcePart = arrayOfNulls<Any>(1)
        decode(128 - zoomControlsTimeout.sign, null, null, "", sourcePart)
        val sourceName = (sourcePart[0] as String).intern()
        val currentSource = source.toString()
        val durationPart = arrayOfNulls<Any>(1)
        decode(127 - View.resolveSizeAndState(0, 0, 0), null, null, "", durationPart)
        val durationName = (durationPart[0] as String).intern()
        val currentDuration = durationMillis
        val expiresPart = arrayOfNulls<Any>(1)
        decode(TextUtils.indexOf("", '0', 0, 0) + 128, null, null, "", expiresPart)
        // Each decoded name is followed directly by its value, ending with expiresAt.
        return labelName + currentLabel + secondsName + currentSeconds + sourceName + currentSource +
            durationName + currentDuration + (expiresPart[0] as String).intern() + expiresAt + ""
    }

    companion object {
        @JvmField
        val keyBytes: ByteArray? = byteArrayOf()

        @JvmField
        val keyOffset: Int = 40

        /**
         * decode checks forwardPass first, so while it is true only the encoded-bytes path runs.
         * reversePass then selects the text path, and with both flags false the indices path runs.
         */
        private var forwardPass = true
        private var reversePass = true
        /**
         * Passed through a reflected single-int method to produce the key subtracted from every
         * mapped character.
         */
        private var decodeKey: Int = 229503102
        /**
         * When this is non-null, each entry is mapped through a reflected method into a fresh
         * table on every decode call. The field itself is never replaced.
         */
        private var charTable: CharArray? = charArrayOf()

        /** Builds a reflected method name from [keyBytes] into out[0]. */
        private fun unpack(
            offset: Int,
            seed: Byte,
            count: Int,
            out: Array<Any?>
        ) {
            val source = keyBytes
            // Each output byte is a running sum that starts at 110 - offset and adds the next key
            // byte each step. Bytes are read from index 4 - 2*seed onward, and count*4+1 bytes are
            // produced; with seed 1 and count 1, five bytes are written from reads of
            // source[2..5].
            var value = 110 - offset
            val last = count * 4
            var position = 3 - seed * 2
            val result = ByteArray(last + 1)
            var index = -1
            // With no key bytes, the start position is folded into the running value.
            if (source == null) {
                value += position
                index = -1
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char in 0..255.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += source!![position]
            }
        }

        /** Decodes an obfuscated string into out[0]. */
        private fun decode(
            shift: Int,
            text: String?,
            indices: IntArray?,
            encoded: String?,
            out: Array<Any?>
        ) {
            var bytes: ByteArray? = null
            if (encoded != null) {
                @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                bytes = (encoded as java.lang.String).getBytes("")
            }
            val chars = text?.toCharArray()
            // Carries the loop index and limit. The forward and reverse loops never increment the
            // index themselves and depend on the reflected step method, which receives bounds
            // twice, to advance it.
            val bounds = Bounds()
            var table = charTable
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val args = arrayOf<Any?>(table[index].code)
                    val mappedChar = try {
                        val cache = ReflectionCache.cache
                        // Methods are cached under fixed integer keys, so the class load and name
                        // lookup run only on the first call.
                        var method: Any? = cache[-1987954893]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                47 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                TextUtils.indexOf("", "", 0).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 1137
                            ) as Class<*>
                            val first = keyBytes!![0]
                            val name = arrayOfNulls<Any>(1)
                            unpack((first + 1).toByte().toInt(), first, first.toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-1987954893] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps thrown exceptions, so the cause is rethrown to surface
                        // the method's own exception.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                table = mapped
            }
            // Derives the key from decodeKey on every call; the result is not stored back.
            val key = try {
                val args = arrayOf<Any?>(decodeKey)
                val cache = ReflectionCache.cache
                var method: Any? = cache[1987393137]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        47 - (ViewConfiguration.getScrollBarSize() shr 8),
                        (46731 - KeyEvent.getDeadChar(0, 0)).toChar(),
                        1660 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                    ) as Class<*>
                    val first = keyBytes!![0]
                    val name = arrayOfNulls<Any>(1)
                    unpack(first.toInt(), first, first.toInt(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[1987393137] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Reads bytes from last to first, so with limit 3, result[0] comes from data[2] and
            // result[2] from data[0]. The shifted byte is used as a table index.
            if (forwardPass) {
                val data = bytes!!
                bounds.limit = data.size
                val result = CharArray(bounds.limit)
                bounds.index = 0
                while (bounds.index < bounds.limit) {
                    val index = bounds.index
                    val last = bounds.limit - 1
                    // Bytes are signed, so a byte of -1 with a shift of 128 looks up table[127].
                    result[index] = table!![data[last - index] + shift] - key
                    try {
                        val cache = ReflectionCache.cache
                        var method: Any? = cache[1430570393]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = ReflectionCache.loadClass(
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 47,
                                (TextUtils.lastIndexOf("", '0', 0) + 9131).toChar(),
                                232 - TextUtils.lastIndexOf("", '0')
                            ) as Class<*>
                            val first = keyBytes!![0]
                            val name = arrayOfNulls<Any>(1)
                            unpack(2, first, first.toInt(), name)
                            // Resolves a static method taking two Object parameters, which is
                            // invoked with null as its receiver.
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1430570393] = method
                        }
                        (method as Method).invoke(null, bounds, bounds)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            // Works like the forward loop, but over the chars of text, and subtracts shift from
            // each char code instead of adding it.
            if (reversePass) {
                val data = chars!!
                bounds.limit = data.size
                val result = CharArray(bounds.limit)
                bounds.index = 0
                while (bounds.index < bounds.limit) {
                    val index = bounds.index
                    val last = bounds.limit - 1
                    // For example, char code 200 with a shift of 127 looks up table[73].
                    result[index] = table!![data[last - index].code - shift] - key
                    try {
                        val cache = ReflectionCache.cache
                        var method: Any? = cache[1430570393]
                        if (method == null) {
                            // Uses different platform expressions for the class lookup but the
                            // same cache key as the forward loop, so whichever path runs first
                            // fills the entry for both.
                            val owner = ReflectionCache.loadClass(
                                47 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                (9130 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                View.resolveSize(0, 0) + 233
                            ) as Class<*>
                            val first = keyBytes!![0]
                            val name = arrayOfNulls<Any>(1)
                            unpack(2, first, first.toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1430570393] = method
                        }
                        (method as Method).invoke(null, bounds, bounds)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            // Runs when both flags are false. It reads indices in reverse with shift subtracted
            // and advances the index locally, without the reflected step.
            var index = 0
            val data = indices!!
            bounds.limit = data.size
            val result = CharArray(bounds.limit)
            while (true) {
                // The index is written into bounds and read back each round, so the exit test
                // always uses bounds.limit.
                bounds.index = index
                index = bounds.index
                val limit = bounds.limit
                if (index >= limit) {
                    break
                }
                result[index] = table!![data[limit - 1 - index] - shift] - key
                index++
            }
            out[0] = String(result)
        }
    }
}
