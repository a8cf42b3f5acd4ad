/*
 * Reacts to a payment service's lifecycle callbacks for one card session. Each callback builds a
 * log line with buildText, writes it through Logger, and then updates DeviceSessionManager by
 * marking the session inactive, scheduling a delayed start from the card's timestamp, clearing the
 * session listener, or launching SessionStartAction on an IO coroutine. buildText maps its input
 * one character at a time through static methods found by reflection and cached in
 * ReflectionCache.methodCache, and fillText builds their names from nameBytes. All counters and
 * decoding state live in the companion object, so every instance shares them and updates them
 * without locking.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.session

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.cache.CardListener
import com.pelvinex.mobileEnablement.displayCard.cache.PaymentService
import com.pelvinex.mobileEnablement.displayCard.cache.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.info.CardInfo
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileFoundation.dataProvider.Logger

import java.lang.reflect.Method

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Keeps the card info whose status and timestamp feed the callbacks, plus an optional callback
 * that only onStart invokes.
 */
internal class SessionEventHandler(private var sessionContext: CardInfo,
                          private var completionCallback: SessionCallback?) : CardListener {

    /**
     * The status is logged and both DeviceSessionManager calls are made before the completion
     * callback runs, so the callback comes last.
     */
    override fun onStart(service: PaymentService) {
        val first = oddCounter + 89
        evenCounter = first % 128
        Logger.log(sessionContext.getStatus().toString())
        DeviceSessionManager.startDelayed(sessionContext.getTimestamp())
        DeviceSessionManager.setActive(false)
        // Copying the nullable property into a local lets the null check smart-cast it, since a
        // var property could change between check and call.
        val callback = completionCallback
        if (callback != null) {
            callback.onComplete()
            return
        }
        val second = oddCounter + 41
        evenCounter = second % 128
        if (second % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun onStopWithResult(service: PaymentService, decoder: StringDecoder) {
        val first = oddCounter + 105
        evenCounter = first % 128
        // Each buildText argument is a platform call combined with a constant; Color.red(0) is 0,
        // so length here is 39.
        val length = Color.red(0) + 39
        val charOffset = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 299
        val rotation = KeyEvent.getDeadChar(0, 0) + 35
        val out = arrayOfNulls<Any>(1)
        buildText("", length, charOffset, false, rotation, out)
        // The cast relies on buildText always storing a String in out[0]; intern hands back the
        // pooled instance of that text.
        Logger.log((out[0] as String).intern())
        DeviceSessionManager.setActive(false)
        val second = evenCounter + 37
        oddCounter = second % 128
        if (second % 2 == 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val unreachable = 38 / 0
        }
    }

    /**
     * The only callback that hands work off: after logging it launches SessionStartAction on a
     * coroutine and returns without waiting, so the action may still be running after onStop has
     * returned.
     */
    override fun onStop(service: PaymentService) {
        val length = View.MeasureSpec.makeMeasureSpec(0, 0) + 29
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        // The packed position is reduced to its sign, -1, 0 or 1, so charOffset lands on 299, 300
        // or 301.
        val charOffset = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 300
        val rotation = 6 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        val out = arrayOfNulls<Any>(1)
        buildText("", length, charOffset, true, rotation, out)
        Logger.log((out[0] as String).intern())
        CoroutineScope(Dispatchers.IO).launch {
            SessionStartAction(sessionContext, service).runSuspend(this)
        }
        val last = evenCounter + 75
        oddCounter = last % 128
    }

    override fun onReleaseWithResult(service: PaymentService, decoder: StringDecoder) {
        val first = evenCounter + 91
        oddCounter = first % 128
        val length = 37 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val charOffset = 298 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
        val threadTime = SystemClock.currentThreadTimeMillis()
        // Thread time is compared with -1 rather than 0: below -1 gives rotation 39, exactly -1
        // gives 38, anything larger gives 37.
        val rotation = 38 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
        val out = arrayOfNulls<Any>(1)
        buildText("", length, charOffset, false, rotation, out)
        Logger.log((out[0] as String).intern())
        DeviceSessionManager.setActive(false)
        val second = oddCounter + 51
        evenCounter = second % 128
        if (second % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Logs a built line and schedules a delayed start from the card's timestamp; unlike
     * onStopWithResult and onReleaseWithResult it leaves the active flag alone.
     */
    override fun onRelease(service: PaymentService) {
        val first = evenCounter + 89
        oddCounter = first % 128
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // Comparing the fraction with zero gives 1, 0 or -1, so length is 37, 38 or 39.
        val length = 38 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        // For thread priorities in the usual -20..19 range, adding 20 and shifting right by 6
        // yields 0, leaving charOffset at 299.
        val charOffset = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 299
        val rotation = AndroidCharacter.getMirror('0').code - 11
        val out = arrayOfNulls<Any>(1)
        buildText("", length, charOffset, false, rotation, out)
        Logger.log((out[0] as String).intern())
        DeviceSessionManager.startDelayed(sessionContext.getTimestamp())
        val second = evenCounter + 89
        oddCounter = second % 128
        if (second % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Logs a line built with reversal on, then clears the listener on DeviceSessionManager's
     * session by passing null.
     */
    override fun onPrepare(service: PaymentService, decoder: StringDecoder) {
        val first = evenCounter + 67
        oddCounter = first % 128
        val length = 35 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        val charOffset = 298 - View.MeasureSpec.getSize(0)
        val rotation = 8 - KeyEvent.getModifierMetaStateMask().toByte()
        val out = arrayOfNulls<Any>(1)
        buildText("", length, charOffset, true, rotation, out)
        Logger.log((out[0] as String).intern())
        DeviceSessionManager.session.setListener(null)
    }

    companion object {

        /**
         * Source bytes that fillText adds up to form method names; initEncoded sets it when the
         * companion loads.
         */
        @JvmField
        var nameBytes: ByteArray? = null

        @JvmField
        var nameSeed: Int = 0

        // Counter pairs whose parity never changes, so the branches testing them are never taken.
        private var decodeEvenCounter = 0
        private var decodeOddCounter = 0
        private var evenCounter = 0
        private var oddCounter = 0

        /**
         * Passed unchanged as the second argument of the per-character method that buildText
         * invokes.
         */
        private var decodeKey = 0

        init {
            initEncoded()
            decodeEvenCounter = 0
            decodeOddCounter = 1
            evenCounter = 0
            oddCounter = 1
            decodeKey = -377411522
        }

        // used to decode strings
        @JvmStatic
        private fun initEncoded() {
            nameBytes = byteArrayOf()
            nameSeed = 215
        }

        /**
         * Works in up to three passes over length positions: it maps each character, rotates the
         * result left by rotation when that is positive, and reverses it when reverse is set. The
         * text is written to out[0] instead of being returned.
         */
        @JvmStatic
        private fun buildText(encoded: String?, length: Int, charOffset: Int, reverse: Boolean, rotation: Int, out: Array<Any?>) {
            val start = decodeEvenCounter + 111
            decodeOddCounter = start % 128
            val chars = encoded?.toCharArray()
            val cursor = CharCursor()
            var result = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val position = cursor.index
                cursor.value = chars!![position]
                // Each character is first shifted by charOffset, then replaced by whatever the
                // reflected method returns for that code and decodeKey.
                result[position] = (charOffset + cursor.value.code).toChar()
                val shifted = result[position]
                val key = decodeKey
                // Lookups are kept in ReflectionCache.methodCache under fixed int keys, so class
                // loading and getMethod happen only on the first call for each key.
                val cache = ReflectionCache.methodCache
                val decoded = try {
                    val args = arrayOf<Any?>(shifted.code, key)
                    var method = cache[-2080689191]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(MotionEvent.axisFromString("") + 49,
                                (TextUtils.indexOf("", '0', 0, 0) + 51597).toChar(),
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 2131) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        // With halfLast 0, fillText writes a single byte and returns, so the
                        // method name is one character and nameBytes is not read.
                        fillText(first.toInt(), second.toInt(), (second - 1).toShort(), nameOut)
                        val name = nameOut[0] as String
                        method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-2080689191] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (t: Throwable) {
                    // Rethrows the cause when there is one, which for a failed Method.invoke is
                    // the exception the target threw; otherwise rethrows t itself.
                    throw t.cause ?: t
                }
                result[position] = decoded
                // advances the cursor
                try {
                    // The loop never changes cursor.index itself, so it ends only because this
                    // reflected call moves the cursor on.
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = cache[1654512762]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 46,
                                (13274 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                                (ViewConfiguration.getTapTimeout() shr 16) + 710) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val nameOut = arrayOfNulls<Any>(1)
                        fillText(first.toInt(), second.toInt(), second.toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[1654512762] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Left rotation through a copy: with length 5 and rotation 2, abcde becomes cdeab, the
            // first two characters moving to the tail. rotation must not exceed length.
            if (rotation > 0) {
                cursor.offset = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val tail = cursor.offset
                System.arraycopy(copy, 0, result, length - tail, tail)
                val head = cursor.offset
                System.arraycopy(copy, head, result, 0, length - head)
            }
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                val step = decodeEvenCounter + 121
                decodeOddCounter = step % 128
                // Both branches call the cursor-advancing method, so, as in the first loop, the
                // index moves only through reflection.
                while (cursor.index < length) {
                    val position = cursor.index
                    val branch = decodeOddCounter + 53
                    decodeEvenCounter = branch % 128
                    if (branch % 2 != 0) {
                        reversed[position] = result[length shr position]
                        try {
                            val args = arrayOf<Any?>(cursor, cursor)
                            val cache = ReflectionCache.methodCache
                            // The three lookup sites for this key compute loadClass's arguments
                            // from different platform calls; whichever runs first fills the cache
                            // entry and the rest reuse it.
                            var method = cache[1654512762]
                            if (method == null) {
                                val classLength = Color.blue(0) + 46
                                val maxVolume = AudioTrack.getMaxVolume()
                                val owner = ReflectionCache.loadClass(classLength,
                                        (13275 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                                        709 - ExpandableListView.getPackedPositionChild(0L)) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val nameOut = arrayOfNulls<Any>(1)
                                fillText(first.toInt(), second.toInt(), second.toShort(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                cache[1654512762] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        continue
                    }
                    // Mirror indexing: for length 4, position 0 takes result[3] and position 3
                    // takes result[0].
                    reversed[position] = result[length - position - 1]
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = ReflectionCache.methodCache
                        var method = cache[1654512762]
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.loadClass(45
                                    - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                                    (View.MeasureSpec.getMode(0) + 13274).toChar(),
                                    ExpandableListView.getPackedPositionGroup(0L) + 710) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val nameOut = arrayOfNulls<Any>(1)
                            fillText(first.toInt(), second.toInt(), second.toShort(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[1654512762] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                result = reversed
            }
            out[0] = String(result)
        }

        /**
         * Builds a Latin-1 string of halfLast*2 + 1 bytes. The first byte is seed*3 + 102, and
         * each later byte adds the next nameBytes entry, starting at index 4 - step*2, to the
         * running total. When nameBytes is null, the starting value is halfLast*2 + 3 - step*2
         * instead.
         */
        @JvmStatic
        private fun fillText(halfLast: Int, seed: Int, step: Short, out: Array<Any?>) {
            val last = halfLast * 2
            var position = 3 - step * 2
            val source = nameBytes
            var current = seed * 3 + 102
            val bytes = ByteArray(last + 1)
            var index: Int
            if (source == null) {
                current = last + position
                index = 0
            } else {
                index = 0
            }
            while (true) {
                // toByte keeps only the low 8 bits, so each stored byte is the running total
                // wrapped modulo 256.
                bytes[index] = current.toByte()
                position++
                if (index == last) {
                    // ISO-8859-1 maps every byte to exactly one char, so the string's length
                    // equals the byte count.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                current += source!![position]
            }
        }
    }
}
