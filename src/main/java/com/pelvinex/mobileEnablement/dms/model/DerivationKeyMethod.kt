/*
 * Holds the parameters for one key-derivation method (algorithm, operation profile, nonce,
 * derivation parts, representation style, data-length size and MAC tag algorithm), with JSON names
 * for Gson and Java serialization support. Values are set once through the constructor and read
 * through getters or component functions, each of which also steps two counters held in the
 * companion object and shared by every instance. The companion's static initializer builds three
 * public string constants by running coded text through two decoding routines. Those routines look
 * up helper methods by reflection and cache them. toString uses the same routines to produce its
 * field labels.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState3
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.io.Serializable
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Every constructor argument defaults to null, so Gson or a caller may leave any field out. Each
 * argument is stored unchanged in a private backing field. The list argument is kept as the same
 * reference, so changes the caller makes to that list later show through this object.
 */
class DerivationKeyMethod(
    alg: String? = null,
    opProfile: String? = null,
    nonce: String? = null,
    derivationKeyMethodPartsList: ArrayList<DerivationKeyMethodParts>? = null,
    representationStyle: String? = null,
    dataLenSize: String? = null,
    macTagAlg: String? = null
) : Serializable {

    @SerializedName("alg")
    private val _alg: String? = alg

    @SerializedName("op_profile")
    private val _opProfile: String? = opProfile

    @SerializedName("nonce")
    private val _nonce: String? = nonce

    /**
     * Maps the JSON key "dkm_parts". This is the one mutable field: the ArrayList is exposed by
     * its getter, by component4 and by copy, and never copied.
     */
    @SerializedName("dkm_parts")
    private val _derivationKeyMethodPartsList: ArrayList<DerivationKeyMethodParts>? =
        derivationKeyMethodPartsList

    @SerializedName("representation_style")
    private val _representationStyle: String? = representationStyle

    @SerializedName("datalen_size")
    private val _dataLenSize: String? = dataLenSize

    @SerializedName("mac_tag_alg")
    private val _macTagAlg: String? = macTagAlg

    /**
     * Besides returning the stored value, each getter moves stateIndex or stateCounter forward by
     * a fixed amount, modulo 128, so both stay in 0..127. For example, with stateCounter at 3,
     * step becomes 34 and stateIndex becomes 34.
     */
    val alg: String?
        get() {
            val step = stateCounter + 31
            var next = step % 128
            stateIndex = next
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            val value = _alg
            next += 115
            stateCounter = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

    val opProfile: String?
        get() {
            val step = stateIndex + 93
            stateCounter = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return _opProfile
        }

    val nonce: String?
        get() {
            var counter = stateCounter
            val step = counter + 113
            stateIndex = step % 128
            val value = _nonce
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            counter += 19
            stateIndex = counter % 128
            return value
        }

    /**
     * Both writes go to stateCounter, so only the second one, (index + 123) % 128, lasts. With
     * stateIndex 10 this leaves stateCounter at 5.
     */
    val derivationKeyMethodPartsList: ArrayList<DerivationKeyMethodParts>?
        get() {
            val index = stateIndex
            stateCounter = (index + 31) % 128
            val value = _derivationKeyMethodPartsList
            stateCounter = (index + 123) % 128
            return value
        }

    val representationStyle: String?
        get() {
            val index = stateIndex
            stateCounter = (index + 39) % 128
            val value = _representationStyle
            stateCounter = (index + 93) % 128
            return value
        }

    val dataLenSize: String?
        get() {
            val counter = stateCounter
            stateIndex = (counter + 97) % 128
            val value = _dataLenSize
            stateIndex = (counter + 19) % 128
            return value
        }

    val macTagAlg: String?
        get() {
            val step = stateCounter + 57
            stateIndex = step % 128
            val value = _macTagAlg
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return value
        }

    /**
     * component1 through component7 return the seven fields in constructor order. They allow
     * destructuring such as val (alg, opProfile) = method, and each one also updates the shared
     * counters.
     */
    operator fun component1(): String? {
        val step = stateCounter + 15
        val next = step % 128
        stateIndex = next
        val value = _alg
        val after = next + 125
        stateCounter = after % 128
        if (after % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    operator fun component2(): String? {
        val step = stateIndex + 7
        stateCounter = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return _opProfile
    }

    operator fun component3(): String? {
        val index = stateIndex
        stateCounter = (index + 125) % 128
        val value = _nonce
        val step = index + 87
        stateCounter = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    operator fun component4(): ArrayList<DerivationKeyMethodParts>? {
        val step = stateCounter + 89
        var next = step % 128
        stateIndex = next
        val value = _derivationKeyMethodPartsList
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        next += 69
        stateCounter = next % 128
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    operator fun component5(): String? {
        val step = stateCounter + 73
        var next = step % 128
        stateIndex = next
        val value = _representationStyle
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        next += 3
        stateCounter = next % 128
        return value
    }

    operator fun component6(): String? {
        val step = stateIndex + 113
        stateCounter = step % 128
        val value = _dataLenSize
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    operator fun component7(): String? {
        val step = stateCounter + 63
        stateIndex = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return _macTagAlg
    }

    /**
     * Any argument that is left out falls back to this object's current value. Some of those
     * defaults are computed in run blocks that also update the counters. Kotlin evaluates default
     * arguments left to right, so those counter changes happen in parameter order.
     */
    fun copy(
        alg: String? = run {
            val step = stateIndex + 5
            stateCounter = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            _alg
        },
        opProfile: String? = _opProfile,
        nonce: String? = run {
            val step = stateIndex + 115
            stateCounter = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            _nonce
        },
        derivationKeyMethodPartsList: ArrayList<DerivationKeyMethodParts>? = run {
            val step = stateCounter + 111
            stateIndex = step % 128
            val value = _derivationKeyMethodPartsList
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            value
        },
        representationStyle: String? = _representationStyle,
        dataLenSize: String? = run {
            val step = stateIndex + 87
            stateCounter = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            _dataLenSize
        },
        macTagAlg: String? = _macTagAlg
    ): DerivationKeyMethod {
        // The new instance receives the same list reference as the source unless a new list is
        // passed in.
        val method = DerivationKeyMethod(
            alg, opProfile, nonce, derivationKeyMethodPartsList,
            representationStyle, dataLenSize, macTagAlg
        )
        val step = stateCounter + 45
        stateIndex = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return method
    }

    /**
     * Two DerivationKeyMethod objects compare field by field in declaration order, and the first
     * differing field ends the comparison. Strings use String equality, and the parts list uses
     * ArrayList equality, which compares elements in order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = stateIndex + 77
            stateCounter = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return true
        }
        if (other !is DerivationKeyMethod) {
            val step = stateCounter + 113
            stateIndex = step % 128
            return step % 2 != 0
        }
        // The != operator on nullable types is null-safe: two null fields count as equal, and a
        // null field never equals a non-null one.
        if (_alg != other._alg) return false
        if (_opProfile != other._opProfile) return false
        if (_nonce != other._nonce) {
            val step = stateIndex + 19
            stateCounter = step % 128
            return false
        }
        if (_derivationKeyMethodPartsList != other._derivationKeyMethodPartsList) return false
        if (_representationStyle != other._representationStyle) return false
        if (_dataLenSize != other._dataLenSize) {
            val step = stateCounter + 99
            stateIndex = step % 128
            return step % 2 != 0
        }
        if (_macTagAlg != other._macTagAlg) {
            val step = stateIndex + 63
            stateCounter = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return false
        }
        return true
    }

    /**
     * Combines the seven field hashes with the usual multiplier of 31. With field hashes a to g
     * the result is ((((((a*31+b)*31+c)*31+d)*31+e)*31+f)*31+g), and Int overflow simply wraps
     * around. A null nonce, parts list, dataLenSize or macTagAlg contributes 0.
     */
    override fun hashCode(): Int {
        var result = (_alg?.hashCode() ?: 0) * 31
        val opProfile = _opProfile
        val opProfileHash: Int
        if (opProfile == null) {
            val step = stateIndex + 125
            stateCounter = step % 128
            opProfileHash = if (step % 2 == 0) 1 else 0
        } else {
            opProfileHash = opProfile.hashCode()
            val step = stateIndex + 89
            stateCounter = step % 128
        }
        result = (result + opProfileHash) * 31
        result = (result + (_nonce?.hashCode() ?: 0)) * 31
        result = (result + (_derivationKeyMethodPartsList?.hashCode() ?: 0)) * 31
        val representationStyle = _representationStyle
        val representationStyleHash: Int
        if (representationStyle == null) {
            val step = stateIndex + 67
            stateCounter = step % 128
            representationStyleHash = 0
        } else {
            representationStyleHash = representationStyle.hashCode()
        }
        result = (result + representationStyleHash) * 31
        val dataLenSize = _dataLenSize
        val dataLenSizeHash: Int
        if (dataLenSize == null) {
            val step = stateCounter + 97
            stateIndex = step % 128
            dataLenSizeHash = 0
        } else {
            dataLenSizeHash = dataLenSize.hashCode()
            val step = stateCounter + 75
            stateIndex = step % 128
        }
        result = (result + dataLenSizeHash) * 31
        return result + (_macTagAlg?.hashCode() ?: 0)
    }

    /**
     * Builds a text of the form label, value, label, value for all seven fields. Each label is
     * produced at call time by decryptTextA or decryptTextB, so every call to toString runs the
     * decoding helpers.
     */
    override fun toString(): String {
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val prefixOut = arrayOfNulls<Any>(1)
        // The seed is a base number plus the result of an Android API call with fixed arguments.
        // For example, Color.green(0) is 0, so the nonce label is decoded with seed 39499.
        decryptTextA("", packedPositionForChild.sign + 17762, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val alg = _alg
        val opProfileOut = arrayOfNulls<Any>(1)
        decryptTextA("", (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 55787, opProfileOut)
        val opProfileLabel = (opProfileOut[0] as String).intern()
        val opProfile = _opProfile
        val nonceOut = arrayOfNulls<Any>(1)
        decryptTextA("", Color.green(0) + 39499, nonceOut)
        val nonceLabel = (nonceOut[0] as String).intern()
        val nonce = _nonce
        val partsOut = arrayOfNulls<Any>(1)
        decryptTextA("", 50287 - View.MeasureSpec.getMode(0), partsOut)
        val partsLabel = (partsOut[0] as String).intern()
        // Calling toString on a nullable receiver never throws: a null list becomes the text
        // "null", just as null strings do in the concatenation below.
        val parts = _derivationKeyMethodPartsList.toString()
        val representationStyleOut = arrayOfNulls<Any>(1)
        decryptTextA("", (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 57457, representationStyleOut)
        val representationStyleLabel = (representationStyleOut[0] as String).intern()
        val representationStyle = _representationStyle
        val dataLenSizeOut = arrayOfNulls<Any>(1)
        decryptTextB("", Color.alpha(0), dataLenSizeOut)
        val dataLenSizeLabel = (dataLenSizeOut[0] as String).intern()
        val dataLenSize = _dataLenSize
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val macTagAlgOut = arrayOfNulls<Any>(1)
        decryptTextA("", globalActionKeyTimeout.sign + 52878, macTagAlgOut)
        // String concatenation writes null fields as "null". interned labels come from the string
        // pool, so repeated calls reuse the same label instances.
        val text = prefix + alg + opProfileLabel + opProfile + nonceLabel + nonce + partsLabel + parts +
            representationStyleLabel + representationStyle + dataLenSizeLabel + dataLenSize +
            (macTagAlgOut[0] as String).intern() + _macTagAlg + ""
        val step = stateIndex + 125
        stateCounter = step % 128
        return text
    }

    companion object {
        @JvmField
        val OP_PROFILE: String

        @JvmField
        val ALG_MAC_TAG: String

        @JvmField
        val ALG_CONCAT_KDF_S256: String

        /**
         * Read by decodeBytes when it rebuilds a reflective method name. initDecodeTable must set
         * it before any lookup runs.
         */
        private var decodeTable: ByteArray? = null
        private var decodeSeed = 0
        /**
         * XOR keys: keyB is used by decryptTextA and keyA by decryptTextB. Both are only
         * meaningful after initKeys has run.
         */
        private var keyA: Long = 0
        private var keyB: Long = 0
        private var tempIndexA = 0
        private var tempIndexB = 0
        /**
         * Counters shared by every instance and advanced by every accessor, with no
         * synchronization. All updates are taken modulo 128, so the values stay in 0..127.
         */
        private var stateIndex = 0
        private var stateCounter = 0

        /**
         * The order of steps matters here. The table must exist before decodeBytes resolves any
         * method name, and the keys must be set before the first decryptTextA or decryptTextB
         * call. After the constants are built, step is 0 + 3 = 3, so stateCounter ends at 3.
         */
        init {
            initDecodeTable()
            tempIndexA = 0
            tempIndexB = 1
            stateIndex = 0
            stateCounter = 1
            initKeys()
            val opProfileOut = arrayOfNulls<Any>(1)
            decryptTextA("", View.MeasureSpec.getMode(0) + 61627, opProfileOut)
            OP_PROFILE = (opProfileOut[0] as String).intern()
            val macTagOut = arrayOfNulls<Any>(1)
            decryptTextA("", Color.blue(0) + 19727, macTagOut)
            ALG_MAC_TAG = (macTagOut[0] as String).intern()
            val concatKdfOut = arrayOfNulls<Any>(1)
            decryptTextB("", ExpandableListView.getPackedPositionChild(0L) + 1, concatKdfOut)
            ALG_CONCAT_KDF_S256 = (concatKdfOut[0] as String).intern()
            val step = stateIndex + 3
            stateCounter = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string through reflectively resolved helpers; the result goes to out[0].
        private fun decryptTextA(encoded: String, seed: Int, out: Array<Any?>) {
            val first = tempIndexB + 53
            tempIndexA = first % 128
            val chars = encoded.toCharArray()
            val second = tempIndexB + 27
            tempIndexA = second % 128
            val state = DecodeState3()
            state.seed = seed
            val length = chars.size
            val codes = LongArray(length)
            state.pos = 0
            // The loop body never increments state.pos. The loop ends only because the second
            // reflective call, cached under -764595836, moves state.pos forward.
            while (state.pos < chars.size) {
                val pos = state.pos
                val charAt = chars[pos]
                val cache = ReflectionCache.methodCache
                val value = try {
                    // Methods are cached in ReflectionCache.methodCache under a fixed integer key.
                    // Only the first call loads the class and decodes the method name, and later
                    // calls reuse the stored Method.
                    var method = cache[1447744431]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            Drawable.resolveOpacity(0, 0) + 47,
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                            1427 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 8, name)
                        method = clazz.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[1447744431] = method
                    }
                    (method as Method).invoke(null, charAt.code, state, state) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps any exception thrown by the target in
                    // InvocationTargetException. Rethrowing the cause when one exists passes the
                    // target's own exception to the caller.
                    throw e.cause ?: e
                }
                // Each character's 64-bit code is stored after XOR with keyB and a fixed mask.
                // Only the low 16 bits are used later, when the result is built.
                codes[pos] = value xor (keyB xor 0xb000bea0ece844e6UL.toLong())
                try {
                    var method = cache[-764595836]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            Color.alpha(0) + 47,
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                            TextUtils.indexOf("", '0') + 757
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 5, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-764595836] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val step = tempIndexA + 119
                tempIndexB = step % 128
            }
            val result = CharArray(length)
            state.pos = 0
            // The second pass turns each stored code into a char by truncating it to 16 bits. It
            // advances state.pos through the same cached method as the first loop.
            while (state.pos < chars.size) {
                val pos = state.pos
                result[pos] = codes[pos].toInt().toChar()
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-764595836]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 47,
                            TextUtils.getOffsetAfter("", 0).toChar(),
                            Color.red(0) + 756
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 5, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-764595836] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The output string has exactly as many chars as the encoded input.
            out[0] = String(result)
        }

        // Decodes an obfuscated string whose first four chars hold the key; the result goes to out[0].
        private fun decryptTextB(encoded: String, seed: Int, out: Array<Any?>) {
            val first = tempIndexB + 117
            tempIndexA = first % 128
            val chars = encoded.toCharArray()
            if (first % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            val state = CipherState()
            // CipherState.mix returns a char array whose first four entries serve as a rolling
            // key. The decoded text starts at index 4.
            val mixResult = CipherState.mix(keyA xor 0xebb2859162ed737fUL.toLong(), chars, seed)
            state.pos = 4
            while (state.pos < mixResult.size) {
                val pos = state.pos
                val step = tempIndexA + 99
                tempIndexB = step % 128
                val offset = pos - 4
                state.offset = offset
                // Each char at index 4 or above is XORed with key char pos % 4. For example, pos 9
                // uses key char 1. The result is then passed, together with its zero-based offset
                // (pos - 4) and keyA, to the cached reflective method that returns the decoded
                // char.
                val mixed = (mixResult[pos].code xor mixResult[pos % 4].code).toLong()
                val offsetValue = offset.toLong()
                val key = keyA
                val cache = ReflectionCache.methodCache
                val decoded = try {
                    var method = cache[-275670213]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 47,
                            KeyEvent.getDeadChar(0, 0).toChar(),
                            Color.argb(0, 0, 0, 0) + 756
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        val longType = Long::class.javaPrimitiveType
                        method = clazz.getMethod(name[0] as String, longType, longType, longType)
                        cache[-275670213] = method
                    }
                    (method as Method).invoke(null, mixed, offsetValue, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mixResult[pos] = decoded
                try {
                    var method = cache[-462791564]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            View.resolveSize(0, 0) + 55,
                            (57449 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                            View.MeasureSpec.getMode(0) + 608
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 3, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-462791564] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Skips the four key chars, so the output has mixResult.size - 4 chars.
            out[0] = String(mixResult, 4, mixResult.size - 4)
        }

        private fun initKeys() {
            keyB = -4288627288227626163L
            keyA = -2071667228711783551L
        }

        // Builds a short name from the decode table by running differences; the result goes to out[0].
        private fun decodeBytes(start: Short, length: Short, base: Byte, out: Array<Any?>) {
            // Allocates length * 4 + 1 bytes. The first byte is 120 - base, and each following
            // byte is the previous byte minus the next table entry, read from index 4 - start * 4
            // onward.
            var srcIndex = 4 - start * 4
            val first = 120 - base
            var acc = length * 4 + 1
            val table = decodeTable
            val result = ByteArray(acc)
            run decode@{
                var delta: Int
                var outIndex: Int
                val limit: Int
                // When the table is null the first byte is not written directly. Instead, the loop
                // starts with the delta set to 120 - base.
                if (table == null) {
                    delta = first
                    outIndex = 0
                    limit = acc
                } else {
                    outIndex = 1
                    result[0] = first.toByte()
                    if (outIndex == acc) {
                        return@decode
                    }
                    delta = table[srcIndex].toInt()
                    limit = acc
                    acc = first
                }
                // Runs until limit bytes are written. A running value wider than a byte is
                // truncated to its low 8 bits by toByte().
                while (true) {
                    srcIndex++
                    val current = outIndex
                    acc += -delta
                    outIndex = current + 1
                    result[current] = acc.toByte()
                    if (outIndex == limit) {
                        break
                    }
                    delta = table!![srcIndex].toInt()
                }
            }
            // ISO-8859-1 maps each byte to the char with the same code, so the bytes are converted
            // to chars one for one.
            out[0] = String(result, Charsets.ISO_8859_1)
        }

        /**
         * Must run before initKeys and before any decode call. The companion init block calls it
         * first for this reason.
         */
        private fun initDecodeTable() {
            decodeTable = byteArrayOf()
            decodeSeed = 98
        }
    }
}
