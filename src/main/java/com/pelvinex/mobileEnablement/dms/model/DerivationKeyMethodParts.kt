/*
 * Holds the three serialized fields of a key-derivation entry and, in its companion, key
 * identifiers and function names for identity, field, payload and authenticity uses, which are
 * produced when the class loads rather than stored as plain literals. The companion's init block
 * first seeds the shared byte, char and long state, then fills each constant through decodeString
 * or decodeChars, which write their result into element 0 of a one-slot array. Both decoders
 * resolve helper methods by reflection, cache them in ReflectionCache.methods under fixed integer
 * keys, and pass a shared counter pair, stateA and stateB, back and forth across calls. toString
 * uses the same decoder for its labels, so it also touches that shared state.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache

import java.io.Serializable
import java.lang.reflect.Method

/**
 * Gson maps the JSON names key_fun, kid and length onto these properties; keyFun and kid default
 * to null but length has no default, so Kotlin callers must pass it, and the generated equals,
 * hashCode and copy cover all three.
 */
data class DerivationKeyMethodParts(
        @SerializedName("key_fun") val keyFun: String? = null,
        @SerializedName("kid") val kid: String? = null,
        @SerializedName("length") val length: Int?
) : Serializable {

    override fun toString(): String {
        // Each label comes from decodeString through a fresh one-slot array; the call returns
        // nothing and leaves its String in element 0, which is then cast and interned.
        var part = arrayOfNulls<Any>(1)
        DerivationKeyMethodParts.decodeString("", 1 - (ViewConfiguration.getScrollBarSize() shr 8), part)
        val prefix = (part[0] as String).intern()
        part = arrayOfNulls(1)
        DerivationKeyMethodParts.decodeString("", 1 - (ViewConfiguration.getKeyRepeatDelay() shr 16), part)
        val kidLabel = (part[0] as String).intern()
        part = arrayOfNulls(1)
        DerivationKeyMethodParts.decodeString("", 1 - (ViewConfiguration.getEdgeSlop() shr 16), part)
        val lengthLabel = (part[0] as String).intern()
        // String concatenation of nullable values prints null, so an entry with no kid renders
        // that field as the text null; the trailing empty string adds nothing.
        return prefix + keyFun + kidLabel + kid + lengthLabel + length + ""
    }

    /**
     * None of the String constants has an initializer, so Kotlin requires the init block below to
     * assign each exactly once.
     */
    companion object {
        @JvmField
        val KID_FOR_IDENTITY_CONFIDENTIALITY: String
    @JvmField
    val KEY_FUNC_IDENTITY_CONFIDENTIALITY: String
    /**
     * The two size constants are compile-time values and, unlike the String constants, need no
     * decoding.
     */
    const val KEY_SIZE_256: Int = 256
    @JvmField
    val KID_FOR_FIELD_CONFIDENTIALITY: String
    @JvmField
    val KEY_FUNC_FIELD_CONFIDENTIALITY: String
    const val KEY_SIZE_128: Int = 128
    @JvmField
    val KID_FOR_AUTHENTICITY: String
    @JvmField
    val KEY_FUNC_AUTHENTICITY: String
    @JvmField
    val KID_FOR_PAYLOAD_CONFIDENTIALITY: String
    @JvmField
    val KEY_FUNC_PAYLOAD_CONFIDENTIALITY: String

    /**
     * Byte source read by decodeLiteral; initEncodedBytes replaces it with an empty array before
     * any decoding runs.
     */
    private var encodedBytes: ByteArray? = null

    /**
     * Only its low two bits are used: decodeString takes encodedLength and 3 as the seed of its
     * first helper name, so 197 gives seed 1 and count 0.
     */
    private var encodedLength: Int = 0
    /**
     * Indexed by decodeChars at start plus the loop index; initStatics sets it before the first
     * decodeChars call.
     */
    private var encodedChars: CharArray? = null
    /**
     * seedA feeds the per-character mixing in decodeChars; seedB feeds the transform key and the
     * per-character mixing in decodeString.
     */
    private var seedA: Long = 0L
    private var seedB: Long = 0L
    /**
     * stateA and stateB form a counter pair that decodeString and decodeChars hand back and forth;
     * tracing the arithmetic, each call leaves stateB odd and stateA even, which keeps their
     * parity checks from throwing.
     */
    private var stateA: Int = 0

    /**
     * Starting at 1 means the first decodeString entry check computes 116, an even value, and
     * proceeds.
     */
    private var stateB: Int = 1

    // Rebuilds a reflected method name from encodedBytes into out[0].
    @JvmStatic
    private fun decodeLiteral(seed: Short, count: Short, offset: Short, out: Array<Any?>) {
        // The output length is 1 - count*4, and input bytes are read from offset*3+4 onward; each
        // output byte is the previous one minus the next input byte.
        val bytes = encodedBytes
        var value = 121 - seed
        var position = offset * 3 + 4
        // For example, count 0 gives a one-byte array whose last index is 0, so only the start
        // value 121 - seed is written; count -4 gives scaled -16, a seventeen-byte array and last
        // index 16.
        val scaled = count * 4
        val result = ByteArray(1 - scaled)
        val last = 0 - scaled
        var index = -1
        // With no byte source, the start value and position are instead derived from last and the
        // offset.
        if (bytes == null) {
            value = last + -position
            position++
            index = -1
        }
        while (true) {
            index++
            result[index] = value.toByte()
            // The exit test runs after each write, so the array is filled through index last
            // inclusive and exactly last input bytes are read.
            if (index == last) {
                // every byte becomes the char with the same low eight bits
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val b = bytes!![position]
            position++
            value += -b
        }
    }

    /**
     * The property initializers above run before this block because they appear earlier in the
     * companion; if this block moved above them, their defaults would overwrite the seeded arrays,
     * seeds and counters.
     */
    init {
        // Both seeding calls must come first: decodeString reads seedB and encodedBytes, and
        // decodeChars reads encodedChars and seedA.
        initEncodedBytes()
        initStatics()
        var decoded = arrayOfNulls<Any>(1)
        DerivationKeyMethodParts.decodeString("", 1 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), decoded)
        KID_FOR_IDENTITY_CONFIDENTIALITY = (decoded[0] as String).intern()
        decoded = arrayOfNulls(1)
        val elapsedCpuTime = Process.getElapsedCpuTime()
        // decodeChars takes a start index into encodedChars, a key character and a length, each
        // computed here from platform calls at runtime.
        DerivationKeyMethodParts.decodeChars(Process.getGidForName("") + 1, ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar(), -KeyEvent.getModifierMetaStateMask().toByte(), decoded)
        KID_FOR_FIELD_CONFIDENTIALITY = (decoded[0] as String).intern()
        decoded = arrayOfNulls<Any>(1)
        DerivationKeyMethodParts.decodeString("", TextUtils.indexOf("", "", 0, 0) + 1, decoded)
        KID_FOR_AUTHENTICITY = (decoded[0] as String).intern()
        decoded = arrayOfNulls<Any>(1)
        DerivationKeyMethodParts.decodeString("", -KeyEvent.getModifierMetaStateMask().toByte(), decoded)
        KID_FOR_PAYLOAD_CONFIDENTIALITY = (decoded[0] as String).intern()
        decoded = arrayOfNulls<Any>(1)
        DerivationKeyMethodParts.decodeChars(if ((ViewConfiguration.getZoomControlsTimeout() < 0L)) -1 else if ((ViewConfiguration.getZoomControlsTimeout() == 0L)) 0 else 1, View.resolveSizeAndState(0, 0, 0).toChar(), 24 + (ViewConfiguration.getJumpTapTimeout() shr 16), decoded)
        KEY_FUNC_IDENTITY_CONFIDENTIALITY = (decoded[0] as String).intern()
        decoded = arrayOfNulls(1)
        DerivationKeyMethodParts.decodeChars(25 + TextUtils.getOffsetAfter("", 0), (if ((TypedValue.complexToFloat(0) > 0f)) 1 else if ((TypedValue.complexToFloat(0) == 0f)) 0 else -1).toChar(), 20 - ImageFormat.getBitsPerPixel(0), decoded)
        KEY_FUNC_FIELD_CONFIDENTIALITY = (decoded[0] as String).intern()
        decoded = arrayOfNulls(1)
        DerivationKeyMethodParts.decodeString("", 1 + (ViewConfiguration.getPressedStateDuration() shr 16), decoded)
        KEY_FUNC_AUTHENTICITY = (decoded[0] as String).intern()
        decoded = arrayOfNulls(1)
        DerivationKeyMethodParts.decodeString("", 1 - View.MeasureSpec.getSize(0), decoded)
        KEY_FUNC_PAYLOAD_CONFIDENTIALITY = (decoded[0] as String).intern()
    }

    // Decodes an obfuscated string literal into out[0].
    @JvmStatic
    private fun decodeString(encoded: String?, count: Int, out: Array<Any?>) {
        // The entry check derives stateA from stateB; with stateB odd, as every earlier call
        // leaves it, the sum is even and no exception is thrown.
        var counter = stateB
        val entryCheck = counter + 115
        stateA = entryCheck % 128
        if (entryCheck % 2 != 0) {
            throw NullPointerException()
        }
        val chars: CharArray?
        if (encoded != null) {
            // A non-null input moves stateA to the old counter plus 27, which keeps it even.
            counter += 27
            stateA = counter % 128
            chars = encoded.toCharArray()
        } else {
            chars = null
        }
        val state = CipherState()
        // CipherState.transform turns the input and count into a char array keyed by seedB xor a
        // fixed mask; its first four chars act as a rolling key and are left out of the result.
        val decoded = CipherState.transform(seedB xor 0xEBB2859162ED737FuL.toLong(), chars, count)
        state.index = 4
        // Nothing inside the loop body changes state.index except the reflected two-argument call
        // at the end of each pass, so the loop depends on that call to advance it.
        while (state.index < decoded.size) {
            val index = state.index
            state.offset = index - 4
            val offset = state.offset
            // Each char from index 4 on is xored with key char index % 4, so index 9 pairs with
            // index 1; the result goes with its offset and seedB to the first helper.
            val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
            val methods = ReflectionCache.methods
            val value = try {
                // Helpers are looked up in the shared cache by fixed integer key and resolved by
                // reflection only on a miss, so later calls skip class loading and name building.
                var method = methods[-275670213]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(46 - TextUtils.lastIndexOf("", '0'),
                            TextUtils.getOffsetBefore("", 0).toChar(), 756 - TextUtils.indexOf("", "")) as Class<*>
                    // The helper name comes from decodeLiteral seeded with the low two bits of
                    // encodedLength, and the method is looked up with three long parameters.
                    val b = (encodedLength and 3).toByte()
                    val b1 = (b - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeLiteral(b.toShort(), b1.toShort(), b1.toShort(), name)
                    val longType = Long::class.javaPrimitiveType
                    method = owner.getMethod(name[0] as String, longType, longType, longType)
                    methods.put(-275670213, method)
                }
                (method as Method).invoke(null, mixed, offset.toLong(), seedB) as Char
            } catch (e: Throwable) {
                // Rethrowing the cause unwraps the InvocationTargetException that Method.invoke
                // adds, so callers see the helper's own exception.
                throw e.cause ?: e
            }
            decoded[index] = value
            try {
                var method = methods[-462791564]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(TextUtils.getOffsetBefore("", 0) + 55,
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 57449).toChar(),
                            Process.getGidForName("") + 609) as Class<*>
                    // Here the name seed is the size of encodedBytes truncated to a byte, with
                    // count and offset four less; for an empty array that gives 0 and -4.
                    val b = encodedBytes!!.size.toByte()
                    val b1 = (b - 4).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeLiteral(b.toShort(), b1.toShort(), b1.toShort(), name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods.put(-462791564, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Dropping the four key chars, a ten-char decoded array yields a six-char result.
        val result = String(decoded, 4, decoded.size - 4)
        // The exit check stores stateA + 67 into stateB; stateA is even here, so the sum is odd,
        // the check passes, and stateB stays odd for the next caller.
        val exitCheck = stateA + 67
        stateB = exitCheck % 128
        if (exitCheck % 2 == 0) {
            throw NullPointerException()
        }
        // The result is written only after both checks pass, so on an exception out[0] keeps its
        // previous content.
        out[0] = result
    }

    /**
     * Sets the two long seeds and the char source used by the decoders; it has no guards, so any
     * later call would reset them.
     */
    private fun initStatics() {
        seedB = 280202042434196126L
        encodedChars = CharArray(0)
        seedA = -8089335995181603043L
    }

    // Decodes a string stored in encodedChars into out[0].
    @JvmStatic
    private fun decodeChars(start: Int, key: Char, count: Int, out: Array<Any?>) {
        // The first pass turns each encoded char into a long through two cached helpers and stores
        // it in values; the second pass narrows each long to a char.
        val state = DecodeState()
        val values = LongArray(count)
        state.index = 0
        while (state.index < count) {
            val index = state.index
            // start plus count must not exceed the size of encodedChars, or this read throws.
            val encoded = encodedChars!![start + index]
            val methods = ReflectionCache.methods
            val expanded = try {
                var method = methods[1645692776]
                if (method == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val maxVolume = AudioTrack.getMaxVolume()
                    val owner = ReflectionCache.loadClass((if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1) + 47,
                            ((if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1) + 47808).toChar(),
                            1613 - Color.green(0)) as Class<*>
                    val b: Byte = 2
                    val b1 = (b - 2).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeLiteral(b.toShort(), b1.toShort(), b1.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methods.put(1645692776, method)
                }
                (method as Method).invoke(null, encoded.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val position = state.index.toLong()
            val mixed = try {
                var method = methods[622065320]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(47 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (26298 - TextUtils.indexOf("", '0', 0)).toChar(),
                            TextUtils.indexOf("", '0', 0) + 1754) as Class<*>
                    val b: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeLiteral(b.toShort(), b.toShort(), b.toShort(), name)
                    val longType = Long::class.javaPrimitiveType
                    method = owner.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                    methods.put(622065320, method)
                }
                (method as Method).invoke(null, expanded, position, seedA, key.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            values[index] = mixed
            // This call is the only step in the pass that changes state.index; its cache key is
            // shared with the second pass, so once it is resolved, every later pass reuses it.
            try {
                var method = methods[274625570]
                if (method == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    method = (ReflectionCache.loadClass(47 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 2600) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                    methods.put(274625570, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val chars = CharArray(count)
        state.index = 0
        while (state.index < count) {
            val index = state.index
            // The parity check reads stateA, which every decoder leaves even, so loopCheck is odd
            // and the branch below is skipped, while stateB is set to an odd value.
            val loopCheck = stateA + 105
            stateB = loopCheck % 128
            if (loopCheck % 2 == 0) {
                chars[index] = values[index].toInt().toChar()
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[274625570]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(Process.getGidForName("") + 48,
                                (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                                2600 - TextUtils.indexOf("", '0', 0)) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        methods.put(274625570, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                throw NullPointerException()
            }
            // Narrowing through toInt and then toChar keeps the low sixteen bits, so a mixed value
            // of 65601 (0x10041) becomes char code 65.
            chars[index] = values[index].toInt().toChar()
            try {
                val methods = ReflectionCache.methods
                var method = methods[274625570]
                if (method == null) {
                    method = (ReflectionCache.loadClass(View.MeasureSpec.getMode(0) + 47, Color.red(0).toChar(),
                            2601 - Color.green(0)) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methods.put(274625570, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val result = String(chars)
        // stateB is odd here, either from the loop or, when count is 0, from the previous caller,
        // so stateA becomes even and the check passes.
        val exitCheck = stateB + 53
        stateA = exitCheck % 128
        if (exitCheck % 2 != 0) {
            throw NullPointerException()
        }
        out[0] = result
    }

    /**
     * Called at the start of the init block; it and initStatics must both finish before the first
     * decode call reads encodedBytes or encodedLength.
     */
    @JvmStatic
    private fun initEncodedBytes() {
        encodedBytes = ByteArray(0)
        encodedLength = 197
    }
    }
}
