/*
 * Holds one device's ID, key ID and Base64 key pair as a serializable value whose equality and
 * hash use all four fields. The companion object builds the toString labels at run time.
 * decryptString runs a 16-round Feistel loop over int pairs, using keys from transformKeys and
 * per-round helpers reached through reflection. Each reflected Method is resolved once by a name
 * from decodeName and then kept in ReflectionCache.cache under a fixed int key, so later calls
 * skip the lookup.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.BlockCipher
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.io.Serializable
import java.lang.reflect.Method

/**
 * Device info data model container.
 */
public data class DmsDeviceInfo(
    public val deviceId: String,
    public val deviceKeyId: String,
    public val base64EncodedPublicKey: String,
    public val base64EncodedPrivateKey: String
) : Serializable {
    public companion object {
        @JvmField
        public val methodNameBytes: ByteArray = byteArrayOf()
        @JvmField
        public val methodNameSeed: Int = 215
        private var keyTable: IntArray = intArrayOf()

        /**
         * Decrypts [data] block by block with the transformed key table and
         * stores the first [length] characters as a String in out[0].
         */
        private fun decryptString(data: IntArray, length: Int, out: Array<Any?>) {
            val cipher = BlockCipher()
            val block = CharArray(4)
            // Each int carries two 16-bit chars, so n ints give 2n chars; four chars are written
            // for each pair of ints.
            val result = CharArray(data.size * 2)
            // The first pass only decides the size of the working key copy
            val keyCount = transformKeys(keyTable).size
            val keys = IntArray(keyCount)
            // Both copies come from fresh calls to transformKeys. The working array can be
            // reordered in place without touching keyTable.
            System.arraycopy(transformKeys(keyTable), 0, keys, 0, keyCount)
            cipher.index = 0
            // The loop ends only after advanceBlock moves cipher.index to data.size or beyond; the
            // loop itself never changes the index.
            while (cipher.index < data.size) {
                val index = cipher.index
                val first = data[index]
                // Splits an int into its high and low halves; for example, 0x00410042 gives the
                // chars 0x41 and 0x42.
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                block[2] = (data[index + 1] shr 16).toChar()
                block[3] = data[index + 1].toChar()
                cipher.left = (block[0].code shl 16) + block[1].code
                cipher.right = (block[2].code shl 16) + block[3].code
                // reorderKeys runs before the rounds and again after the output, so the shared key
                // array is reordered twice per block.
                BlockCipher.reorderKeys(keys)
                for (round in 0 until 16) {
                    // Each round XORs the left half with that round's key and feeds the mixed
                    // value to roundStep. The halves then swap, with roundStep's result becoming
                    // the new right half.
                    cipher.left = cipher.left xor keys[round]
                    val mixed = BlockCipher.mix(cipher.left)
                    val next = roundStep(cipher, mixed)
                    cipher.left = cipher.right
                    cipher.right = next
                }
                val left = cipher.left
                val right = cipher.right
                // After 16 rounds, keys[16] and keys[17] are applied crosswise, which also
                // reverses the swap made by the last round.
                val newRight = left xor keys[16]
                cipher.right = newRight
                val newLeft = right xor keys[17]
                cipher.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipher.reorderKeys(keys)
                val position = cipher.index
                // position counts ints, so the chars for the pair at int index i go to result[2i]
                // through result[2i + 3].
                result[position * 2] = block[0]
                result[position * 2 + 1] = block[1]
                result[position * 2 + 2] = block[2]
                result[position * 2 + 3] = block[3]
                advanceBlock(cipher)
            }
            // Chars past length are dropped. The result goes back through out[0] rather than a
            // return value.
            out[0] = String(result, 0, length)
        }

        private fun transformKeys(source: IntArray): IntArray {
            val transformed = IntArray(source.size)
            var index = 0
            while (index < source.size) {
                transformed[index] = transformKey(source[index])
                index++
            }
            return transformed
        }

        /**
         * Maps one key entry through a static int-to-int method. The method is looked up on the
         * first call and reused from the cache after that.
         */
        private fun transformKey(value: Int): Int {
            try {
                var method = ReflectionCache.cache[-601562659]
                if (method == null) {
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val owner = ReflectionCache.loadClass(
                        (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 45,
                        ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 46912).toChar(),
                        View.MeasureSpec.getMode(0) + 1091
                    ) as Class<*>
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, nameHolder)
                    method = owner.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.cache[-601562659] = method
                }
                return (method as Method).invoke(null, value) as Int
            } catch (e: Throwable) {
                // Reflection wraps the target's exception as the cause, so this rethrows the cause
                // if there is one and the original throwable if not.
                throw e.cause ?: e
            }
        }

        /**
         * Reflectively calls a static method with the parameter types (Object, int, Object,
         * Object), passing the same cipher object as all three object arguments.
         */
        private fun roundStep(cipher: BlockCipher, mixed: Int): Int {
            try {
                var method = ReflectionCache.cache[1381120622]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        TextUtils.lastIndexOf("", '0', 0) + 55,
                        (KeyEvent.keyCodeFromString("") + 6094).toChar(),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 335
                    ) as Class<*>
                    // methodNameSeed is odd, so seed is 1 and lengthArg is 0.
                    val seed = (methodNameSeed and 1).toByte()
                    val lengthArg = (seed - 1).toByte()
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeName(seed, lengthArg.toShort(), lengthArg.toShort(), nameHolder)
                    method = owner.getMethod(
                        nameHolder[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    ReflectionCache.cache[1381120622] = method
                }
                return (method as Method).invoke(null, cipher, mixed, cipher, cipher) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Calls a static method with two Object parameters, passing the cipher twice.
         * decryptString depends on this call to move cipher.index forward.
         */
        private fun advanceBlock(cipher: BlockCipher) {
            try {
                var method = ReflectionCache.cache[-1536589100]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        46 - (ViewConfiguration.getPressedStateDuration() shr 16),
                        TextUtils.getCapsMode("", 0, 0).toChar(),
                        187 - ExpandableListView.getPackedPositionGroup(0L)
                    ) as Class<*>
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeName((methodNameSeed and 0x3b).toByte(), 0, 0, nameHolder)
                    method = owner.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.cache[-1536589100] = method
                }
                (method as Method).invoke(null, cipher, cipher)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Builds a method name from [methodNameBytes] and stores it in out[0].
         */
        private fun decodeName(seed: Byte, offset: Short, count: Short, out: Array<Any?>) {
            // The first char is seed * 3 + 65. Each later char subtracts the next byte of
            // methodNameBytes, starting at 4 - offset * 3. The name has count * 3 + 1 chars.
            var value = seed * 3 + 65
            val source = methodNameBytes
            val last = count * 3
            var position = 4 - offset * 3
            val bytes = ByteArray(last + 1)
            var index = 0
            while (true) {
                bytes[index] = value.toByte()
                // When count is 0, last is 0, so one byte is stored and the method returns before
                // it reads methodNameBytes.
                if (index == last) {
                    // Each byte becomes one character with a zero high byte
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                val delta = source[position]
                position++
                value += -delta
            }
        }
    }

    /**
     * Builds the string as label, deviceId, label, deviceKeyId, label, public key, label, then
     * "****" and ")". The private key never appears in the result, although equals and hashCode
     * still use it.
     */
    override fun toString(): String {
        val stringBuilder = StringBuilder()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val prefixHolder = arrayOfNulls<Any>(1)
        decryptString(
            intArrayOf(),
            24 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
            prefixHolder
        )
        // Interning makes repeated labels share one pooled instance.
        val initialBlockCapacity = (prefixHolder[0] as String).intern()
        stringBuilder.append(initialBlockCapacity)
        stringBuilder.append(this.deviceId)
        val keyIdHolder = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), 14 - (ViewConfiguration.getPressedStateDuration() shr 16), keyIdHolder)
        val internal2 = (keyIdHolder[0] as String).intern()
        stringBuilder.append(internal2)
        stringBuilder.append(this.deviceKeyId)
        val publicKeyHolder = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), ExpandableListView.getPackedPositionGroup(0L) + 25, publicKeyHolder)
        val internal3 = (publicKeyHolder[0] as String).intern()
        stringBuilder.append(internal3)
        stringBuilder.append(this.base64EncodedPublicKey)
        val privateKeyHolder = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), 26 - Color.alpha(0), privateKeyHolder)
        val internal4 = (privateKeyHolder[0] as String).intern()
        stringBuilder.append(internal4)
        stringBuilder.append("****")
        stringBuilder.append(")")
        return stringBuilder.toString()
    }

    override fun hashCode(): Int {
        // Combines the four field hashes as ((a * 31 + b) * 31 + c) * 31 + d in Int arithmetic,
        // where overflow wraps. This agrees with equals, which compares the same four fields.
        return ((this.deviceId.hashCode() * 31 + this.deviceKeyId.hashCode()) * 31 + this.base64EncodedPublicKey.hashCode()) * 31 + this.base64EncodedPrivateKey.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Returns false for null and for other types. A matching type then has each field compared
        // with String equality.
        if (!(other is DmsDeviceInfo)) {
            return false
        }
        val deviceInfo = other
        if (this.deviceId != deviceInfo.deviceId) return false
        if (!(this.deviceKeyId == deviceInfo.deviceKeyId)) return false
        if (!(this.base64EncodedPublicKey == deviceInfo.base64EncodedPublicKey)) return false
        if (!(this.base64EncodedPrivateKey == deviceInfo.base64EncodedPrivateKey)) return false
        return true
    }
}
