/*
 * Holds four subject fields that Gson can map (id, entity, alias and an auth-status array) and
 * exposes them through getters, destructuring functions, copy, equals, hashCode and toString.
 * Nearly every member also advances two counters in the companion object, kept in 0..127 by `%
 * 128` and shared by all instances. toString builds its field labels through decrypt, which
 * rebuilds text from packed ints. decrypt runs Feistel-style rounds with BlockCipher helpers and
 * static methods found by reflection. Those methods are cached in ReflectionCache.methods, and
 * their names come from decodeName.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.cipher.BlockCipher
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method
import java.util.Arrays

/**
 * Constructor arguments are copied into private backing fields, and the public read-only
 * properties below return those fields.
 */
class DeviceSubject(
    subjectId: String,
    subjectEntity: String,
    subjectAlias: String,
    subjectAuthStatus: Array<String>
) {

    @field:SerializedName("subject_id")
    private val _subjectId: String = subjectId

    @field:SerializedName("subject_entity")
    private val _subjectEntity: String = subjectEntity

    @field:SerializedName("subject_alias")
    private val _subjectAlias: String = subjectAlias

    @field:SerializedName("subject_auth_status")
    private val _subjectAuthStatus: Array<String> = subjectAuthStatus

    /**
     * Trace with counterA 0: counterB becomes 15, step is 16 and counterA becomes 16.
     */
    val subjectId: String
        get() {
            val counter = counterA + 15
            counterB = counter % 128
            val next = counterB
            val value = _subjectId
            val step = next + 1
            counterA = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * counterB is written twice and the second write wins; counterA is left unchanged. With
     * counterA 0, counterB ends at 27, not 93.
     */
    val subjectEntity: String
        get() {
            val current = counterA
            val counter = current + 93
            counterB = counter % 128
            val value = _subjectEntity
            val step = current + 27
            counterB = step % 128
            return value
        }

    /**
     * Only counterB changes here; counterA still holds the value that was read.
     */
    val subjectAlias: String
        get() {
            val counter = counterA + 115
            counterB = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            return _subjectAlias
        }

    val subjectAuthStatus: Array<String>
        get() {
            val counter = counterA + 81
            counterB = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            return _subjectAuthStatus
        }

    /**
     * component1 to component4 follow constructor order, so `val (id, entity, alias, status) =
     * subject` destructures in that order.
     */
    operator fun component1(): String {
        var current = counterA
        val counter = current + 103
        counterB = counter % 128
        val value: String
        if (counter % 2 == 0) {
            value = _subjectId
            throw ArithmeticException("divide by zero")
        } else {
            value = _subjectId
        }
        current += 59
        counterB = current % 128
        return value
    }

    operator fun component2(): String {
        var current = counterA
        val counter = current + 125
        counterB = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
        val value = _subjectEntity
        current += 109
        counterB = current % 128
        if (current % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * Trace with counterA 0: counterB becomes 49 and counterA becomes (49 + 87) % 128 = 8.
     */
    operator fun component3(): String {
        val counter = counterA + 49
        counterB = counter % 128
        val next = counterB
        val value = _subjectAlias
        val step = next + 87
        counterA = step % 128
        return value
    }

    /**
     * Unlike the other accessors, this one starts from counterB and writes counterA.
     */
    operator fun component4(): Array<String> {
        val counter = counterB + 21
        counterA = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return _subjectAuthStatus
    }

    /**
     * Every argument is required. The companion's `copy$default` fills the omitted ones from an
     * existing instance.
     */
    fun copy(
        subjectId: String,
        subjectEntity: String,
        subjectAlias: String,
        subjectAuthStatus: Array<String>
    ): DeviceSubject {
        val subject = DeviceSubject(subjectId, subjectEntity, subjectAlias, subjectAuthStatus)
        val counter = counterB + 13
        counterA = counter % 128
        return subject
    }

    /**
     * Compares fields in constructor order and stops at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        val counter = counterA + 19
        var next = counter % 128
        counterB = next
        // Trace with counterA 0 for the identity case: next is 19, then 66, so the method returns
        // true and counterA becomes 66.
        if (this === other) {
            next += 47
            counterA = next % 128
            return next % 2 == 0
        }
        if (other !is DeviceSubject) {
            return false
        }
        // Kotlin `!=` on String compares by content.
        if (_subjectId != other._subjectId) {
            return false
        }
        if (_subjectEntity != other._subjectEntity) {
            val step = counterA + 65
            counterB = step % 128
            return step % 2 == 0
        }
        if (_subjectAlias != other._subjectAlias) {
            val step = counterB + 109
            counterA = step % 128
            return false
        }
        // `!=` on two arrays compares references, so equal contents held in different array
        // objects count as a mismatch here.
        if (_subjectAuthStatus != other._subjectAuthStatus) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val counter = counterB + 57
        counterA = counter % 128
        // The even branch is the usual multiply-by-31 fold: ((id*31 + entity)*31 + alias)*31 +
        // content hash of the array. Int overflow wraps silently.
        val result = if (counter % 2 != 0) {
            (_subjectId.hashCode() shl 112 ushr _subjectEntity.hashCode() shl 109 shl _subjectAlias.hashCode() shl 15) *
                Arrays.hashCode(_subjectAuthStatus)
        } else {
            ((_subjectId.hashCode() * 31 + _subjectEntity.hashCode()) * 31 + _subjectAlias.hashCode()) * 31 +
                Arrays.hashCode(_subjectAuthStatus)
        }
        val step = counterB + 83
        counterA = step % 128
        return result
    }

    /**
     * Four labels are decrypted into one-slot arrays and interned. The result interleaves label,
     * field, label, field and ends with the array's Arrays.toString form, such as "[a, b]",
     * followed by ")".
     */
    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        // MeasureSpec.getSize(0) yields 0, so the requested label length here is 24.
        decrypt(intArrayOf(), 24 - View.MeasureSpec.getSize(0), prefix)
        val prefixText = (prefix[0] as String).intern()
        val id = _subjectId
        val entityLabel = arrayOfNulls<Any>(1)
        decrypt(intArrayOf(), 16 - View.resolveSizeAndState(0, 0, 0), entityLabel)
        val entityText = (entityLabel[0] as String).intern()
        val entity = _subjectEntity
        val aliasLabel = arrayOfNulls<Any>(1)
        decrypt(intArrayOf(), 15 - TextUtils.indexOf("", ""), aliasLabel)
        val aliasText = (aliasLabel[0] as String).intern()
        val alias = _subjectAlias
        val statusLabel = arrayOfNulls<Any>(1)
        decrypt(intArrayOf(), 20 - (ViewConfiguration.getJumpTapTimeout() shr 16), statusLabel)
        val result = prefixText + id + entityText + entity + aliasText + alias +
            (statusLabel[0] as String).intern() + Arrays.toString(_subjectAuthStatus) + ")"
        val step = counterA + 63
        counterB = step % 128
        return result
    }

    companion object {
        @JvmField
        val payload: ByteArray?

        @JvmField
        val blockSize: Int

        private var decryptCounterA: Int
        private var decryptCounterB: Int
        /**
         * These counters are static, so calls on any instance move the same values.
         */
        private var counterA: Int
        private var counterB: Int
        /**
         * Keys that decrypt passes through a reflected int-to-int method before they are used as
         * round keys.
         */
        private var cipherKeys: IntArray?

        init {
            payload = byteArrayOf()
            blockSize = 128
            decryptCounterA = 0
            decryptCounterB = 1
            counterA = 0
            counterB = 1
            cipherKeys = intArrayOf()
        }

        /**
         * Mask bits 1, 2, 4 and 8 select the receiver's id, entity, alias and auth array in place
         * of the matching argument. For example, mask 6 keeps the given id and array and takes
         * entity and alias from `subject`.
         */
        @JvmStatic
        fun `copy$default`(
            subject: DeviceSubject,
            subjectId: String?,
            subjectEntity: String?,
            subjectAlias: String?,
            subjectAuthStatus: Array<String>?,
            mask: Int,
            marker: Any?
        ): DeviceSubject {
            var id = subjectId
            var entity = subjectEntity
            var alias = subjectAlias
            val counter = counterB + 19
            var next = counter % 128
            counterA = next
            // When counter is odd, any nonzero mask takes the receiver's id; otherwise only bit 1
            // does.
            if (if (counter % 2 != 0) mask != 0 else (mask and 1) != 0) {
                val step = next + 55
                counterB = step % 128
                if (step % 2 == 0) {
                    throw NullPointerException()
                }
                id = subject._subjectId
            }
            if ((mask and 2) != 0) {
                entity = subject._subjectEntity
                next += 11
                counterB = next % 128
            }
            if ((mask and 4) != 0) {
                val step = counterB + 51
                var current = step % 128
                counterA = current
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                alias = subject._subjectAlias
                current += 113
                counterB = current % 128
            }
            // Any field left null, because neither its argument nor its mask bit supplied a value,
            // makes `!!` throw NullPointerException.
            return subject.copy(
                id!!,
                entity!!,
                alias!!,
                (if ((mask and 8) != 0) subject._subjectAuthStatus else subjectAuthStatus)!!
            )
        }

        // Decodes packed 32-bit words with the block cipher and stores the first `length` chars in out[0].
        private fun decrypt(data: IntArray, length: Int, out: Array<Any?>) {
            // cipher carries the two 32-bit halves and the read position across rounds. Each
            // 32-bit word yields two output chars, hence `data.size * 2`.
            val cipher = BlockCipher()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            var keys = cipherKeys
            // Each stored key is mapped through the reflected method, and the mapped array
            // replaces keys. Its size sets how many round keys are used.
            if (keys != null) {
                val count = keys.size
                val decoded = IntArray(count)
                for (index in 0 until count) {
                    val counter = decryptCounterB + 81
                    decryptCounterA = counter % 128
                    val key = keys[index]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        val methods = ReflectionCache.methods
                        // The Method is looked up once per cache slot and reused. Both key loops
                        // share this slot, so whichever runs first resolves it.
                        var method: Any? = methods[-601562659]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                AndroidCharacter.getMirror('0').code - 2,
                                (View.MeasureSpec.getSize(0) + 46912).toChar(),
                                AndroidCharacter.getMirror('0').code + 1043
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first.toShort(), second, (second.toInt() or 0x13).toByte(), name)
                            method = type.getMethod(name[0] as String, Int::class.java)
                            methods[-601562659] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps a thrown exception in InvocationTargetException.
                        // Rethrowing the cause gives callers the original exception.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    decoded[index] = value
                }
                val counter = decryptCounterA + 95
                decryptCounterB = counter % 128
                keys = decoded
            }
            // If cipherKeys is null, keys is still null here and `!!` throws NullPointerException.
            val keyCount = keys!!.size
            val roundKeys = IntArray(keyCount)
            // cipherKeys is mapped a second time so that roundKeys gets its own array. permuteKeys
            // later mutates roundKeys and not these sources.
            var sourceKeys = cipherKeys
            if (sourceKeys != null) {
                val count = sourceKeys.size
                val decoded = IntArray(count)
                for (index in 0 until count) {
                    val counter = decryptCounterB + 119
                    decryptCounterA = counter % 128
                    val key = sourceKeys[index]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        val methods = ReflectionCache.methods
                        var method: Any? = methods[-601562659]
                        if (method == null) {
                            val first = View.MeasureSpec.getSize(0) + 46
                            val second = (46912 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val type = ReflectionCache.loadClass(
                                first,
                                second,
                                (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 1090
                            ) as Class<*>
                            val low: Byte = -1
                            val high = (low + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(low.toShort(), high, (high.toInt() or 0x13).toByte(), name)
                            method = type.getMethod(name[0] as String, Int::class.java)
                            methods[-601562659] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    decoded[index] = value
                }
                sourceKeys = decoded
            }
            // roundKeys must hold at least 18 entries, because indices 16 and 17 are read after
            // the rounds.
            System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount)
            cipher.position = 0
            // Nothing here advances cipher.position except the calls in the body, so the loop ends
            // only once one of them moves it to data.size or beyond.
            while (true) {
                val position = cipher.position
                if (position >= data.size) {
                    break
                }
                val word = data[position]
                // Each int is split into a high and a low 16-bit char and then rejoined. For
                // example, 0x12345678 gives 0x1234 and 0x5678, and `(0x1234 shl 16) + 0x5678`
                // restores 0x12345678.
                block[0] = (word shr 16).toChar()
                val high = block[0]
                block[1] = word.toChar()
                val low = block[1]
                block[2] = (data[position + 1] shr 16).toChar()
                val nextHigh = block[2]
                block[3] = data[position + 1].toChar()
                val nextLow = block[3]
                cipher.left = (high.code shl 16) + low.code
                cipher.right = (nextHigh.code shl 16) + nextLow.code
                // Keys are permuted before and after each block, so the order of blocks affects
                // the key order.
                BlockCipher.permuteKeys(roundKeys)
                // Each round XORs left with that round's key, passes the feistel result to a
                // reflected combiner and then rotates the halves. The combiner's result becomes
                // the new right.
                for (round in 0 until 16) {
                    cipher.left = cipher.left xor roundKeys[round]
                    val mixed = BlockCipher.feistel(cipher.left)
                    val value = try {
                        val args = arrayOf<Any?>(cipher, mixed, cipher, cipher)
                        val methods = ReflectionCache.methods
                        var method: Any? = methods[1381120622]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                54 - ExpandableListView.getPackedPositionGroup(0L),
                                (6094 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 335
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first.toShort(), second, (second.toInt() or 0x12).toByte(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.java,
                                Any::class.java,
                                Any::class.java
                            )
                            methods[1381120622] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    cipher.left = cipher.right
                    cipher.right = value
                }
                val left = cipher.left
                val right = cipher.right
                // After 16 rounds the halves are swapped back and XORed with keys 16 and 17.
                val newRight = left xor roundKeys[16]
                cipher.right = newRight
                val newLeft = right xor roundKeys[17]
                cipher.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipher.permuteKeys(roundKeys)
                val offset = cipher.position
                // A block at position p fills chars 2p through 2p+3, so p + 1 must be a valid
                // index into data.
                chars[offset * 2] = block[0]
                chars[offset * 2 + 1] = block[1]
                chars[offset * 2 + 2] = block[2]
                chars[offset * 2 + 3] = block[3]
                try {
                    // The reflected two-argument call runs after each block's output is stored.
                    val args = arrayOf<Any?>(cipher, cipher)
                    val methods = ReflectionCache.methods
                    var method: Any? = methods[-1536589100]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            46 - TextUtils.indexOf("", ""),
                            (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                            187 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), second, second, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-1536589100] = method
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
            // length must not exceed chars.size, or the String constructor throws.
            out[0] = String(chars, 0, length)
        }

        // Builds a reflection member name from the payload bytes and stores it in out[0].
        private fun decodeName(start: Short, size: Byte, seed: Byte, out: Array<Any?>) {
            // Each call computes a starting byte from seed, then reads payload bytes from start +
            // 5 onward and subtracts each one from a running value.
            var value = 122 - seed * 3
            var position = start + 4
            val source = payload
            val scaled = size * 3
            // The buffer holds 1 - 3*size bytes, so size must be 0 or negative. Every caller
            // passes size 0, giving one byte.
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            var index: Int
            if (source == null) {
                index = 0
                value = -position + value
            } else {
                index = 0
            }
            // The loop writes bytes[index] and stops right after writing index == last, so it
            // fills the buffer exactly. With size 0 it returns before payload is ever indexed.
            while (true) {
                position++
                bytes[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each further byte is the previous value minus the next payload byte, truncated
                // to a byte when stored.
                val step = source!![position]
                index = next
                value = -step + value
            }
        }
    }
}
