/*
 * Holds one party's key-agreement description: a key kind, a key-id kind, a key function and a
 * Jwk. It is Serializable, uses Gson field names, and gives the type value equality and a text
 * form. Its toString labels and public key-kind constants come from the private decode routine.
 * That routine expands its input through CipherState and rewrites each character with a static
 * method found by reflection. Those Method objects are kept in ReflectionCache.methods, and
 * decodeName builds their names from a byte table.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.io.Serializable
import java.lang.reflect.Method

data class AgreementPartyKey(
    @SerializedName("agr_key_knd") val agreementKeyKnd: String? = null,
    @SerializedName("kid_knd") val keyIdKnd: String? = null,
    @SerializedName("key_fun") val keyFun: String? = null,
    val jwk: Jwk
) : Serializable {
    /**
     * Compares all four properties, so two keys are equal only when every nullable string matches
     * (null equals null) and the jwk values are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AgreementPartyKey) return false
        if (agreementKeyKnd != other.agreementKeyKnd) return false
        if (keyIdKnd != other.keyIdKnd) return false
        if (keyFun != other.keyFun) return false
        if (jwk != other.jwk) return false

        return true
    }

    /**
     * Folds the fields with multiplier 31, counting null strings as 0. For example, with only
     * keyIdKnd set (hash h) and jwk hash j, the steps give 0, then h, then 31h, then 961h + j.
     */
    override fun hashCode(): Int {
        var result = agreementKeyKnd?.hashCode() ?: 0
        result = 31 * result + (keyIdKnd?.hashCode() ?: 0)
        result = 31 * result + (keyFun?.hashCode() ?: 0)
        result = 31 * result + jwk.hashCode()
        return result
    }

    /**
     * Labels are decoded again on every call, and a null property appears as the text "null"
     * through string concatenation.
     */
    override fun toString(): String {
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The seed is the sign-like value of the thread clock: below -1 gives -1, exactly -1 gives
        // 0, anything else gives 1.
        val prefix = decode("", if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1).intern()
        val keyIdLabel = decode("", (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1).intern()
        val keyFunLabel = decode("", KeyEvent.keyCodeFromString("") + 1).intern()
        val friction = ViewConfiguration.getScrollFriction()
        val jwkLabel = decode("", if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1).intern()
        return prefix +
                agreementKeyKnd +
                keyIdLabel +
                keyIdKnd +
                keyFunLabel +
                keyFun +
                jwkLabel +
                jwk +
                ""
    }

    companion object {
        /**
         * decodeName reads this table only when asked for a name longer than one byte.
         */
        private val encodedNames: ByteArray? = byteArrayOf()
        private const val NAME_SEED = 113
        private const val KEY: Long = -4789689912560646186L

        /**
         * These constants are decoded once, when the companion object is initialized, and then
         * interned.
         */
        @JvmField
        val KEY_KIND_EPHEMERAL: String = SystemClock.uptimeMillis().let {
            decode("", if (it < 0L) -1 else if (it == 0L) 0 else 1)
        }.intern()

        @JvmField
        val KEY_KIND_STATIC: String = decode("", (KeyEvent.getMaxKeyCode() shr 16) + 1).intern()

        @JvmField
        val KEY_ID_KIND_REFID: String = TypedValue.complexToFraction(0, 0.0f, 0.0f).let {
            decode("", (if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1) + 1)
        }.intern()

        // Decodes an encoded string; each character is transformed by a reflectively resolved helper.
        private fun decode(encoded: String?, seed: Int): String {
            // The first four expanded characters act as a repeating mask and are left out of the
            // returned string.
            val chars = CipherState.expand(KEY xor 0xebb2859162ed737fUL.toLong(), encoded?.toCharArray(), seed)
            val state = CipherState()
            state.index = 4
            // This loop body never increments state.index itself, so progress depends on the
            // second reflective call, which receives the state.
            while (state.index < chars.size) {
                val position = state.index
                state.offset = position - 4
                // Each character is XORed with mask character position % 4 before being
                // transformed.
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                val offset = state.offset.toLong()
                val cache = ReflectionCache.methods
                val transformed: Char
                try {
                    // The Method is resolved only on the first use and then stored under a fixed
                    // key, so later calls skip the class lookup.
                    var charMethod = cache[-275670213]
                    if (charMethod == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val owner = ReflectionCache.resolveClass(
                            48 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            View.resolveSize(0, 0).toChar(),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 756
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        charMethod = owner.getMethod(decodeName(0, -1, 0), longType, longType, longType)
                        cache[-275670213] = charMethod
                    }
                    transformed = (charMethod as Method).invoke(null, mixed, offset, KEY) as Char
                } catch (e: Throwable) {
                    // Rethrows the underlying cause, unwrapping reflection's wrapper exception, so
                    // callers see the real error.
                    throw e.cause ?: e
                }
                chars[position] = transformed
                try {
                    var advanceMethod = cache[-462791564]
                    if (advanceMethod == null) {
                        val owner = ReflectionCache.resolveClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 55,
                            (57449 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                            TextUtils.getTrimmedLength("") + 608
                        ) as Class<*>
                        // NAME_SEED and 7 gives 1, so second is -1 and the length passed is 0,
                        // which yields a one-character name.
                        val first = (NAME_SEED and 7).toByte()
                        val second = (-first).toByte()
                        advanceMethod = owner.getMethod(
                            decodeName(first.toInt(), second.toInt(), (second + 1).toByte()),
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-462791564] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // For example, nine expanded characters produce a five-character result starting at
            // index 4.
            return String(chars, 4, chars.size - 4)
        }

        // Builds a method name from the encoded name table.
        private fun decodeName(base: Int, start: Int, length: Byte): String {
            // The output holds length * 2 + 1 bytes. Each next byte is the previous one minus the
            // table byte at the following position. A length of 0 returns the single starting
            // value without reading the table.
            var position = start + 4
            val table = encodedNames
            val last = length * 2
            var value = 120 - base * 3
            val out = ByteArray(last + 1)
            var i = -1
            if (table == null) {
                value = position - last
                i = -1
            }
            while (true) {
                i++
                position++
                out[i] = value.toByte()
                if (i == last) {
                    // Each byte is masked with 0xff, so characters fall in the range 0–255.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                value -= table!![position]
            }
        }
    }
}
