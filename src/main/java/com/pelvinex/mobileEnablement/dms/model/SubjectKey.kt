/*
 * Holds a subject key as three Gson-serialized fields (key function, optional kid kind, JWK) and
 * gives it data-class behaviour: destructuring, copy, equals, hashCode and toString. Each property
 * getter and public method also steps shared companion counters by fixed amounts, so a call on any
 * instance changes the state the next call reads. toString builds its labels at runtime through
 * unscramble, which resolves helper methods by reflection via ReflectionCache and decodes text
 * pairwise against a decoded alphabet. unscrambleName supplies the method names for those
 * reflective lookups from scrambledBytes.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState2
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.io.Serializable
import java.lang.reflect.Method

/**
 * Subject key made of a key function, an optional key identifier kind and a key in JWK format.
 */
class SubjectKey(
    keyFun: String,
    kidKnd: String? = null,
    jwk: Jwk
) : Serializable {

    /**
     * Key function (`key_fun`).
     */
    @field:SerializedName("key_fun")
    val keyFun: String = keyFun
        get() {
            // Starting from guardA 0, guardB becomes 35 and then 87, so it stays odd for the next
            // getter.
            val base = guardA
            guardB = (base + 35) % 128
            val value = field
            guardB = (base + 87) % 128
            return value
        }

    /**
     * Key identifier kind (`kid_knd`).
     */
    @field:SerializedName("kid_knd")
    val kidKnd: String? = kidKnd
        get() {
            // With guardB 35 the step is 60, so guardA becomes 60 and the plain read branch runs;
            // adding 29 to 35 gives 64 for the final guardA.
            var current = guardB
            val step = current + 25
            guardA = step % 128
            val value: String?
            if (step % 2 != 0) {
                value = field
                25 / 0
            } else {
                value = field
            }
            current += 29
            guardA = current % 128
            return value
        }

    /**
     * Subject key in JWK format.
     */
    @field:SerializedName("jwk")
    val jwk: Jwk = jwk
        get() {
            // With guardA 64, guardB becomes 147 % 128 = 19 and then 83; step 83 is odd, so the
            // field is returned.
            val base = guardA
            guardB = (base + 83) % 128
            val value = field
            val step = base + 19
            guardB = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * Destructuring follows the constructor order: keyFun, kidKnd, jwk. From guardA 0 the step is
     * 103, which is odd, so the field is read and guardB becomes 103.
     */
    operator fun component1(): String {
        val step = guardA + 103
        guardB = step % 128
        val value: String
        if (step % 2 == 0) {
            value = keyFun
            46 / 0
        } else {
            value = keyFun
        }
        return value
    }

    /**
     * From guardA 0, guardB becomes 109, check is 166 and guardA is 38; the even check returns
     * kidKnd, which may be null.
     */
    operator fun component2(): String? {
        val step = guardA + 109
        val next = step % 128
        guardB = next
        val value = kidKnd
        val check = next + 57
        guardA = check % 128
        if (check % 2 != 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * From guardB 1, guardA becomes 20 and check is 43, which leaves guardB odd and skips the
     * throw.
     */
    operator fun component3(): Jwk {
        val step = guardB + 19
        val next = step % 128
        guardA = next
        val value = jwk
        val check = next + 23
        guardB = check % 128
        if (check % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * Each default is the current value, read after stepping the counters; passing an argument
     * replaces that one field while the other two keep this instance's values, and a new instance
     * is returned.
     */
    fun copy(
        keyFun: String = this.keyFun,
        kidKnd: String? = run {
            // From guardB 1 the step is 74, which is even, so guardA becomes 74 and kidKnd is
            // read.
            val step = guardB + 73
            guardA = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            this.kidKnd
        },
        jwk: Jwk = run {
            val step = guardB + 107
            guardA = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            this.jwk
        }
    ): SubjectKey {
        val key = SubjectKey(keyFun, kidKnd, jwk)
        // From guardB 1 the step is 126, which is even, so the new key is returned.
        val step = guardB + 125
        guardA = step % 128
        if (step % 2 != 0) {
            82 / 0
        }
        return key
    }

    /**
     * Counters and decoding inputs live here and are shared by every instance.
     */
    companion object {
        @JvmField
        val scrambledBytes: ByteArray

        @JvmField
        val scrambleOffset: Int

        // Opaque counters: every update keeps guardA and cursorA even and guardB and cursorB odd,
        // so the branches guarded by their parity never run.
        private var cursorA: Int = 0
        private var cursorB: Int = 1
        private var guardA: Int = 0
        private var guardB: Int = 1

        /**
         * Encoded substitution table; unscramble decodes a copy of it and indexes that copy as row
         * * width + column.
         */
        private var alphabet: CharArray = CharArray(0)

        /**
         * Decoded through the same reflected method as the alphabet; its code point becomes the
         * grid width in unscramble.
         */
        private var seedChar: Char = '\u5075'

        init {
            scrambledBytes = ByteArray(0)
            scrambleOffset = 50
        }

        /**
         * Decodes a scrambled string of [length] characters by digraph substitution over the
         * decoded alphabet and stores the result in `out[0]`.
         */
        private fun unscramble(source: String?, length: Int, shift: Byte, out: Array<Any?>) {
            // From cursorB 1 the entry is 28, which is even, so decoding proceeds and cursorA
            // becomes 28.
            val entry = cursorB + 27
            cursorA = entry % 128
            if (entry % 2 != 0) {
                throw NullPointerException()
            }
            val chars: CharArray?
            if (source != null) {
                chars = source.toCharArray()
                val step = cursorA + 121
                cursorB = step % 128
            } else {
                chars = null
            }
            // The state carries the pair index and both characters to the reflected helpers, which
            // receive it as their Object arguments; the row and column fields read later come from
            // it.
            val state = CipherState2()
            var table = alphabet
            val tableStep = cursorA + 119
            cursorB = tableStep % 128
            val decoded = CharArray(table.size)
            // Builds a decoded copy one character at a time; the alphabet field itself is left
            // unchanged.
            for (k in table.indices) {
                val loopStep = cursorA + 121
                cursorB = loopStep % 128
                val plain = try {
                    val args = arrayOf<Any?>(table[k].code)
                    val cache = ReflectionCache.methodCache
                    // Each reflected method is resolved once per cache key and then reused; the
                    // seed decoding below uses the same key.
                    var method = cache[-1023054478]
                    if (method == null) {
                        // The arguments evaluate to 46, 12174 plus the scroll-bar size shifted
                        // right by 8 (0 for sizes under 256), and 1800, since getDefaultSize(0, 0)
                        // is 0 for an unspecified spec.
                        val owner = ReflectionCache.resolveClass(
                            46 - TextUtils.indexOf("", ""),
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 12174).toChar(),
                            1800 - View.getDefaultSize(0, 0)
                        ) as Class<*>
                        val low: Byte = 0
                        val high = (low + 5).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // A size of 0 makes unscrambleName emit a one-character name; the method
                        // takes one int and is invoked statically with a null receiver.
                        unscrambleName(low.toInt(), high, (high - 5).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-1023054478] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the helper's exception in InvocationTargetException;
                    // rethrowing the cause surfaces the original one.
                    throw e.cause ?: e
                }
                decoded[k] = plain
            }
            table = decoded

            val keyChar = try {
                val args = arrayOf<Any?>(seedChar.code)
                val cache = ReflectionCache.methodCache
                var method = cache[-1023054478]
                if (method == null) {
                    // These give 46, 12174 and 1800, the same arguments as the alphabet lookup,
                    // matching the shared cache key.
                    val classSize = View.MeasureSpec.getSize(0) + 46
                    val classChar = (ExpandableListView.getPackedPositionGroup(0L) + 12174).toChar()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = ReflectionCache.resolveClass(
                        classSize,
                        classChar,
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1800
                    ) as Class<*>
                    val low: Byte = 0
                    val high = (low + 5).toByte()
                    val name = arrayOfNulls<Any>(1)
                    unscrambleName(low.toInt(), high, (high - 5).toByte().toInt(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-1023054478] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Grid width: every table position is computed as row * width + column.
            val width = keyChar.code

            // An odd length leaves the last character unpaired and it is only shifted back; for
            // length 7, indices 0 to 5 are paired and index 6 is decoded alone.
            val result = CharArray(length)
            val limit: Int
            if (length % 2 != 0) {
                val oddStep = cursorB + 47
                cursorA = oddStep % 128
                limit = length - 1
                result[limit] = (chars!![limit].code - shift).toChar()
            } else {
                limit = length
            }
            // Pairs are read from index 0; state.index is reloaded each round because the helpers
            // receive state, and the next pair starts at state.index + 2.
            if (limit > 1) {
                var next = 0
                while (true) {
                    state.index = next
                    var index = state.index
                    if (index >= limit) {
                        break
                    }
                    val first = chars!![index]
                    state.firstChar = first
                    val second = chars[index + 1]
                    state.secondChar = second
                    // Doubled characters skip the grid: each one is only reduced by shift.
                    if (first == second) {
                        result[index] = (first.code - shift).toChar()
                        index++
                        result[index] = (second.code - shift).toChar()
                    } else {
                        // The helper gets state and width; its result is compared with
                        // state.secondColumn, so it acts as the first character's column.
                        val column = try {
                            val args = arrayOf<Any?>(
                                state, state, width, state, state, width,
                                state, state, width, state, state, width, state
                            )
                            val cache = ReflectionCache.methodCache
                            var method = cache[1403117218]
                            if (method == null) {
                                val owner = ReflectionCache.resolveClass(
                                    46 - View.getDefaultSize(0, 0),
                                    (TextUtils.indexOf("", "", 0, 0) + 46912).toChar(),
                                    (Process.myPid() shr 22) + 1091
                                ) as Class<*>
                                val low: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                unscrambleName(low.toInt(), (low.toInt() or 9).toByte(), low.toInt(), name)
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                method = owner.getMethod(name[0] as String, *types)
                                cache[1403117218] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // Same column: a second helper returns the first output position, and the
                        // second is taken directly as secondRow * width + secondColumn.
                        if (column == secondColumn) {
                            val position = try {
                                val args = arrayOf<Any?>(
                                    state, state, width, width, state, state,
                                    width, width, state, width, state
                                )
                                val cache = ReflectionCache.methodCache
                                var method = cache[1557327310]
                                if (method == null) {
                                    val owner = ReflectionCache.resolveClass(
                                        54 - ExpandableListView.getPackedPositionGroup(0L),
                                        (TextUtils.lastIndexOf("", '0', 0) + 6095).toChar(),
                                        (ViewConfiguration.getTouchSlop() shr 8) + 335
                                    ) as Class<*>
                                    val low: Byte = 0
                                    val name = arrayOfNulls<Any>(1)
                                    unscrambleName(low.toInt(), low, low.toInt(), name)
                                    val intType = Int::class.javaPrimitiveType
                                    val types = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    method = owner.getMethod(name[0] as String, *types)
                                    cache[1557327310] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondPosition = state.secondRow * width + state.secondColumn
                            val at = state.index
                            result[at] = table[position]
                            result[at + 1] = table[secondPosition]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: both columns move one step left with wrap-around; with
                            // width 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes
                            // 2, and the shifted columns are written back to state.
                            if (firstRow == secondRow) {
                                val firstColumn = (state.firstColumn + width - 1) % width
                                state.firstColumn = firstColumn
                                val shiftedColumn = (secondColumn + width - 1) % width
                                state.secondColumn = shiftedColumn
                                val at = state.index
                                result[at] = table[firstRow * width + firstColumn]
                                result[at + 1] = table[secondRow * width + shiftedColumn]
                            } else {
                                val secondPosition = secondRow * width + state.firstColumn
                                val at = state.index
                                result[at] = table[firstRow * width + secondColumn]
                                result[at + 1] = table[secondPosition]
                            }
                        }
                    }
                    // Advance from state.index, not from the local index, which the
                    // doubled-character branch has moved by one.
                    next = state.index + 2
                }
            }
            // After the pair step, every character, including an odd last one, is XORed with a
            // fixed mask.
            for (k in 0 until length) {
                result[k] = (result[k].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        /**
         * Builds a short name from [scrambledBytes] and stores it in `out[0]`.
         */
        private fun unscrambleName(start: Int, base: Byte, size: Int, out: Array<Any?>) {
            // Every caller passes 0 as start and size, so count is 0, the array holds one byte and
            // last is 0; the loop writes 116 minus base once and returns.
            val source: ByteArray? = scrambledBytes
            var index = 4 - start * 4
            val count = size * 4
            var value = 116 - base
            val bytes = ByteArray(1 - count)
            val last = 0 - count
            var pos = -1
            if (source == null) {
                value += -last
                index++
                pos = -1
            }
            while (true) {
                pos++
                bytes[pos] = value.toByte()
                if (pos == last) {
                    // ISO-8859-1 maps each byte to one char of the same value, so the name has as
                    // many characters as bytes.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += -source!![index]
                index++
            }
        }
    }

    /**
     * Identity returns true before any type check; fields are then compared in the order keyFun,
     * kidKnd, jwk, and the first mismatch ends the check.
     */
    override fun equals(other: Any?): Boolean {
        var mixed = (guardB + 7) % 128
        guardA = mixed
        if (this === other) {
            mixed += 33
            guardB = mixed % 128
            return true
        }
        if (other !is SubjectKey) {
            mixed += 87
            guardB = mixed % 128
            return false
        }

        // guardB is odd here, so the step is even and this returns false; for example, guardB 1
        // gives step 76.
        if (keyFun != other.keyFun) {
            val step = guardB + 75
            guardA = step % 128
            return step % 2 != 0
        }
        if (kidKnd != other.kidKnd) {
            val step = guardA + 119
            guardB = step % 128
            return false
        }
        // Relies on Jwk's own equals.
        if (jwk != other.jwk) return false

        return true
    }

    /**
     * While guardB is odd only the else branch runs (for example, 1 + 31 = 32), giving
     * (keyFun.hashCode() * 31 + kidHash) * 31 + jwk.hashCode(); a null kidKnd adds 0 because
     * guardA is even, which makes next odd.
     */
    override fun hashCode(): Int {
        val step = guardB + 31
        guardA = step % 128
        val keyHash: Int
        val kidHash: Int
        if (step % 2 != 0) {
            keyHash = keyFun.hashCode() - 124
            kidHash = kidKnd?.hashCode() ?: run {
                val next = guardA + 11
                guardB = next % 128
                if (next % 2 == 0) 1 else 0
            }
        } else {
            keyHash = keyFun.hashCode() * 31
            kidHash = kidKnd?.hashCode() ?: run {
                val next = guardA + 11
                guardB = next % 128
                if (next % 2 == 0) 1 else 0
            }
        }
        return (keyHash + kidHash) * 31 + jwk.hashCode()
    }

    /**
     * Text is three decoded labels, each followed by a field: label, keyFun, label, kidKnd
     * (printed as null when absent), label, jwk.
     */
    override fun toString(): String {
        val prefixOut = arrayOfNulls<Any>(1)
        // Both shifted ViewConfiguration values are 0 for any value below 65536, which gives
        // length 18 and shift 122.
        unscramble(
            "",
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 18,
            (122 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toByte(),
            prefixOut
        )
        val prefix = (prefixOut[0] as String).intern()
        val keyFunText = keyFun
        val threadTime = SystemClock.currentThreadTimeMillis()
        val kidOut = arrayOfNulls<Any>(1)
        // A positive thread time gives length 9; Color.blue(0) is 0, so the shift is 23.
        unscramble(
            "",
            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 8,
            (Color.blue(0) + 23).toByte(),
            kidOut
        )
        val kidLabel = (kidOut[0] as String).intern()
        val kidKndText = kidKnd
        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        val friction = ViewConfiguration.getScrollFriction()
        val jwkOut = arrayOfNulls<Any>(1)
        // A positive zoom timeout gives length 6, and a positive friction gives shift 89.
        unscramble(
            "",
            7 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1),
            ((if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 88).toByte(),
            jwkOut
        )
        val text = prefix + keyFunText + kidLabel + kidKndText + (jwkOut[0] as String).intern() + jwk + ""
        // From guardB 1 the step is 30, which is even, so the text is returned.
        val step = guardB + 29
        guardA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return text
    }
}
