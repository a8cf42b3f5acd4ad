/*
 * Holds a card's number, holder name and optional extra text, with value-based equality and a
 * string form that puts three decoded labels around those fields. Each accessor and override
 * advances the shared companion counters sequenceStep and sequenceSize modulo 128, and in several
 * of them the parity of a sum picks the branch that runs. toString gets each label from
 * transformChars, which shifts each character by an offset, passes it through a static method
 * found by reflection, and then may rotate and reverse the buffer. Each reflected Method is looked
 * up once, using a name that decodeBytes builds from keyBytes, and is then kept in
 * ReflectionCache.methodCache under a fixed integer key.
 */
package com.pelvinex.mobileEnablement.displayCard.settings

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

/**
 * number and holderName are copied into private vals, but extraInfo stays a public mutable field.
 * hashCode includes extraInfo, so changing it after the card is put in a hash-based collection
 * changes the card's hash.
 */
class CardDetails(number: String, holderName: String, extraInfo: String?) {

    private val number: String = number

    private val holderName: String = holderName

    @JvmField
    var extraInfo: String? = extraInfo

    /**
     * Returns the stored number and writes sequenceSize twice from sequenceStep. With sequenceStep
     * 1 it becomes 96 and then 74, and because 74 is even the value is returned.
     */
    fun getNumber(): String {
        val step = sequenceStep
        sequenceSize = (step + 95) % 128
        val number = this.number
        val next = step + 73
        sequenceSize = next % 128
        if (next % 2 != 0) {
            // Always throws.
            val unused = 31 / 0
        }
        return number
    }

    /**
     * Writes only sequenceSize and never sequenceStep, so repeated calls leave the same state.
     * With sequenceStep 1 it ends at 52.
     */
    fun getHolderName(): String {
        val step = sequenceStep
        sequenceSize = (step + 35) % 128
        val holderName = this.holderName
        sequenceSize = (step + 51) % 128
        return holderName
    }

    /**
     * Checks identity first, then type, then compares number, holderName and extraInfo field by
     * field. Two null extraInfo values count as equal. With sequenceStep 1, next is 32, which is
     * even, so the identity check in the else branch runs.
     */
    override fun equals(other: Any?): Boolean {
        val next = sequenceStep + 31
        var step = next % 128
        sequenceSize = step
        if (next % 2 != 0) {
            // Always throws.
            val unused = 41 / 0
            if (this === other) {
                step += 35
                sequenceStep = step % 128
                return true
            }
        } else if (this === other) {
            step += 35
            sequenceStep = step % 128
            return true
        }

        // Any argument that is not a CardDetails, including null, returns false here and sets
        // sequenceStep to (step + 115) % 128.
        if (other !is CardDetails) {
            step += 115
            sequenceStep = step % 128
            return false
        }

        if (number != other.number) {
            return false
        }
        if (holderName != other.holderName) {
            return false
        }
        if (extraInfo != other.extraInfo) {
            return false
        }
        return true
    }

    /**
     * The parity of sequenceStep + 73 picks between two combinations. With sequenceStep 1 the sum
     * is 74, so the else branch runs.
     */
    override fun hashCode(): Int {
        val next = sequenceStep + 73
        sequenceSize = next % 128
        val base: Int
        val extraHash: Int
        if (next % 2 != 0) {
            base = ((number.hashCode() shl 11) * holderName.hashCode()) shl 118
            extraHash = extraInfo?.hashCode() ?: 0
        } else {
            // Uses the usual multiplier of 31. For field hashes 2 and 3 and a null extraInfo, the
            // result is (2*31+3)*31 + 0 = 2015.
            base = (number.hashCode() * 31 + holderName.hashCode()) * 31
            extraHash = extraInfo?.hashCode() ?: 0
        }
        val result = base + extraHash
        // This step reads sequenceStep again instead of reusing next, so it depends on the current
        // counter value.
        sequenceSize = (sequenceStep + 97) % 128
        return result
    }

    /**
     * Joins three decoded labels with number, holderName and extraInfo placed between them. Kotlin
     * string concatenation writes a null extraInfo as the text null.
     */
    override fun toString(): String {
        // Each of the three transformChars calls gets a length, offset, reverse flag and shift
        // computed from platform calls.
        val firstLength = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 32
        val firstOffset = 250 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val firstShift = MotionEvent.axisFromString("") + 5
        val firstOut = arrayOfNulls<Any>(1)
        transformChars("", firstLength, firstOffset, true, firstShift, firstOut)
        // intern returns the pooled instance, so repeated calls share one label object.
        val prefix = (firstOut[0] as String).intern()
        val number = this.number
        val elapsed = SystemClock.elapsedRealtimeNanos()
        val secondLength = 23 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)
        val secondOffset = View.MeasureSpec.getMode(0) + 245
        val secondShift = (ViewConfiguration.getTouchSlop() shr 8) + 18
        val secondOut = arrayOfNulls<Any>(1)
        transformChars("", secondLength, secondOffset, false, secondShift, secondOut)
        val middle = (secondOut[0] as String).intern()
        val holderName = this.holderName
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val thirdLength = 11 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val thirdOffset = 237 - TextUtils.getTrimmedLength("")
        val thirdShift = Color.blue(0) + 7
        val thirdOut = arrayOfNulls<Any>(1)
        transformChars("", thirdLength, thirdOffset, true, thirdShift, thirdOut)
        val text = prefix + number + middle + holderName + (thirdOut[0] as String).intern() + extraInfo + ""
        // Sets sequenceStep from sequenceSize + 121. With sequenceSize 74 the sum is 195, which is
        // odd, so the text is returned.
        val next = sequenceSize + 121
        sequenceStep = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return text
    }

    /**
     * Companion state is shared by all CardDetails instances, so counters advanced by one card
     * change the branches another card takes.
     */
    companion object {

        // Table read by decodeBytes.
        @JvmField
        var keyBytes: ByteArray? = null

        @JvmField
        var keySize: Int = 0

        // Counters that steer the branches below.
        private var stepIndex: Int = 0
        private var sequence: Int = 0
        private var sequenceSize: Int = 0
        private var sequenceStep: Int = 0

        // Passed to every per-character transform.
        private var sequenceBase: Int = 0

        /**
         * Runs once, when the companion is first used. It fills keyBytes before any decodeBytes
         * call and sets the starting values the traces above use: sequenceStep 1 and sequenceSize
         * 0.
         */
        init {
            initKeyBytes()
            stepIndex = 0
            sequence = 1
            sequenceSize = 0
            sequenceStep = 1
            sequenceBase = -377411473
        }

        /**
         * Transforms [encoded] character by character, optionally rotating it
         * by [shift] and reversing it, and stores the result in out[0].
         */
        private fun transformChars(
            encoded: String,
            length: Int,
            offset: Int,
            reverse: Boolean,
            shift: Int,
            out: Array<Any?>
        ) {
            // Precondition: encoded has at least length characters, because every index below
            // length is read from chars.
            val chars = encoded.toCharArray()
            // The CharCursor carries pos and current between this loop and the reflected methods,
            // which receive it as both arguments.
            val cursor = CharCursor()
            var output = CharArray(length)
            cursor.pos = 0
            while (cursor.pos < length) {
                val index = cursor.pos
                cursor.current = chars[index]
                // The first stage adds offset to the code unit, and toChar keeps 16 bits. For
                // example, 'A' (65) with offset 250 gives code 315.
                val shifted = (offset + cursor.current.code).toChar()
                output[index] = shifted
                val seed = sequenceBase
                val cache = ReflectionCache.methodCache
                val mixed: Char = try {
                    // The lookup runs only while the cache entry is missing; later characters and
                    // calls reuse the cached Method.
                    var method = cache[-2080689191]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionType(0L) + 48,
                            ((ViewConfiguration.getTouchSlop() shr 8) + 51596).toChar(),
                            2131 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        // decodeBytes writes into name the method name used for the getMethod
                        // lookup.
                        decodeBytes(first.toShort(), second.toShort(), second.toShort(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-2080689191] = method
                    }
                    (method as Method).invoke(null, shifted.code, seed) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps whatever the target throws in InvocationTargetException;
                    // rethrowing the cause brings out the target's own exception.
                    throw e.cause ?: e
                }
                // The reflected result, computed from the shifted code and sequenceBase, replaces
                // the first-stage character.
                output[index] = mixed
                // The second reflected call gets the cursor. Nothing else here increments
                // cursor.pos, so the loop ends only if that call moves it forward.
                try {
                    var method = cache[1654512762]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val owner = ReflectionCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 46,
                            (13273 - TextUtils.indexOf("", '0')).toChar(),
                            711 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(first.toShort(), second.toShort(), (second + 1).toByte().toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1654512762] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // rotate output as needed
            if (shift > 0) {
                // Rotates left by shift. For length 5, shift 2 and abcde, the first two characters
                // move to the end, giving cdeab. shift must not exceed length, or arraycopy
                // throws.
                cursor.shift = shift
                val temp = CharArray(length)
                System.arraycopy(output, 0, temp, 0, length)
                System.arraycopy(temp, 0, output, length - cursor.shift, cursor.shift)
                System.arraycopy(temp, cursor.shift, output, 0, length - cursor.shift)
            }

            // reverse output
            if (reverse) {
                // The parity of stepIndex + 43 picks a start index of 0 or 1. The shown code only
                // sets stepIndex in init, to 0, so 43 is odd and the loop starts at 0.
                val next = stepIndex + 43
                sequence = next % 128
                val reversed: CharArray
                if (next % 2 == 0) {
                    reversed = CharArray(length)
                    cursor.pos = 1
                } else {
                    reversed = CharArray(length)
                    cursor.pos = 0
                }
                while (cursor.pos < length) {
                    val index = cursor.pos
                    // stepIndex does not change inside the loop, so every pass takes the same
                    // branch. With stepIndex 0, 91 is odd and the else branch runs.
                    val step = stepIndex + 91
                    sequence = step % 128
                    if (step % 2 == 0) {
                        reversed[index] = output[length * index]
                        try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[1654512762]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    46 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                    (13274 - Drawable.resolveOpacity(0, 0)).toChar(),
                                    710 - (ViewConfiguration.getLongPressTimeout() shr 16)
                                ) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(first.toShort(), second.toShort(), (second + 1).toByte().toShort(), name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[1654512762] = method
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // Mirrors the index. For abc at length 3, index 0 reads output[2], giving
                        // cba once all passes are done.
                        reversed[index] = output[length - index - 1]
                        try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[1654512762]
                            if (method == null) {
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val complexFloat = TypedValue.complexToFloat(0)
                                val elapsed = SystemClock.elapsedRealtimeNanos()
                                val owner = ReflectionCache.loadClass(
                                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 46,
                                    (13274 - (if (complexFloat > 0.0f) 1 else if (complexFloat == 0.0f) 0 else -1)).toChar(),
                                    711 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)
                                ) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(first.toShort(), second.toShort(), (second + 1).toByte().toShort(), name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[1654512762] = method
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // output now refers to the reversed buffer, and the earlier array is dropped.
                output = reversed
            }

            // The result goes back through out[0] rather than a return value, matching how
            // decodeBytes reports its string.
            out[0] = String(output)
        }

        /**
         * Builds a short string from [keyBytes] and stores it in out[0].
         */
        private fun decodeBytes(first: Short, second: Short, third: Short, out: Array<Any?>) {
            // The output length is 1 - 2*first. Every call here passes first 0, so one byte is
            // stored and the loop returns on its first pass without reading table.
            val length = 1 - first * 2
            var value = 105 - third * 3
            val table = keyBytes
            var source = second * 4 + 4
            val bytes = ByteArray(length)
            var position: Int
            // When table is null, the start value is lowered by source and source is advanced.
            // With a one-byte output, the table read below is still never reached.
            if (table == null) {
                var next = source
                next++
                position = 0
                value = -source + value
                source = next
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == length) {
                    // Each byte is masked to 0..255 and widened to a char, so bytes map one to one
                    // onto code points below 256.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // For longer outputs, each further byte subtracts the next table entry from the
                // running value. table!! throws if keyBytes is null.
                val current = table!![source]
                source++
                position = next
                value = -current + value
            }
        }

        /**
         * Resets keyBytes to an empty array and sets keySize. The companion init calls it before
         * any decoding.
         */
        internal fun initKeyBytes() {
            keyBytes = byteArrayOf()
            keySize = 124
        }
    }
}
