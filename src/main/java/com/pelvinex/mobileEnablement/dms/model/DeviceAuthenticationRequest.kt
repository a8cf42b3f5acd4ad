/*
 * Holds the fields of a device authentication request, with Gson names mapping each property to
 * its JSON key, and can be passed as a Serializable. Its companion object fills in a seed and a
 * byte table, then builds three interned string constants through decryptString. decryptString
 * runs each character through decodeChar and advance. Each of those loads a class through
 * ReflectionCache, finds a static method whose name comes from unpackString, and caches that
 * Method under a fixed int key, so the lookup happens once per helper. The seed and table are
 * shared companion state, so they must be set before any constant is built.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState3
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache

import java.io.Serializable
import java.lang.reflect.Method

/**
 * Only grantType is required; the other fields default to null, and Gson leaves null fields out of
 * its JSON output unless serializeNulls is turned on.
 */
data class DeviceAuthenticationRequest(
        @field:SerializedName(value = "grant_type")
        val grantType: String,

        @field:SerializedName(value = "assertion")
        val assertion: String? = null,

        @field:SerializedName(value = "response_types")
        val responseTypes: List<String>? = null,

        @field:SerializedName(value = "response_type")
        val responseType: String? = null,

        @field:SerializedName(value = "response_mode")
        val responseMode: List<String>? = null,

        @field:SerializedName(value = "software_statement")
        val softwareStatement: String? = null) : Serializable {

    companion object {
        /**
         * Set by initSeed and mixed into every decoded character in decryptString.
         */
        private var seed: Long = 0L
        /**
         * Read by unpackString as a table of byte deltas.
         */
        private var dataTable: ByteArray? = null
        private var dataOffset: Int = 0

        /**
         * Kotlin runs companion initializers in declaration order, so this block fills seed and
         * dataTable before the constants below call decryptString.
         */
        init {
            initDataTable()
            initSeed()
        }

        /**
         * The result is written into a one-element array, cast back, and interned so equal strings
         * share one instance.
         */
        @JvmField
        val RESPONSE_TYPE_TOKEN: String = arrayOfNulls<Any>(1).let { out ->
            decryptString("", ExpandableListView.getPackedPositionChild(0L) + 11550, out)
            (out[0] as String).intern()
        }

        @JvmField
        val UNAUTHORIZED_GRANT_TYPE: String = arrayOfNulls<Any>(1).let { out ->
            decryptString("", TextUtils.indexOf("", '0') + 29180, out)
            (out[0] as String).intern()
        }

        @JvmField
        val AUTHORIZED_GRANT_TYPE: String = arrayOfNulls<Any>(1).let { out ->
            decryptString("", 2521 - (ViewConfiguration.getScrollBarFadeDuration() shr 16), out)
            (out[0] as String).intern()
        }

        // Decodes an encoded string character by character using the reflectively loaded helpers
        private fun decryptString(s: String?, key: Int, out: Array<Any?>) {
            // s must be non-null, because chars is dereferenced with !! when the array is sized.
            val chars = s?.toCharArray()
            val keyGen = DecodeState3()
            keyGen.keyOffset = key
            val encoded = LongArray(chars!!.size)
            keyGen.index = 0
            while (keyGen.index < chars.size) {
                val index = keyGen.index
                val b = chars[index]
                // The helper's Long result is XORed with seed XORed with a fixed 64-bit mask.
                encoded[index] = decodeChar(b, keyGen) xor (seed xor 0xB000BEA0ECE844E6uL.toLong())
                // The loop ends only because this helper moves keyGen.index forward; the same
                // state object is passed for both arguments.
                advance(keyGen, keyGen)
            }
            val resultChars = CharArray(chars.size)
            // The first pass left index at chars.size, so it is reset to walk the array again.
            keyGen.index = 0
            while (keyGen.index < chars.size) {
                val index = keyGen.index
                // toInt().toChar() keeps only the low 16 bits of each decoded Long.
                resultChars[index] = encoded[index].toInt().toChar()
                advance(keyGen, keyGen)
            }
            out[0] = String(resultChars)
        }

        private fun initSeed() {
            seed = 3815457388565515260L
        }

        // Builds a method name from the data table
        private fun unpackString(start: Byte, offset: Byte, length: Byte, out: Array<Any?>) {
            // The name is a running sum that starts at base, and each later byte from dataTable
            // adds a delta. The result holds length*2+1 chars, so with length 0 the loop writes
            // base once and returns one char: 115 for start 0 and 112 for start 1.
            var idx = 3 - offset * 2
            val resultLen = length * 2
            val buf = dataTable
            var base = 115 - start * 3
            val arr = ByteArray(resultLen + 1)
            var i = 0
            // The null branch only shifts the starting value by idx.
            if (buf == null) {
                base += idx
            }
            while (true) {
                arr[i] = base.toByte()
                if (i == resultLen) {
                    // Each byte becomes the low byte of a char, the high byte is zero
                    out[0] = String(CharArray(arr.size) { (arr[it].toInt() and 0xFF).toChar() })
                    return
                }
                i++
                idx++
                base += buf!![idx]
            }
        }

        private fun initDataTable() {
            dataTable = ByteArray(0)
            dataOffset = 122
        }

        // Decodes one character through the cached reflective helper
        private fun decodeChar(c: Char, keyGen: DecodeState3): Long {
            try {
                val cache = ReflectionCache.methodCache
                // On a cache miss, the class is loaded and the method looked up once, then stored
                // under this key.
                var method = cache.get(1447744431)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(46 - android.os.Process.getGidForName(""),
                            (android.os.Process.myPid() shr 22).toChar(),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1427) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    unpackString(1, 0, 0, name)
                    // The signature is (int, Object, Object), matching the call below with the
                    // char code and the state twice.
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache.put(1447744431, method)
                }
                // The method is static, so the receiver is null, and its boxed result is cast to
                // Long.
                return (method as Method).invoke(null, c.code, keyGen, keyGen) as Long
            } catch (t: Throwable) {
                // Rethrows the underlying cause of a reflective failure so callers see the
                // helper's own exception; if there is no cause, the original is thrown.
                throw t.cause ?: t
            }
        }

        // Moves the decoder state to the next character through the cached reflective helper
        private fun advance(first: DecodeState3, second: DecodeState3) {
            try {
                val cache = ReflectionCache.methodCache
                var method = cache.get(-764595836)
                if (method == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val cls = ReflectionCache.loadClass(
                            47 - (if (complexToFloat > 0.0F) 1 else if (complexToFloat == 0.0F) 0 else -1),
                            (1 - java.lang.Long.signum(elapsedRealtime)).toChar(),
                            TextUtils.getTrimmedLength("") + 756) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    unpackString(0, 0, 0, name)
                    // The signature is (Object, Object); the return value is ignored.
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(-764595836, method)
                }
                (method as Method).invoke(null, first, second)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
    }
}
