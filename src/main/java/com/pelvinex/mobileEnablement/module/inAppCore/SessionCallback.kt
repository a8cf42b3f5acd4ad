/*
 * Turns an integrity check's callback into the result of a suspended coroutine: either callback
 * method logs a message produced by the companion's decoder and then resumes the stored
 * continuation with a success or failure value. On a pass, a second decoded string is used as the
 * key under which the current time is stored. The companion holds mutable keys, tables and
 * counters shared by every instance, and its init block fills the key table before any decoding
 * runs. The decoder looks up helper methods by reflection through a shared cache, so only the
 * first use of each helper pays for the lookup.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.integrity2.IntegrityCallback
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState2
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.storage.EncryptedStorage
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkError
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * [IntegrityCallback] that resumes the waiting coroutine with the outcome of the check:
 *  * [onCheckPassed] — resumes with [InAppResult.Success] and records the time of the check.
 *  * [onCheckFailed] — resumes with [InAppResult.Failure] carrying the network error.
 */
internal class SessionCallback(private val continuation: Continuation<in InAppResult>,
                              private val timestamps: EncryptedStorage
) : IntegrityCallback {

    /**
     * Logs the pass, resumes with [InAppResult.Success] and stores the current time under a decoded key.
     */
    override fun onCheckPassed() {
        // Shared counter step: the modulo keeps stateIndex within 0..127, e.g. prevStateIndex 1
        // gives step 52 and stateIndex 52.
        val step = prevStateIndex + 51
        stateIndex = step % 128
        val parity = step % 2
        val maxVolume = AudioTrack.getMaxVolume()
        // Each seed is a constant moved by the sign of a platform value, which is -1, 0 or 1. The
        // five values together select and unpack the message in decodeString.
        val messageIndex = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1320929106
        val complexToFloat = TypedValue.complexToFloat(0)
        val messageShift = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toShort()
        val messageLengthSeed = ExpandableListView.getPackedPositionChild(0L) - 63
        val messageCharSeed = Color.red(0) - 426125155
        // getThreadPriority returns a niceness from -20 to 19, so adding 20 gives 0..39, and
        // shifting right by 6 gives 0 for every valid priority. That makes the mask (0 - 109) as a
        // byte.
        val messageMask = (((Process.getThreadPriority(0) + 20) shr 6) - 109).toByte()
        // One-slot out array: decodeString writes its result into index 0 instead of returning it.
        val message = arrayOfNulls<Any>(1)
        decodeString(messageIndex, messageShift, messageLengthSeed, messageCharSeed, messageMask, message)
        // intern returns the canonical pooled instance of the decoded text before it is logged.
        Logger.log((message[0] as String).intern())
        // The caller is resumed before the timestamp below is written, so code after the await can
        // run before the time is stored.
        continuation.resume(InAppResult.Success)
        // The storage key is decoded the same way as the message, from its own five arguments.
        val keyIndex = 1320929178 - KeyEvent.getModifierMetaStateMask().toByte()
        val keyShift = TextUtils.indexOf("", "", 0).toShort()
        val keyLengthSeed = Drawable.resolveOpacity(0, 0) - 64
        val keyCharSeed = -426125163 + (ViewConfiguration.getTapTimeout() shr 16)
        val keyMask = (TextUtils.lastIndexOf("", '0', 0, 0) + 37).toByte()
        val key = arrayOfNulls<Any>(1)
        decodeString(keyIndex, keyShift, keyLengthSeed, keyCharSeed, keyMask, key)
        // Stores wall-clock milliseconds, so the recorded value follows changes to the device
        // clock.
        timestamps.put((key[0] as String).intern(), System.currentTimeMillis())
        // The second counter step writes prevStateIndex, which the first step of the next call
        // reads.
        val nextStep = stateIndex + 49
        prevStateIndex = nextStep % 128
        if (nextStep % 2 == 0) {
            val trap = 14 / 0
        }
    }

    /**
     * Logs the failure and resumes with an [InAppResult.Failure] carrying the network error.
     */
    override fun onCheckFailed(failure: NetworkError?) {
        // The failure path decodes and logs its own message before resuming, and it stores no
        // timestamp.
        val messageIndex = (ViewConfiguration.getScrollBarSize() shr 8) + 1320929213
        val messageShift = (ViewConfiguration.getJumpTapTimeout() shr 16).toShort()
        val minVolume = AudioTrack.getMinVolume()
        val messageLengthSeed = -64 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // elapsedRealtimeNanos is positive once the device has booted, so its sign is 1 and the
        // char seed becomes 1 - 426125169 = -426125168.
        val messageCharSeed = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) - 426125169
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val messageMask = (47 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toByte()
        val message = arrayOfNulls<Any>(1)
        decodeString(messageIndex, messageShift, messageLengthSeed, messageCharSeed, messageMask, message)
        Logger.log((message[0] as String).intern())
        // The failure value, which may be null, is wrapped unchanged in InAppResult.Failure.
        continuation.resume(InAppResult.Failure(failure))
        // Only stateIndex is updated here. prevStateIndex keeps the value the pass path last
        // wrote.
        val step = prevStateIndex + 23
        stateIndex = step % 128
        if (step % 2 != 0) {
            val trap = 68 / 0
        }
    }

    internal companion object {
        /**
         * initKeyTable sets keyBytes and keySeed, and decodeName reads keyBytes as its byte
         * source.
         */
        var keyBytes: ByteArray? = null
        var keySeed: Int = 0
        /**
         * The decoder reads shortTable only when byteTable is null. Both tables are read downward
         * from a computed start index.
         */
        private var shortTable: ShortArray? = null
        /**
         * seqA, seqB, stateIndex and prevStateIndex are stepped modulo 128 and shared by all
         * instances.
         */
        private var seqA: Int = 0
        private var seqB: Int = 1
        private var stateIndex: Int = 0
        private var prevStateIndex: Int = 1
        /**
         * keyA and keyD are stored masked. The decoder XORs each with the same 64-bit constant and
         * keeps the low 32 bits before using it. keyB is passed on as stored.
         */
        private var keyA: Int = 1379699734
        private var keyD: Int = -478628732
        private var keyB: Int = 1264233375
        /**
         * Starts as an empty array, not null, so the decoder takes its byteTable branches rather
         * than the shortTable ones.
         */
        private var byteTable: ByteArray? = byteArrayOf()

        /**
         * Runs once when the class is loaded, before any decodeString or decodeName call can read
         * keyBytes.
         */
        init {
            initKeyTable()
        }

        /**
         * Decodes an obfuscated string into `out[0]`. Its length and first character come from
         * reflectively resolved helpers; the remaining characters are read backwards from
         * [byteTable] or [shortTable].
         */
        @JvmStatic
        private fun decodeString(index: Int, shift: Short, lengthSeed: Int, firstCharSeed: Int, mask: Byte, out: Array<Any?>) {
            // state carries the read index, the loop counter and the previous and current
            // characters from step to step.
            val state = DecodeState2()
            val builder = StringBuilder()
            val lengthKey = keyA
            // The length comes from a two-int helper called with lengthSeed and keyA. The helper
            // is looked up by reflection once and cached under a fixed key that the later index
            // lookup shares.
            var length: Int = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = lengthKey
                args[0] = lengthSeed
                val cache = ReflectionCache.methods
                var method = cache[-841568476]
                if (method == null) {
                    val owner = ReflectionCache.resolveClass(KeyEvent.getDeadChar(0, 0) + 46,
                        (View.getDefaultSize(0, 0) + 57932).toChar(), 2226 - Gravity.getAbsoluteGravity(0, 0)) as Class<*>
                    val types = arrayOfNulls<Class<*>>(2)
                    types[0] = Int::class.javaPrimitiveType
                    types[1] = types[0]
                    method = owner.getMethod("", *types)
                    cache.put(-841568476, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Reflection wraps an exception thrown by the helper in InvocationTargetException.
                // Rethrowing the cause brings out the original error, and any other failure is
                // rethrown as it is.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // A length of -1 means the real length has to be read from a table instead.
            val keyed = if (length == -1) 1 else 0
            if (keyed != 0) {
                val step = seqB + 57
                seqA = step % 128
                val parity = step % 2
                // Each byte passes through a reflected single-int helper into a new array, so
                // byteTable itself is not modified.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (position in 0 until size) {
                        val raw = table[position]
                        val value: Byte = try {
                            val args = arrayOf<Any?>(raw.toInt())
                            val cache = ReflectionCache.methods
                            var method = cache[-2010715862]
                            if (method == null) {
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                val owner = ReflectionCache.resolveClass(48
                                        - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                                    (20769
                                        - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)).toChar(),
                                    1380 - View.MeasureSpec.getMode(0)) as Class<*>
                                // low is -1 and high is 0, so decodeName gets -1, 0 and 0. A third
                                // argument of 0 gives a one-byte name.
                                val low = (-1).toByte()
                                val high = (low + 1).toByte()
                                val names = arrayOfNulls<Any>(1)
                                decodeName(low.toShort(), high.toShort(), high, names)
                                method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                                cache.put(-2010715862, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        decoded[position] = value
                    }
                    table = decoded
                }
                if (table != null) {
                    val source = byteTable
                    val indexKey = keyD
                    val keyIndex: Int = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = indexKey
                        args[0] = index
                        val cache = ReflectionCache.methods
                        var method = cache[-841568476]
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val classSeed = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 45
                            val classKey = (57932 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val owner = ReflectionCache.resolveClass(classSeed, classKey,
                                2226 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)) as Class<*>
                            val types = arrayOfNulls<Class<*>>(2)
                            types[0] = Int::class.javaPrimitiveType
                            types[1] = types[0]
                            method = owner.getMethod("", *types)
                            cache.put(-841568476, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // The length is the byte at the reflected index, unmasked with the constant,
                    // plus the unmasked keyA, truncated to a byte.
                    length = ((source!![keyIndex].toLong() xor 0x4eed8ec0523c8c29L).toInt().toByte()
                            + (keyA.toLong() xor 0x4eed8ec0523c8c29L).toInt()).toByte().toInt()
                } else {
                    // Without a byte table, the length comes from shortTable at index plus the
                    // unmasked keyD, unmasked and truncated to a short.
                    length = ((shortTable!![index + (keyD.toLong() xor 0x4eed8ec0523c8c29L).toInt()].toLong()
                            xor 0x4eed8ec0523c8c29L).toInt().toShort() + (keyA.toLong() xor 0x4eed8ec0523c8c29L).toInt()).toShort().toInt()
                }
            }
            // A zero or negative length leaves the builder empty, so out[0] receives an empty
            // string.
            if (length > 0) {
                // Start of the backwards read: index + length - 2 plus the unmasked keyD. It is
                // one higher when the length was read from a table.
                val start = index + length - 2 + (keyD.toLong() xor 0x4eed8ec0523c8c29L).toInt()
                val adjust: Int
                if (keyed != 0) {
                    val step = seqA + 61
                    seqB = step % 128
                    val parity = step % 2
                    adjust = 1
                } else {
                    adjust = 0
                }
                state.index = start + adjust
                val charKey = keyB
                // The first character comes from a reflected four-argument helper. Its result is
                // cast to StringBuilder and state.current is appended to it, so the helper must
                // return a StringBuilder or the cast fails.
                val first: Any? = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = charKey
                    args[1] = firstCharSeed
                    args[0] = state
                    val cache = ReflectionCache.methods
                    var method = cache[-1310012902]
                    if (method == null) {
                        // With a valid priority the shift gives 0, so classSeed is 46.
                        val classSeed = ((Process.getThreadPriority(0) + 20) shr 6) + 46
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.resolveClass(classSeed,
                            ((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
                                + 12173).toChar(), 1801 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)) as Class<*>
                        // low is -1 and high is 1, so decodeName gets -1, 1 and 0, which again
                        // gives a one-byte name.
                        val low = (-1).toByte()
                        val high = (-low).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeName(low.toShort(), high.toShort(), (high - 1).toByte(), names)
                        val name = names[0] as String
                        val types = arrayOfNulls<Class<*>>(4)
                        types[0] = Any::class.java
                        types[1] = Int::class.javaPrimitiveType
                        types[2] = types[1]
                        types[3] = Any::class.java
                        method = owner.getMethod(name, *types)
                        cache.put(-1310012902, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                (first as StringBuilder).append(state.current)
                state.previous = state.current
                // The XOR copy only decides which table the loop reads. The loop itself reads
                // byteTable directly.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    val step = seqA + 13
                    seqB = step % 128
                    val parity = step % 2
                    for (position in 0 until size) {
                        decoded[position] = (table[position].toLong() xor 0x4eed8ec0523c8c29L).toInt().toByte()
                    }
                    val nextStep = seqB + 5
                    seqA = nextStep % 128
                    val nextParity = nextStep % 2
                    table = decoded
                }
                var position: Int
                val fromBytes: Int
                if (table != null) {
                    position = 1
                    fromBytes = 1
                } else {
                    position = 1
                    fromBytes = 0
                }
                // Positions run from 1 to length - 1, so together with the first character the
                // result has length characters. Each step adds a decoded delta to the previous
                // character code: e.g. a previous 'a' (97) plus a delta of 1 gives 'b'.
                while (true) {
                    state.count = position
                    if (state.count >= length) {
                        break
                    }
                    if (fromBytes != 0) {
                        val step = seqB + 87
                        seqA = step % 128
                        val parity = step % 2
                        // Post-decrement: the entry at the current index is read, then the index
                        // moves one lower for the next character. The entry is unmasked, shift is
                        // added with byte wrap, and the result is XORed with mask.
                        val value = (byteTable!![state.index--].toLong() xor 0x4eed8ec0523c8c29L).toInt().toByte()
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        // Same step with 16-bit entries, which wrap at the short range before the
                        // XOR.
                        val value = (shortTable!![state.index--].toLong() xor 0x4eed8ec0523c8c29L).toInt().toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    position = state.count + 1
                }
            }
            out[0] = builder.toString()
        }

        /**
         * Leaves keyBytes empty. decodeName reads it only when the requested output is longer than
         * one byte.
         */
        @JvmStatic
        private fun initKeyTable() {
            keyBytes = byteArrayOf()
            keySeed = 211
        }

        /**
         * Builds a reflective method name from [keyBytes] into `out[0]`.
         */
        @JvmStatic
        private fun decodeName(first: Short, second: Short, third: Byte, out: Array<Any?>) {
            // The output has 1 - 2*third bytes. Each byte after the first adds keyBytes[position]
            // to a running value, reading from index first + 5 upward. With third 0 the output is
            // one byte and keyBytes is never read.
            var position = first + 4
            var value = second * 4 + 114
            val doubled = third * 2
            val source = keyBytes
            val bytes = ByteArray(1 - doubled)
            val last = 0 - doubled
            var written: Int
            if (source == null) {
                value += last
                written = 0
            } else {
                written = 0
            }
            while (true) {
                position++
                bytes[written] = value.toByte()
                val next = written + 1
                // Stops after writing index last, which is the output size minus one.
                if (written == last) {
                    // each byte becomes one char in the range 0..255
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += source!![position]
                written = next
            }
        }
    }
}
