/*
 * Holds a card expiry month and year as a parcelable value and renders them through toString,
 * which builds its prefix and separator text at runtime from a static byte table rather than from
 * literals. toString calls decode twice, feeding it arguments computed from platform calls on zero
 * or empty inputs, then joins both results with month, year and a closing parenthesis. decode
 * resolves helper methods by reflection through a shared integer-keyed cache, works out a length,
 * then walks the table backwards, deriving each character from the one before. The companion's
 * tables, keys and counters are shared by every instance and call, and its init block sets them
 * before any decode runs.
 */
package com.pelvinex.mobileEnablement.displayCardService.model

import android.graphics.PointF
import android.os.Parcelable
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.codec.base.DecoderState
import java.lang.reflect.Method
import kotlin.math.sign
import kotlinx.android.parcel.Parcelize
import unnamed.MethodLookup

/**
 * Parcelize generates writing and reading of month and year; as a data class, equals and hashCode
 * cover just these two fields, while toString is overridden below.
 */
@Parcelize
data class VDCExpiration(
    val month: String,
    val year: String
) : Parcelable {

    /**
     * Each call decodes both text pieces again; only the reflective method lookups are cached, not
     * the decoded strings.
     */
    override fun toString(): String {
        // These values only feed the arithmetic of decode's arguments; for example
        // PointF.length(0, 0) is 0, so signOf returns 0 and the xorKey argument is -87 minus 0.
        val pointLength = PointF.length(0.0F, 0.0F)
        val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
        val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
        val prefixOut = arrayOfNulls<Any>(1)
        decode(
            (ExpandableListView.getPackedPositionChild(0L) + 1).toShort(),
            (-87 - signOf(pointLength)).toByte(),
            -412539274 - packedGroup.sign,
            -39 - packedChild.sign,
            2136304037 - signOf(fraction),
            prefixOut
        )
        // decode always stores builder.toString() in out[0], so this cast holds; intern returns
        // the canonical String instance.
        val prefix = (prefixOut[0] as String).intern()

        val complexValue = TypedValue.complexToFloat(0)
        val separatorOut = arrayOfNulls<Any>(1)
        decode(
            View.MeasureSpec.getMode(0).toShort(),
            (Process.getGidForName("") + 66).toByte(),
            -412539316 - signOf(complexValue),
            (ViewConfiguration.getEdgeSlop() shr 16) - 38,
            ((Process.getThreadPriority(0) + 20) shr 6) + 2136304057,
            separatorOut
        )
        val separator = (separatorOut[0] as String).intern()

        // The result's order is fixed: prefix, month, separator, year, then a closing parenthesis.
        return prefix + month + separator + year + ")"
    }

    companion object {

        /**
         * Every table read and every key field is XORed with this constant and then truncated to
         * Int, Short or Byte, so only its low bits reach any result.
         */
        private const val XOR_KEY = 0x74fc550b284b53afL

        // Flow counters updated while decoding; their parity selects the source table.
        private var flowCounter = 0
        /**
         * Each update takes a non-negative sum modulo 128, so both counters stay within 0..127;
         * they persist across all decode calls on every instance.
         */
        private var flowState = 1

        /**
         * Table read backwards by decode; initTables assigns it once when the companion is first
         * initialised.
         */
        private var encodedBytes: ByteArray? = null
        private var encodedShorts: ShortArray? = null
        /**
         * These keys are passed to the reflective helpers or XORed with XOR_KEY before they serve
         * as offsets or lengths.
         */
        private var keyOffset = 0
        private var indexKey = 0
        private var seedKey = 0

        /**
         * Runs once on companion initialisation, so the tables and keys are set before the first
         * decode.
         */
        init {
            initTables()
        }

        private fun initTables() {
            keyOffset = 676025226
            indexKey = -1461598732
            seedKey = 819825231
            encodedBytes = byteArrayOf(
                64, -45, -14, 0, -7, 4, 67, -68, -7, 0, -13, 21, -23, 15, -1, -2, 53, 4, -7, -24, 77, 37, -1, 18,
                2, -73, 26
            )
        }

        // Same result as the ternary sign checks: NaN counts as negative.
        private fun signOf(value: Float): Int = if (value > 0.0F) 1 else if (value == 0.0F) 0 else -1

        // Rebuilds an encoded string from the static tables and stores it in out[0].
        private fun decode(addend: Short, xorKey: Byte, seed: Int, lengthSeed: Int, start: Int, out: Array<Any?>) {
            // state carries index, count, current and previous between the reflective helper u and
            // the character loop below.
            val state = DecoderState()
            val builder = StringBuilder()
            // Length comes from helper w(lengthSeed, keyOffset); its Method is cached under a
            // fixed key, so loadClass and getMethod run only when that cache entry is empty.
            var length: Int = try {
                val cache = MethodLookup.cache
                var method = cache[638992290]
                if (method == null) {
                    val owner = MethodLookup.loadClass(
                        KeyEvent.getDeadChar(0, 0) + 7,
                        Gravity.getAbsoluteGravity(0, 0).toChar(),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 1
                    ) as Class<*>
                    method = owner.getMethod("w", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[638992290] = method
                }
                (method as Method).invoke(null, lengthSeed, keyOffset) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException;
                // rethrowing the cause makes the helper's own exception reach the caller.
                throw e.cause ?: e
            }

            // A length of -1 switches to recomputing it from the table; fallback then also adds 1
            // to the starting index at the read loop.
            val fallback = if (length == -1) 1 else 0
            if (fallback != 0) {
                flowState = (flowCounter + 19) % 128
                var table = encodedBytes
                if (table != null) {
                    flowState = (flowCounter + 101) % 128
                    // Every byte goes through helper x into a fresh array, and table then refers
                    // to this converted copy.
                    val decoded = ByteArray(table.size)
                    for (index in table.indices) {
                        val value = table[index]
                        val converted: Byte = try {
                            val cache = MethodLookup.cache
                            var method = cache[-1689908990]
                            if (method == null) {
                                val uptimeMillis = SystemClock.uptimeMillis()
                                method = (MethodLookup.loadClass(
                                    KeyEvent.getDeadChar(0, 0) + 7,
                                    (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                                    1 - uptimeMillis.sign
                                ) as Class<*>).getMethod("x", Int::class.javaPrimitiveType)
                                cache[-1689908990] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = converted
                    }
                    table = decoded
                }
                // table is non-null whenever encodedBytes was set, so this branch reads the byte
                // table and the else branch the short table.
                if (table != null) {
                    val source = encodedBytes
                    val position: Int = try {
                        val cache = MethodLookup.cache
                        var method = cache[638992290]
                        if (method == null) {
                            val owner = MethodLookup.loadClass(
                                6 - TextUtils.indexOf("", '0'),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                AndroidCharacter.getMirror('0').code - 48
                            ) as Class<*>
                            method = owner.getMethod("w", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[638992290] = method
                        }
                        (method as Method).invoke(null, start, indexKey) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The table entry's low byte plus the XORed keyOffset is truncated to a signed
                    // byte, so a fallback length falls in -128..127.
                    length = ((source!![position].toLong() xor XOR_KEY).toInt().toByte() +
                            (keyOffset.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    length = ((encodedShorts!![start + (indexKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toInt().toShort() + (keyOffset.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }

            // A length of zero or less skips all decoding, and out[0] receives the builder's empty
            // contents.
            if (length > 0) {
                // index starts at the last position to read; each loop pass post-decrements it, so
                // length - 1 entries are read right to left after the first character.
                state.index = start + length - 2 + (indexKey.toLong() xor XOR_KEY).toInt() + fallback
                // The cast requires helper u to return a StringBuilder; state.current as it stands
                // after the call becomes the first appended character.
                val result: Any? = try {
                    val cache = MethodLookup.cache
                    var method = cache[1672287744]
                    if (method == null) {
                        val owner = MethodLookup.loadClass(
                            7 - (ViewConfiguration.getScrollBarSize() shr 8),
                            TextUtils.getOffsetAfter("", 0).toChar(),
                            signOf(PointF.length(0.0F, 0.0F))
                        ) as Class<*>
                        method = owner.getMethod(
                            "u",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[1672287744] = method
                    }
                    (method as Method).invoke(null, state, seed, seedKey, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current

                // This XORed copy only gates the branch and advances the counters; the read loop
                // reads from encodedBytes or encodedShorts directly.
                var table = encodedBytes
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    flowCounter = (flowState + 125) % 128
                    for (index in decoded.indices) {
                        flowState = (flowCounter + 67) % 128
                        decoded[index] = (table[index].toLong() xor XOR_KEY).toInt().toByte()
                    }
                    table = decoded
                }
                // Parity of flowState + 13 picks the table: for example flowState 3 gives 16,
                // even, so bytes are read; flowState 4 gives 17, odd, so shorts.
                val useBytes = if (table != null) {
                    val step = flowState + 13
                    flowCounter = step % 128
                    step % 2 == 0
                } else {
                    false
                }

                state.count = 1
                // Each character is the previous code plus the truncated (value + addend) XOR
                // xorKey; for example previous 65, truncated sum 5 and xorKey 3 give 65 + 6 = 71.
                while (state.count < length) {
                    flowCounter = (flowState + 55) % 128
                    if (useBytes) {
                        // index must stay at or above zero for every one of the length - 1 reads,
                        // or the array access throws ArrayIndexOutOfBoundsException.
                        val value = (encodedBytes!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                        state.current =
                            (state.previous.code + ((value + addend).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (encodedShorts!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                        state.current =
                            (state.previous.code + ((value + addend).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // Written on every path that reaches here, including when length is zero or negative.
            out[0] = builder.toString()
        }
    }
}
