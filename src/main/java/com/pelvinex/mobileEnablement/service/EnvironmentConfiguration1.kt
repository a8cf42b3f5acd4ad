/*
 * Produces a String by running a 16-round block decode whose key mapping, round function and block
 * step are static methods looked up by reflection. invoke calls computeName, which picks an output
 * length from counter parity and passes it to decryptToArray. decryptToArray maps the int table
 * into a key, decodes data two ints per block, and hands the text back through a one-slot array.
 * decodeString turns encodedBytes into the names used for those lookups. The four counters are
 * shared state that each step rewrites mod 128.
 */
package com.pelvinex.mobileEnablement.service

import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.cipher.BlockCipher
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

/**
 * Implementing Function0 lets the object be called as a () -> String, and its init block runs once
 * on first access.
 */
internal object EnvironmentConfiguration1 : Function0<String> {

    /**
     * Key words that are mapped through a reflectively resolved int-to-int method before any block
     * is decoded.
     */
    private var table: IntArray? = null

    /**
     * Byte source for decodeString, which indexes it only for names longer than one byte.
     */
    var encodedBytes: ByteArray? = null

    var initialSeed: Int = 0

    /**
     * Every update takes a sum mod 128, keeping these in 0..127, and the parity of those sums
     * picks branches in invoke, computeName and the first key pass.
     */
    private var counterA: Int
    private var counterB: Int
    private var counterC: Int
    private var counterD: Int

    init {
        initBytes()

        counterA = 0
        counterB = 1
        counterC = 0
        counterD = 1

        initTable()

        // With counterC at 0 this sets counterD to 79, the value the first invoke starts from.
        counterD = (counterC + 79) % 128
    }

    override fun invoke(): String {
        // From init, counterD 79 gives 160, so counterC becomes 32 before computeName rewrites it.
        val check = counterD + 81
        counterC = check % 128
        val result = computeName()
        // After the first computeName, counterC is 46, so check2 is 105 and counterD becomes 105.
        // An even check2 throws NullPointerException instead of returning.
        val check2 = counterC + 59
        counterD = check2 % 128
        if (check2 % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    private fun computeName(): String {
        // On the first call counterD 79 gives 102, which is even, so the else branch is taken.
        val check = counterD + 23
        counterC = check % 128
        val decoded: Any?
        if ((check % 2) != 0) {
            val args = arrayOfNulls<Any>(1)
            // Long.compareTo yields -1, 0 or 1, so a positive uptime shifts 103 right by 1 and
            // passes 51 as the length.
            decryptToArray(IntArray(0), 103 shr SystemClock.uptimeMillis().compareTo(0L), args)
            decoded = args[0]
        } else {
            val args = arrayOfNulls<Any>(1)
            // Here a positive uptime adds 1, giving a length of 9.
            decryptToArray(IntArray(0), 8 + (SystemClock.uptimeMillis().compareTo(0L)), args)
            decoded = args[0]
        }
        // intern returns the pooled instance, so equal results from repeated calls share one
        // String.
        val result = (decoded as String).intern()
        val check2 = counterD + 95
        counterC = check2 % 128
        return result
    }

    /**
     * Reads data as pairs of ints, each pair forming one block that yields four chars, and stores
     * the first seed chars in out[0]. Each block reads data[i] and data[i+1].
     */
    private fun decryptToArray(data: IntArray, seed: Int, out: Array<Any?>) {
        val cipher = BlockCipher()
        val charBuffer = CharArray(4)
        val outputChars = CharArray(data.size * 2)

        // First pass over the key table; only its length is used afterwards
        var encodedKey = table
        // The int method is cached in ReflectionCache.methods under a fixed key, so the class load
        // and name decode happen only on the first cache miss.
        if (encodedKey != null) {
            val size = encodedKey.size
            val key = IntArray(size)
            var index = 0
            while (index < size) {
                val check = counterA + 13
                counterB = check % 128
                if (check % 2 == 0) {
                    val value = encodedKey[index]
                    val decoded = try {
                        val cache = ReflectionCache.methods
                        var method: Any? = cache[-601562659]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 46,
                                (46912 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                                1091 - Gravity.getAbsoluteGravity(0, 0)
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeString(b.toShort(), b1.toShort(), b1, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-601562659, method)
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps the target's exception in InvocationTargetException,
                        // so the cause is rethrown to surface the original. An exception without a
                        // cause is rethrown unchanged.
                        e.cause?.let { throw it }
                        throw e
                    }
                    key[index] = decoded
                    index = 0
                    continue
                }
                val value = encodedKey[index]
                val decoded = try {
                    val cache = ReflectionCache.methods
                    var method: Any? = cache[-601562659]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            46 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (((Process.getThreadPriority(0) + 20) shr 6) + 46912).toChar(),
                            ImageFormat.getBitsPerPixel(0) + 1092
                        ) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(b.toShort(), b1.toShort(), b1, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-601562659, method)
                    }
                    (method as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                    e.cause?.let { throw it }
                    throw e
                }
                key[index] = decoded
                index++
            }
            encodedKey = key
        }
        // Only the size of the first pass result is kept, and it sizes keyCopy. A null table fails
        // here, and the arraycopy below needs the second pass to give at least that many entries.
        val length = encodedKey!!.size
        val keyCopy = IntArray(length)

        // Second pass over the key table, copied into the working key
        var decodedKey = table
        if (decodedKey != null) {
            val check = counterB + 19
            counterA = check % 128
            val size = decodedKey.size
            val key = IntArray(size)
            for (index in 0 until size) {
                val value = decodedKey[index]
                val decoded = try {
                    val cache = ReflectionCache.methods
                    var method: Any? = cache[-601562659]
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val sign = if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1
                        val owner = ReflectionCache.loadClass(
                            46 - sign,
                            (46911 - ImageFormat.getBitsPerPixel(0)).toChar(),
                            1091 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        ) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(b.toShort(), b1.toShort(), b1, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-601562659, method)
                    }
                    (method as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                    e.cause?.let { throw it }
                    throw e
                }
                key[index] = decoded
            }
            decodedKey = key
        }
        System.arraycopy(decodedKey, 0, keyCopy, 0, length)

        // blockIndex lives on the cipher object so the reflected step method, which receives
        // cipher, can move it.
        cipher.blockIndex = 0
        // The block index is advanced by the reflectively resolved step at the end of each block
        while (cipher.blockIndex < data.size) {
            var blockIndex = cipher.blockIndex
            // Each int supplies a high and a low 16-bit char. blockIndex is bumped before the
            // fourth char, so chars 2 and 3 both come from data[i+1], and left and right rebuild
            // data[i] and data[i+1].
            charBuffer[0] = (data[blockIndex] shr 16).toChar()
            charBuffer[1] = data[blockIndex].toChar()
            charBuffer[2] = (data[blockIndex + 1] shr 16).toChar()
            blockIndex++
            charBuffer[3] = data[blockIndex].toChar()
            cipher.left = (charBuffer[0].code shl 16) + charBuffer[1].code
            cipher.right = (charBuffer[2].code shl 16) + charBuffer[3].code

            BlockCipher.expandKeys(keyCopy)
            // Rounds use keyCopy[0..15]. Left is mixed with the round key, substituted, and passed
            // with cipher to the reflected round function. The halves then rotate, so the new
            // right is that function's result.
            for (round in 0..15) {
                cipher.left = keyCopy[round] xor cipher.left
                val expanded = BlockCipher.substitute(cipher.left)
                val feistel = try {
                    val cache = ReflectionCache.methods
                    var method: Any? = cache[1381120622]
                    if (method == null) {
                        val classIndex = (KeyEvent.getMaxKeyCode() shr 16) + 54
                        val classKey = (6094 - (Process.myPid() shr 22)).toChar()
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val owner = ReflectionCache.loadClass(
                            classIndex, classKey,
                            elapsedCpuTime.compareTo(0L) + 334
                        ) as Class<*>
                        val b: Byte = -1
                        val b1 = (-b).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(b.toShort(), b1.toShort(), (b1 - 1).toByte(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache.put(1381120622, method)
                    }
                    (method as Method).invoke(null, cipher, expanded, cipher, cipher) as Int
                } catch (e: Throwable) {
                    e.cause?.let { throw it }
                    throw e
                }
                cipher.left = cipher.right
                cipher.right = feistel
                val check = counterB + 105
                counterA = check % 128
            }
            val left = cipher.left
            val right = cipher.right
            // The halves are swapped back and mixed with keyCopy[16] and keyCopy[17], so a
            // non-empty data needs a key of at least 18 entries.
            cipher.right = left xor keyCopy[16]
            cipher.left = right xor keyCopy[17]

            charBuffer[0] = (cipher.left ushr 16).toChar()
            charBuffer[1] = cipher.left.toChar()
            charBuffer[2] = (cipher.right ushr 16).toChar()
            charBuffer[3] = cipher.right.toChar()

            BlockCipher.expandKeys(keyCopy)
            val idx = cipher.blockIndex
            // The block at idx writes chars idx*2 through idx*2+3, which stays inside outputChars
            // (size data.size*2) while idx+1 < data.size.
            outputChars[idx * 2] = charBuffer[0]
            outputChars[idx * 2 + 1] = charBuffer[1]
            outputChars[idx * 2 + 2] = charBuffer[2]
            outputChars[idx * 2 + 3] = charBuffer[3]

            try {
                val cache = ReflectionCache.methods
                var method: Any? = cache[-1536589100]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        TextUtils.indexOf("", '0', 0, 0) + 47,
                        (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                        TextUtils.getCapsMode("", 0, 0) + 187
                    ) as Class<*>
                    val b: Byte = -1
                    val name = arrayOfNulls<Any>(1)
                    decodeString(b.toShort(), (b.toInt() and 0x13).toByte().toShort(), 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(-1536589100, method)
                }
                (method as Method).invoke(null, cipher, cipher)
            } catch (e: Throwable) {
                e.cause?.let { throw it }
                throw e
            }
        }
        // Only the first seed chars become the result, so seed may not exceed outputChars.size.
        out[0] = String(outputChars, 0, seed)
    }

    /**
     * Builds sizeFactor*4+1 chars. The first byte is start*3+65, and each later byte adds the next
     * encodedBytes entry, starting at offset+5, to a running sum truncated to a byte. Every call
     * in this object passes sizeFactor 0, so it makes one char and returns before encodedBytes is
     * read.
     */
    private fun decodeString(offset: Short, start: Short, sizeFactor: Byte, out: Array<Any?>) {
        val length = sizeFactor * 4 + 1
        var position = offset + 4
        var current = start * 3 + 65
        val source = encodedBytes
        val buffer = ByteArray(length)
        var index = 0
        // With no source the running value starts at position+length, and any name longer than one
        // byte would then throw at the source!! read.
        if (source == null) {
            current = position + length
        }
        while (true) {
            val next = index + 1
            buffer[index] = current.toByte()
            position++
            if (next == length) {
                // One char per byte with a zero high byte
                out[0] = String(CharArray(length) { (buffer[it].toInt() and 0xff).toChar() })
                return
            }
            val temp = source!![position]
            index = next
            current += temp
        }
    }

    private fun initTable() {
        table = IntArray(0)
    }

    /**
     * An empty encodedBytes is enough for the one-byte names requested here, since decodeString
     * never indexes it for them.
     */
    private fun initBytes() {
        encodedBytes = ByteArray(0)
        initialSeed = 48
    }
}
