/*
 * Watches the app's lifecycle and, on each switch between foreground and background, logs a
 * message, sets the active state of InAppInitializer and reports the new state to
 * MepAnalyticsGateway. The log texts and TAG are built by decodeString from tables and seeds in
 * the companion object. The companion init block fills those tables through initKeyTable and
 * initSeeds before it computes TAG, because decodeString reads them. Several steps inside
 * decodeString call methods that are looked up by reflection and cached in
 * ReflectionCache.methodCache under fixed integer keys. counterA and counterB are step counters
 * shared by the lifecycle callbacks and the init block, and each update keeps them in 0..127.
 */
package com.pelvinex.mobileEnablement.inAppCore

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState2
import com.pelvinex.mobileEnablement.displayCard.reflection.ReflectionCache
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsGateway
import com.pelvinex.mobileEnablement.module.inAppCore.InAppInitializer
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method

class VisaInAppCoreApplicationObserver : LifecycleObserver {

    /**
     * On ON_STOP the message is logged first, then the initializer is marked inactive, and only
     * after that is analytics told the app left the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onBackground() {
        // Advances the shared counters; the modulo keeps counterB in 0..127, e.g. counterA 30
        // gives 137 % 128 = 9.
        val step = counterA + 107
        counterB = step % 128
        val parity = step % 2
        val elapsedCpuTime = Process.getElapsedCpuTime()
        // The decoded text is interned, so repeated stops hand Logger the same String instance.
        Logger.log(
            decodeString(
                Color.blue(0) + 758325128,
                (36 - TextUtils.indexOf("", "", 0, 0)).toShort(),
                -6 - ImageFormat.getBitsPerPixel(0),
                View.resolveSize(0, 0) + 394922914,
                (elapsedCpuTime.compareTo(0L) - 1).toByte()
            ).intern()
        )
        // The inactive flag is set before the analytics call, so the two always change in this
        // order.
        InAppInitializer.markInactive()
        MepAnalyticsGateway.onForeground(false)
        // Feeds counterB back into counterA in the same 0..127 range.
        val nextStep = counterB + 83
        counterA = nextStep % 128
        val nextParity = nextStep % 2
    }

    /**
     * On ON_START this mirrors onBackground: it logs, marks the initializer active, then reports
     * the foreground state to analytics.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForeground() {
        val step = counterB + 35
        counterA = step % 128
        val parity = step % 2
        // Only the sign of this float reaches decodeString, mapped to -1, 0 or 1 and added to the
        // offset.
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        Logger.log(
            decodeString(
                (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 758325151,
                (TextUtils.indexOf("", "", 0) + 112).toShort(),
                -5 - (ViewConfiguration.getEdgeSlop() shr 16),
                394922914 - TextUtils.indexOf("", "", 0, 0),
                (ViewConfiguration.getPressedStateDuration() shr 16).toByte()
            ).intern()
        )
        // Marks the initializer active before analytics hears onForeground(true), matching the
        // order used when stopping.
        InAppInitializer.markActive()
        MepAnalyticsGateway.onForeground(true)
        // counterB is taken from counterA plus 101, again reduced modulo 128.
        val nextStep = counterA + 101
        counterB = nextStep % 128
        if (nextStep % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Holds the decoding tables and seeds, the decode counters and the lifecycle counters, all
     * shared by every instance of the observer.
     */
    companion object {
        /**
         * Read by decodeMethodName when it builds reflective method names; initKeyTable sets it to
         * an empty array.
         */
        @JvmField
        var keyTable: ByteArray? = null

        @JvmField
        var keySeed: Int = 0

        /**
         * When non-null, this is the byte source for lengths and characters in decodeString;
         * initSeeds sets it to an empty array.
         */
        private var encodedBytes: ByteArray? = null

        /**
         * Passed as the key argument to the reflective helper that yields the first character.
         */
        private var xorKey: Int = 0

        /**
         * Combined with the length argument in the first length lookup and added to lengths read
         * from the tables.
         */
        private var offsetSeed: Int = 0

        /**
         * Read only when encodedBytes is null, as the other source of lengths and character
         * deltas.
         */
        private var shortTable: ShortArray? = null

        /**
         * Combined with offset to pick table indexes and the starting read position.
         */
        private var indexSeed: Int = 0

        /**
         * Step counters updated all through decodeString, each kept in 0..127 by the modulo.
         */
        private var decodeCounterA: Int = 0

        private var decodeCounterB: Int = 0

        /**
         * Step counters used only by the lifecycle callbacks and the init block.
         */
        private var counterA: Int = 0

        private var counterB: Int = 0

        private val TAG: String

        /**
         * Order matters: the key table and seeds must exist before decodeString runs, so TAG is
         * computed after both init calls.
         */
        init {
            initKeyTable()
            // The decode counters start at 0 and 1, as the lifecycle counters do below.
            decodeCounterA = 0
            decodeCounterB = 1
            counterA = 0
            counterB = 1
            initSeeds()
            TAG = decodeString(
                758325174 - View.MeasureSpec.getMode(0),
                (40 - (ViewConfiguration.getTouchSlop() shr 8)).toShort(),
                3 - ((Process.getThreadPriority(0) + 20) shr 6),
                View.getDefaultSize(0, 0) + 394922935,
                (ViewConfiguration.getKeyRepeatDelay() shr 16).toByte()
            ).intern()
            val step = counterA + 69
            counterB = step % 128
            val parity = step % 2
        }

        // Rebuilds an obfuscated string from the seed tables, partly through reflectively resolved helpers.
        private fun decodeString(
            offset: Int,
            shift: Short,
            lengthSeed: Int,
            charSeed: Int,
            mask: Byte
        ): String {
            // state carries the read index, the character count and the current and previous
            // characters between the reflective helper and the loop.
            val state = DecodeState2()
            val builder = StringBuilder()
            val seed = offsetSeed
            // Gets a candidate length from a reflective (int, int) helper; the Method is resolved
            // once, cached under -841568476 and shared with the two index lookups further down.
            var length: Int = try {
                val cache = ReflectionCache.methodCache
                var method = cache[-841568476]
                if (method == null) {
                    val classSeed = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 46
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val elapsedRealtime1 = SystemClock.elapsedRealtime()
                    val holder = ReflectionCache.resolveClass(
                        classSeed,
                        (57933 - elapsedRealtime.compareTo(0L)).toChar(),
                        elapsedRealtime1.compareTo(0L) + 2225
                    ) as Class<*>
                    // The helper is found on the resolved class by its two int parameters.
                    method = holder.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-841568476] = method
                }
                (method as Method).invoke(null, lengthSeed, seed) as Int
            } catch (e: Throwable) {
                // Rethrows the cause so that an InvocationTargetException surfaces as the helper's
                // own exception, or the throwable itself when it has no cause.
                throw e.cause ?: e
            }

            val fromTable: Boolean
            // A result of -1 sends the length lookup to the tables; any other value is used as the
            // length directly.
            if (length == -1) {
                val step = decodeCounterB + 27
                decodeCounterA = step % 128
                val parity = step % 2
                fromTable = true
            } else {
                fromTable = false
            }

            if (fromTable) {
                val step = decodeCounterA + 117
                var counter = step % 128
                decodeCounterB = counter
                val parity = step % 2
                // When encodedBytes exists, each byte goes through a single-int reflective helper
                // into a fresh array; encodedBytes itself is not modified.
                var bytes = encodedBytes
                if (bytes != null) {
                    counter += 77
                    decodeCounterA = counter % 128
                    val counterParity = counter % 2
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val loopStep = decodeCounterB + 9
                        decodeCounterA = loopStep % 128
                        val loopParity = loopStep % 2
                        val value = bytes[index]
                        val decodedByte = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[-2010715862]
                            if (method == null) {
                                val classSeed = Color.blue(0) + 47
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                val holder = ReflectionCache.resolveClass(
                                    classSeed,
                                    (20769 - packedPositionForChild.compareTo(0L)).toChar(),
                                    ImageFormat.getBitsPerPixel(0) + 1381
                                ) as Class<*>
                                // decodeMethodName(0, -1, 1) yields a one-byte name, because size
                                // = 0 * 3 + 1.
                                val zero: Byte = 0
                                val minusOne = (zero - 1).toByte()
                                method = holder.getMethod(
                                    decodeMethodName(zero.toShort(), minusOne, (-minusOne).toByte()),
                                    Int::class.javaPrimitiveType
                                )
                                cache[-2010715862] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = decodedByte
                    }
                    bytes = decoded
                }
                // The length is read from one encodedBytes entry at an index that the cached
                // reflective helper computes from offset and indexSeed; the parity of branchStep
                // chooses how that entry is combined with offsetSeed.
                if (bytes != null) {
                    val branchStep = decodeCounterB + 113
                    decodeCounterA = branchStep % 128
                    val value: Int
                    if (branchStep % 2 != 0) {
                        val table = encodedBytes
                        val seedIndex = indexSeed
                        val tableIndex = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[-841568476]
                            if (method == null) {
                                val classSeed = KeyEvent.normalizeMetaState(0) + 46
                                val classChar = (57931 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                                val elapsedCpuTime = Process.getElapsedCpuTime()
                                val holder = ReflectionCache.resolveClass(
                                    classSeed,
                                    classChar,
                                    2227 - elapsedCpuTime.compareTo(0L)
                                ) as Class<*>
                                method = holder.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-841568476] = method
                            }
                            (method as Method).invoke(null, offset, seedIndex) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        value = (table!![tableIndex] + 5687358861103369257L).toInt().toByte().toInt() shr
                            (offsetSeed - 5687358861103369257L).toInt()
                    } else {
                        val table = encodedBytes
                        val seedIndex = indexSeed
                        val tableIndex = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[-841568476]
                            if (method == null) {
                                val classSeed = 46 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                                val classChar = (57932 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val holder = ReflectionCache.resolveClass(
                                    classSeed,
                                    classChar,
                                    packedPositionForGroup.compareTo(0L) + 2226
                                ) as Class<*>
                                method = holder.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-841568476] = method
                            }
                            (method as Method).invoke(null, offset, seedIndex) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        value = (table!![tableIndex].toLong() xor 0x4eed8ec0523c8c29L).toInt().toByte() +
                            (offsetSeed.toLong() xor 0x4eed8ec0523c8c29L).toInt()
                    }
                    // Truncating to a byte limits lengths from this path to -128..127.
                    length = value.toByte().toInt()
                } else {
                    // Without encodedBytes, the length comes from shortTable at offset plus a
                    // derived index, adjusted by offsetSeed and truncated to a Short.
                    length = ((shortTable!![offset + (indexSeed.toLong() xor 0x4eed8ec0523c8c29L).toInt()].toLong()
                        xor 0x4eed8ec0523c8c29L).toInt().toShort() +
                        (offsetSeed.toLong() xor 0x4eed8ec0523c8c29L).toInt()).toShort().toInt()
                }
            }

            // A zero or negative length skips all of this and returns an empty string.
            if (length > 0) {
                val step = decodeCounterB + 19
                decodeCounterA = step % 128
                val start: Int
                val extra: Int
                // The parity picks one of two formulas for the starting index; extra adds 1 only
                // on the table path.
                if (step % 2 != 0) {
                    start = ((offset shl length) - 5) ushr (indexSeed * 5687358861103369257L).toInt()
                    extra = if (fromTable) 1 else 0
                } else {
                    start = offset + length - 2 + (indexSeed.toLong() xor 0x4eed8ec0523c8c29L).toInt()
                    extra = if (fromTable) 1 else 0
                }
                state.index = start + extra
                val key = xorKey
                // This helper must fill in state.currentChar and return a StringBuilder, since its
                // result is cast and given the first character.
                val appended = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1310012902]
                    if (method == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val holder = ReflectionCache.resolveClass(
                            currentThreadTimeMillis.compareTo(-1L) + 45,
                            (12173 - packedPositionForChild.compareTo(0L)).toChar(),
                            1800 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val name = decodeMethodName(zero.toShort(), minusOne, (minusOne + 1).toByte())
                        method = holder.getMethod(
                            name,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[-1310012902] = method
                    }
                    (method as Method).invoke(null, state, charSeed, key, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.currentChar)
                // previousChar starts the chain, because each later character is computed from the
                // one before it.
                state.previousChar = state.currentChar
                // Only whether this transformed copy is null matters below; the loop reads
                // encodedBytes directly.
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        decoded[index] = (bytes[index].toLong() xor 0x4eed8ec0523c8c29L).toInt().toByte()
                    }
                    bytes = decoded
                }
                val useBytes: Boolean
                if (bytes != null) {
                    useBytes = true
                } else {
                    val elseStep = decodeCounterB + 31
                    decodeCounterA = elseStep % 128
                    val elseParity = elseStep % 2
                    useBytes = false
                }
                // count starts at 1 because one character has already been appended, so the loop
                // adds length - 1 more; for length 5 that is 1 + 4.
                state.count = 1
                val loopStep = decodeCounterB + 73
                decodeCounterA = loopStep % 128
                val loopParity = loopStep % 2
                while (state.count < length) {
                    if (useBytes) {
                        val charStep = decodeCounterA + 55
                        decodeCounterB = charStep % 128
                        val code: Int
                        if (charStep % 2 == 0) {
                            val table = encodedBytes
                            val index = state.index
                            state.index = index / 0
                            val decodedByte = (table!![index].toLong() xor 0x4eed8ec0523c8c29L).toInt().toByte()
                            code = state.previousChar.code -
                                ((decodedByte.toInt() shl shift.toInt()).toByte().toInt() xor mask.toInt())
                        } else {
                            // Reads backwards from state.index: the new character code is the
                            // previous code plus the shifted table value XORed with mask.
                            val decodedByte =
                                (encodedBytes!![state.index--].toLong() xor 0x4eed8ec0523c8c29L).toInt().toByte()
                            code = state.previousChar.code +
                                ((decodedByte + shift).toByte().toInt() xor mask.toInt())
                        }
                        state.currentChar = code.toChar()
                    } else {
                        // Works the same way from shortTable when encodedBytes is absent, with the
                        // read index also moving backwards.
                        val decodedShort =
                            (shortTable!![state.index--].toLong() xor 0x4eed8ec0523c8c29L).toInt().toShort()
                        state.currentChar = (state.previousChar.code +
                            ((decodedShort + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.currentChar)
                    state.previousChar = state.currentChar
                    state.count++
                }
            }
            return builder.toString()
        }

        /**
         * Called from the init block before TAG is decoded; it sets the three seeds and an empty
         * encodedBytes.
         */
        internal fun initSeeds() {
            offsetSeed = 1379699764
            indexSeed = -2131727279
            xorKey = -1169590090
            encodedBytes = byteArrayOf()
        }

        // Builds a reflective method name from the key table.
        private fun decodeMethodName(seed: Short, start: Byte, base: Byte): String {
            // Produces seed * 3 + 1 bytes. The first byte is 118 - base * 4, or size + position
            // when keyTable is null, and each later byte adds the keyTable entry at the next
            // position. With seed 0 the method returns after one byte and never reads the table.
            // The bytes become a string through ISO_8859_1.
            val table = keyTable
            val size = seed * 3 + 1
            var position = start + 4
            var value = 118 - base * 4
            val out = ByteArray(size)
            var index: Int
            if (table == null) {
                value = size + position
                index = 0
            } else {
                index = 0
            }
            while (true) {
                position++
                out[index] = value.toByte()
                if (++index == size) {
                    return String(out, Charsets.ISO_8859_1)
                }
                value += table!![position]
            }
        }

        /**
         * Runs first in the init block, so keyTable is set before any reflective name is built.
         */
        internal fun initKeyTable() {
            keyTable = byteArrayOf()
            keySeed = 139
        }
    }
}
