/*
 * Keeps one process-wide Settings reference that setCard stores and getCard returns; getCard
 * throws an Exception with a decoded message when nothing has been stored. decodeString produces
 * that message: it maps each input character to a Long through a static method found by
 * reflection, XORs it with xorKey and a constant, then keeps the low 16 bits as a char. Method
 * lookups are cached in ReflectionCache.methodCache under names built by decodeBytes from
 * keyBytes. The object's init runs initKeyBytes and initKey before any method can decode, and the
 * counters flowIndex, flowStep, decodeIndex and decodeStep pick branches by parity.
 */
package com.pelvinex.mobileEnablement.displayCard.settings

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState3
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

/**
 * Holds the shared [Settings] instance.
 */
object CardHolder {

    // Table read by decodeBytes.
    @JvmField
    var keyBytes: ByteArray? = null

    @JvmField
    var keySize: Int = 0

    /**
     * Null until setCard runs, and getCard treats null as not yet set.
     */
    private var card: Settings? = null

    // Mixed into every value produced while decoding strings.
    private var xorKey: Long = 0L

    // Counters that steer the branches below.
    private var decodeIndex: Int = 0
    private var decodeStep: Int = 0
    private var flowIndex: Int = 0
    private var flowStep: Int = 0

    /**
     * The counters start with flowStep 1, so next here is 18, which is even, and init completes
     * with keyBytes and xorKey ready.
     */
    init {
        initKeyBytes()
        decodeIndex = 0
        decodeStep = 1
        flowIndex = 0
        flowStep = 1
        initKey()
        val next = flowStep + 17
        flowIndex = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Set the shared Settings instance.
     */
    fun setCard(card: Settings) {
        // With flowStep 1, next is 116, which is even, so the else branch stores the card.
        val next = flowStep + 115
        flowIndex = next % 128
        if (next % 2 != 0) {
            this.card = card
            // Always throws.
            val unused = 50 / 0
        } else {
            this.card = card
        }
        // Updates only flowIndex; flowStep keeps its value, so later calls see the same parity.
        val after = flowStep + 23
        flowIndex = after % 128
    }

    /**
     * Get the shared Settings instance.
     *
     * @return Settings instance
     * @throws Exception if no Settings instance has been set
     */
    fun getCard(): Settings {
        // Returns the stored Settings if there is one. Otherwise it builds a message with
        // decodeString and throws a plain Exception, so setCard must be called first.
        var step = flowStep
        val next = step + 35
        flowIndex = next % 128
        val current = card
        if (current != null) {
            step += 11
            flowIndex = step % 128
            return current
        }
        val length = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 14177
        val message = arrayOfNulls<Any>(1)
        decodeString("", length, message)
        throw Exception((message[0] as String).intern())
    }

    /**
     * Decodes [encoded] with [key] and stores the result in out[0].
     */
    private fun decodeString(encoded: String, key: Int, out: Array<Any?>) {
        // With decodeStep 1, next is 44, which is even, so decoding goes ahead. decodeStep then
        // becomes (44+117)%128 = 33, and 33+43 = 76 keeps the next call on the same path.
        val next = decodeStep + 43
        decodeIndex = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        val chars = encoded.toCharArray()
        // The DecodeState3 object carries key and index. Both reflected methods receive it, and
        // the loops end only when that call moves state.index forward.
        val state = DecodeState3()
        state.key = key
        // The key argument only sets state.key. The output has as many characters as encoded.
        val length = chars.size
        val values = LongArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            val ch = chars[index]
            val cache = ReflectionCache.methodCache
            val value: Long = try {
                var method = cache[1447744431]
                if (method == null) {
                    val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val owner = ReflectionCache.loadClass(
                        (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1) + 46,
                        ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar(),
                        Color.alpha(0) + 1427
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(first.toInt(), second.toShort(), (-second).toByte().toInt(), name)
                    method = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    cache[1447744431] = method
                }
                (method as Method).invoke(null, ch.code, state, state) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Every position is XORed with the same combined mask, xorKey xor the constant, so
            // initKey must have run.
            values[index] = value xor (xorKey xor 0xb000bea0ece844e6uL.toLong())
            try {
                var method = cache[-764595836]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getTouchSlop() shr 8) + 47,
                        TextUtils.getOffsetAfter("", 0).toChar(),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 756
                    ) as Class<*>
                    val first: Byte = 0
                    val second: Byte = first
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(first.toInt(), second.toShort(), (second - 1).toByte().toInt(), name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-764595836] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The second pass keeps only the low 16 bits of each value. For example, 0x10041 becomes
        // 'A'.
        val result = CharArray(length)
        state.index = 0
        val after = decodeIndex + 117
        decodeStep = after % 128
        while (state.index < chars.size) {
            val index = state.index
            result[index] = values[index].toInt().toChar()
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[-764595836]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        46 - MotionEvent.axisFromString(""),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                        (Process.myTid() shr 22) + 756
                    ) as Class<*>
                    val first: Byte = 0
                    val second: Byte = first
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(first.toInt(), second.toShort(), (second - 1).toByte().toInt(), name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-764595836] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The result goes back through out[0]; getCard interns it before throwing.
        out[0] = String(result)
    }

    internal fun initKey() {
        // Sets the value that decodeString mixes into every character's Long. The object's init
        // runs it before any decoding.
        xorKey = 3828113151298695913L
    }

    /**
     * Builds a short string from [keyBytes] and stores it in out[0].
     */
    private fun decodeBytes(first: Int, second: Short, third: Int, out: Array<Any?>) {
        // The output length is 1 - 4*first. Every call passes first 0, so last is 0, one byte is
        // stored, and the loop returns on its first pass before table is read.
        var index = third + 4
        var value = 115 - second * 3
        val table = keyBytes
        val scaled = first * 4
        val bytes = ByteArray(1 - scaled)
        val last = 0 - scaled
        var position = -1
        if (table == null) {
            value = last + index
            position = -1
        }
        while (true) {
            position++
            index++
            bytes[position] = value.toByte()
            if (position == last) {
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // Longer outputs add successive table entries to the running value. table!! requires
            // keyBytes to be non-null.
            value = table!![index] + value
        }
    }

    /**
     * Resets keyBytes to an empty array and sets keySize. The object's init calls it first.
     */
    internal fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keySize = 64
    }
}
