/*
 * Picks the card-info store for a context: instant apps get a plain DisplayCardConfig, and other
 * apps get a DisplayCardStore backed by secure storage whose name is rebuilt at runtime. The name
 * comes from decode. decode first maps a character table through a static method found by
 * reflection. It then rebuilds the text two characters at a time, with one CipherState2 passed to
 * further reflected helpers, and finally XORs every char. Reflected methods are cached in
 * ReflectionCache.methodCache by integer key, and their names come from decodeString, which reads
 * keyBytes, so initKeys must run first, as the companion init does.
 */
package com.pelvinex.mobileEnablement.displayCard.info

import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState2
import com.pelvinex.mobileEnablement.displayCard.environment.InstantAppCheck
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileFoundation.storage.StorageInterface
import com.pelvinex.mobileFoundation.storage.StorageProvider
import java.lang.reflect.Method

/**
 * Has no instance state; everything lives in the companion object, which is shared by all callers.
 */
class StorageFactory {
    companion object {
        /**
         * Source bytes for decodeString; the reflective lookups use it with !!, so it must be
         * non-null before decode runs.
         */
        var keyBytes: ByteArray? = null
        var keyLength = 0
        /**
         * The four counters below are each advanced by adding a constant to another counter and
         * taking the result modulo 128, so they always stay in 0..127.
         */
        private var cursorA = 0
        private var cursorB = 0
        private var offsetA = 0
        private var offsetB = 0
        /**
         * Substitution table for decode; when it is non-null, each entry is mapped through a
         * reflected method before any lookup.
         */
        private var encodedChars: CharArray? = null
        /**
         * Passed through the same reflected method as the table entries to get the column count of
         * the table grid.
         */
        private var encodedSeed: Char = '\u0000'

        /**
         * Runs once, when the companion is first used, so keyBytes is set before getStorage or
         * decode can read it.
         */
        init {
            initKeys()
            cursorA = 0
            cursorB = 1
            offsetA = 0
            offsetB = 1
            encodedChars = charArrayOf()
            encodedSeed = '\u5074'
        }

        /**
         * Returns a DisplayCardConfig for instant apps, and otherwise a DisplayCardStore wrapping
         * named secure storage from StorageProvider.
         */
        internal fun getStorage(context: Context): CardInfo {
            if (InstantAppCheck.isInstantApp(context)) {
                val fallback = DisplayCardConfig()
                // With the initial offsetB of 1 the sum is 48, which is even, so the fallback is
                // returned; an odd sum makes this branch throw NullPointerException instead.
                val counter = offsetB + 47
                offsetA = counter % 128
                if (counter % 2 != 0) {
                    throw NullPointerException()
                }
                return fallback
            }
            // Reading the field makes sure DisplayCardStore's static state is initialised.
            val storeKeys = DisplayCardStore.keyBytes
            // TextUtils.lastIndexOf on an empty string returns -1, so length is 20.
            val length = TextUtils.lastIndexOf("", '0') + 21
            // Any jump-tap timeout below 65536 ms shifts to 0, which makes the key 80.
            val key = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 80).toByte()
            val name = arrayOfNulls<Any>(1)
            // decode writes its result into name[0], which is then read as the storage name.
            decode("", length, key, name)
            val secureStorage: StorageInterface =
                StorageProvider.getSecureStorage(context, (name[0] as String).intern())
            val store = DisplayCardStore(secureStorage)
            // Only advances the counter state; the parity value does not affect the returned
            // store.
            val counter = offsetA + 97
            offsetB = counter % 128
            val parity = counter % 2
            return store
        }

        // Decodes [text] pairwise against the substitution table and stores the result in reserved[0].
        private fun decode(text: String?, len: Int, key: Byte, reserved: Array<Any?>) {
            // A null text gives a null input, and any later input!! access would then throw.
            val input = text?.toCharArray()
            val state = CipherState2()
            // After mapping, table holds the decoded copy, and the grid lookups below index into
            // that copy.
            var table = encodedChars
            if (table != null) {
                val counter = cursorB + 73
                cursorA = counter % 128
                val length: Int
                val decoded: CharArray
                if (counter % 2 != 0) {
                    length = table.size
                    decoded = CharArray(length)
                } else {
                    length = table.size
                    decoded = CharArray(length)
                }
                for (index in 0 until length) {
                    val step = cursorB + 53
                    cursorA = step % 128
                    val parity = step % 2
                    val raw = table[index]
                    // Each char code is passed to a static method that takes one Int, and the
                    // result is cast back to Char.
                    val mapped: Char = try {
                        val args = arrayOf<Any?>(raw.code)
                        val cache = ReflectionCache.methodCache
                        // The Method is resolved only on a cache miss and then stored; the seed
                        // lookup below uses the same key, so both share one Method.
                        var method = cache[-1023054478]
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 46,
                                (12174 - KeyEvent.getDeadChar(0, 0)).toChar(),
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 1800
                            ) as Class<*>
                            val zero: Byte = 0
                            val size = keyBytes!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            // The method name is built by decodeString, with base set to the size
                            // of keyBytes.
                            decodeString(zero.toShort(), zero, size.toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.java)
                            cache[-1023054478] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target, so rethrowing the
                        // cause lets callers see the helper's own exception.
                        throw e.cause ?: e
                    }
                    decoded[index] = mapped
                }
                table = decoded
            }
            val seed = encodedSeed
            // Acts as the grid width: table positions are computed as row * columns + column.
            val columns: Char = try {
                val args = arrayOf<Any?>(seed.code)
                val cache = ReflectionCache.methodCache
                var method = cache[-1023054478]
                if (method == null) {
                    val owner = ReflectionCache.resolveClass(
                        46 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                        (12174 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                        1799 - TextUtils.lastIndexOf("", '0')
                    ) as Class<*>
                    val zero: Byte = 0
                    val size = keyBytes!!.size.toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeString(zero.toShort(), zero, size.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.java)
                    cache[-1023054478] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val output = CharArray(len)
            val evenLength: Int
            // For an odd length the last char is decoded alone by subtracting key. For example,
            // len 5 gives evenLength 4, and output[4] = input[4] - key.
            if (len % 2 != 0) {
                evenLength = len - 1
                output[evenLength] = (input!![evenLength].code - key).toChar()
            } else {
                evenLength = len
            }
            // Pairs are processed only when at least two chars are left to pair; state.currIndex
            // walks the input two at a time.
            if (evenLength > 1) {
                state.currIndex = 0
                while (true) {
                    var pos = state.currIndex
                    if (pos >= evenLength) {
                        break
                    }
                    val first = input!![pos]
                    state.currChar = first
                    val second = input[pos + 1]
                    state.prevChar = second
                    // A pair of identical chars skips the table, and each char is decoded by
                    // subtracting key.
                    if (first == second) {
                        output[pos] = (first.code - key).toChar()
                        pos++
                        output[pos] = (second.code - key).toChar()
                    } else {
                        val cache = ReflectionCache.methodCache
                        // The helper reads and updates the shared state. Its Int result is
                        // compared with state.pairIndex to choose how the pair maps through the
                        // table.
                        val pairResult: Int = try {
                            val args = arrayOf<Any?>(
                                state, state, columns.code, state, state, columns.code,
                                state, state, columns.code, state, state, columns.code,
                                state
                            )
                            var method = cache[1403117218]
                            if (method == null) {
                                val owner = ReflectionCache.resolveClass(
                                    KeyEvent.getModifierMetaStateMask().toByte() + 47,
                                    (46912 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                    1091 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeString(zero.toShort(), zero, zero.toShort(), name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Any::class.java,
                                    Any::class.java,
                                    Int::class.java,
                                    Any::class.java,
                                    Any::class.java,
                                    Int::class.java,
                                    Any::class.java,
                                    Any::class.java,
                                    Int::class.java,
                                    Any::class.java,
                                    Any::class.java,
                                    Int::class.java,
                                    Any::class.java
                                )
                                cache[1403117218] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val pairIndex = state.pairIndex
                        // On a match, the first char comes from a second helper's index and the
                        // second char from rowSize * columns + pairIndex.
                        if (pairResult == pairIndex) {
                            val tableIndex: Int = try {
                                val args = arrayOf<Any?>(
                                    state, state, columns.code, columns.code, state, state,
                                    columns.code, columns.code, state, columns.code, state
                                )
                                var method = cache[1557327310]
                                if (method == null) {
                                    val owner = ReflectionCache.resolveClass(
                                        54 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                        (TextUtils.indexOf("", "", 0) + 6094).toChar(),
                                        335 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val first = keyBytes!![0]
                                    val name = arrayOfNulls<Any>(1)
                                    decodeString(zero.toShort(), zero, first.toShort(), name)
                                    method = owner.getMethod(
                                        name[0] as String,
                                        Any::class.java,
                                        Any::class.java,
                                        Int::class.java,
                                        Int::class.java,
                                        Any::class.java,
                                        Any::class.java,
                                        Int::class.java,
                                        Int::class.java,
                                        Any::class.java,
                                        Int::class.java,
                                        Any::class.java
                                    )
                                    cache[1557327310] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Reads state.pairIndex after the helper call, so it uses any update
                            // the helper made.
                            val secondIndex = state.rowSize * columns.code + state.pairIndex
                            val target = state.currIndex
                            output[target] = table!![tableIndex]
                            output[target + 1] = table[secondIndex]
                        } else {
                            val prev = state.prevIndex
                            val row = state.rowSize
                            // When both chars sit in the same row, gapIndex and pairIndex each
                            // move one column left, wrapping around. For example, with 5 columns a
                            // gapIndex of 0 becomes (0 + 5 - 1) % 5 = 4.
                            if (prev == row) {
                                state.gapIndex = (state.gapIndex + columns.code - 1) % columns.code
                                val gap = state.gapIndex
                                state.pairIndex = (pairIndex + columns.code - 1) % columns.code
                                val pair = state.pairIndex
                                val target = state.currIndex
                                output[target] = table!![prev * columns.code + gap]
                                output[target + 1] = table[row * columns.code + pair]
                                val step = cursorB + 73
                                cursorA = step % 128
                                val parity = step % 2
                            } else {
                                // For different rows, each char keeps its own row but takes the
                                // other's column: prev with pairIndex, and row with gapIndex.
                                val secondIndex = row * columns.code + state.gapIndex
                                val target = state.currIndex
                                output[target] = table!![prev * columns.code + pairIndex]
                                output[target + 1] = table[secondIndex]
                                val step = cursorB + 109
                                cursorA = step % 128
                                val parity = step % 2
                            }
                        }
                    }
                    // Moves to the next pair; the loop ends once currIndex reaches evenLength.
                    state.currIndex += 2
                }
            }
            // The XOR runs over every position, including an odd trailing char decoded before the
            // pair loop.
            for (index in 0 until len) {
                output[index] = (output[index].code xor 0x359a).toChar()
            }
            // The result is passed back through the one-element array rather than as a return
            // value.
            reserved[0] = String(output)
        }

        /**
         * Builds a byte array of length 1 - count * 4, starting from base + 107 and adding
         * successive keyBytes entries until index reaches last. Every call here passes a count of
         * 0, so the loop stops after writing one byte.
         */
        private fun decodeString(offset: Short, count: Byte, base: Short, result: Array<Any?>) {
            var value = base + 107
            val source = keyBytes
            // A nonzero offset moves the read start into keyBytes four bytes per step.
            var sourceIndex = 3 - offset * 4
            val scaled = count * 4
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            var index: Int
            // With no source bytes, the start value is replaced by sourceIndex + last.
            if (source == null) {
                index = 0
                value = sourceIndex + last
            } else {
                index = 0
            }
            while (true) {
                // Each value is truncated to a byte when stored, so running sums wrap.
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte maps to the char of the same unsigned value.
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                sourceIndex++
                index++
                value += source!![sourceIndex]
            }
        }

        /**
         * Called from the companion init; calling it again replaces keyBytes, and cached Methods
         * whose names were already built stay in use.
         */
        internal fun initKeys() {
            keyBytes = byteArrayOf()
            keyLength = 89
        }
    }
}
