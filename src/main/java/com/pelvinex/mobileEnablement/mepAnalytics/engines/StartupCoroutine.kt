/*
 * Exposes a suspending startEngine that returns MepAnalyticsEngine.checkSession(), alongside two
 * private decoders that rebuild strings from the shared tables decodeTable and encodedChars.
 * decodeString sends characters through helper methods found by reflection. decodeBytes produces
 * the names of those helpers, and each Method is stored in ReflectionCache.methodCache under a
 * fixed integer key, so it is reused once cached. cursorA and cursorB are object-wide counters
 * that the decoders advance modulo 128, and their parity picks between branches. decodeString
 * applies its steps in a fixed order: table pass, slice, masked pass, rotation, reversal and
 * shift.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.engines

import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.cipher.IndexHolder
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

internal object StartupCoroutine {
    /**
     * Step table for decodeBytes. Each byte after the first output byte is subtracted from the
     * running value. When it is null, the start value comes from the index arithmetic instead of
     * base.
     */
    var decodeTable: ByteArray? = byteArrayOf()
    val decodeSeed = 180
    /**
     * cursorA and cursorB stay within 0..127 because every update takes % 128. In decodeString,
     * the parity of cursorB + 39 or cursorA + 59 selects which branch converts a character.
     */
    private var cursorA = 0
    private var cursorB = 1
    /**
     * Source characters for decodeString. When it is non-null, every character is first converted
     * through a reflected one-int method, and the converted copy is the one that gets sliced.
     */
    private var encodedChars: CharArray? = charArrayOf()

    /**
     * Suspends for as long as checkSession does and returns its Boolean unchanged.
     */
    suspend fun startEngine(): Boolean = MepAnalyticsEngine.checkSession()

    // Builds a short name from the byte table; used for the reflective method lookups.
    private fun decodeBytes(base: Short, offsetSeed: Byte, lengthSeed: Byte, out: Array<Any?>) {
        // Every call in this file passes 0 for both seeds. That makes tableIndex 4 and lastIndex
        // 0, so the loop stores a single byte, 106 - base, and returns without reading the table.
        var tableIndex = 4 - offsetSeed * 2
        val table = decodeTable
        val lastIndex = lengthSeed * 2
        var value = 106 - base
        val result = ByteArray(lastIndex + 1)
        var position: Int
        // A null table replaces the start value with tableIndex - lastIndex. Later steps would
        // still dereference the table.
        if (table == null) {
            value = tableIndex + -lastIndex
            tableIndex++
            position = 0
        } else {
            position = 0
        }

        while (true) {
            result[position] = value.toByte()
            if (position == lastIndex) {
                // This constructor builds each char as (hibyte << 8) | (byte & 0xff). With hibyte
                // 0, every byte maps to a char in 0..255.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            // Only reached when lastIndex is above 0, so the table must then hold at least
            // lastIndex entries past tableIndex.
            val step = table!![tableIndex]
            position++
            value += -step
            tableIndex++
        }
    }

    // Rebuilds a string from the character table: slice, masked pass, rotation, reversal and shift.
    private fun decodeString(params: IntArray, maskSource: String?, reverse: Boolean, out: Array<Any?>) {
        // ISO_8859_1 gives one byte per mask character. A byte equal to 1 selects the two-int
        // helper cached under -681658814, and any other byte selects the one under -650686652.
        val mask = maskSource?.toByteArray(Charsets.ISO_8859_1)
        // Shared position counter for the masked pass, the reversal and the shift.
        val holder = IndexHolder()
        // The params layout is [start, count, shift, rotation]. start + count must fit inside the
        // converted table.
        val start = params[0]
        val count = params[1]
        val shift = params[2]
        val rotation = params[3]
        var table = encodedChars
        if (table != null) {
            cursorB = (cursorA + 15) % 128
            val length = table.size
            val decoded = CharArray(length)
            var index = 0
            while (index < length) {
                val branch = cursorB + 39
                cursorA = branch % 128
                if (branch % 2 != 0) {
                    val encoded = table[index]
                    val value: Char = try {
                        val cache = ReflectionCache.methodCache
                        var method: Any? = cache[1532108935]
                        if (method == null) {
                            val uptime = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.loadClass(
                                TextUtils.getOffsetBefore("", 0) + 47,
                                (uptime.compareTo(0L) - 1).toChar(),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 664
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(6, 0, 0, name)
                            // Looks up a public static method that takes one int, using the name
                            // built by decodeBytes. It is cached on the next line, so later
                            // characters skip the lookup.
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[1532108935] = method
                        }
                        (method as Method).invoke(null, encoded.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the helper's failure, so the cause is rethrown when
                        // present, letting the helper's own exception reach the caller.
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                    index--
                } else {
                    // This branch converts the current character through the cached one-int helper
                    // and moves forward by one.
                    val encoded = table[index]
                    val value: Char = try {
                        val cache = ReflectionCache.methodCache
                        var method: Any? = cache[1532108935]
                        if (method == null) {
                            val uptime = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 47,
                                (1 - uptime.compareTo(0L)).toChar(),
                                TextUtils.indexOf("", "") + 663
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(6, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[1532108935] = method
                        }
                        (method as Method).invoke(null, encoded.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                    index++
                }
                cursorA = (cursorB + 83) % 128
            }

            table = decoded
        }

        // Slices count characters starting at start. arraycopy throws IndexOutOfBoundsException if
        // the range runs past the table.
        var chars = CharArray(count)
        System.arraycopy(table, start, chars, 0, count)
        if (mask != null) {
            val result = CharArray(count)
            holder.index = 0
            var previous = '\u0000'
            while (true) {
                val position = holder.index
                if (position >= count) {
                    break
                }

                // The mask must be at least count bytes long, because it is indexed by position.
                if (mask[position].toInt() == 1) {
                    val branch = cursorA + 59
                    cursorB = branch % 128
                    if (branch % 2 == 0) {
                        val current = chars[position]
                        val value: Char = try {
                            val cache = ReflectionCache.methodCache
                            var method: Any? = cache[-681658814]
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val owner = ReflectionCache.loadClass(
                                    47 - threadTime.compareTo(-1L),
                                    View.resolveSize(0, 0).toChar(),
                                    (Process.myPid() shr 22) + 187
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(2, 0, 0, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-681658814] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[position] = value
                        throw NullPointerException()
                    }

                    val current = chars[position]
                    val value: Char = try {
                        val cache = ReflectionCache.methodCache
                        var method: Any? = cache[-681658814]
                        if (method == null) {
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val owner = ReflectionCache.loadClass(
                                47 - zoomTimeout.compareTo(0L),
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                186 - ImageFormat.getBitsPerPixel(0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(2, 0, 0, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-681658814] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    result[position] = value
                } else {
                    val current = chars[position]
                    val value: Char = try {
                        val cache = ReflectionCache.methodCache
                        // Non-masked positions use a separate two-int helper with its own cache
                        // key and name.
                        var method: Any? = cache[-650686652]
                        if (method == null) {
                            val elapsedNanos = SystemClock.elapsedRealtimeNanos()
                            val owner = ReflectionCache.loadClass(
                                elapsedNanos.compareTo(0L) + 46,
                                ((ViewConfiguration.getPressedStateDuration() shr 16) + 30898).toChar(),
                                1043 - TextUtils.indexOf("", '0')
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(3, 0, 0, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-650686652] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    result[position] = value
                }

                // Feeds this position's result into the next position's helper call.
                previous = result[holder.index]
                // Advances the holder's index.
                try {
                    // The loop ends only when holder.index reaches count. This reflected call,
                    // which receives the holder twice, is the only step inside the loop that
                    // changes that index.
                    val cache = ReflectionCache.methodCache
                    var method: Any? = cache[992580464]
                    if (method == null) {
                        val elapsed = SystemClock.elapsedRealtime()
                        val owner = ReflectionCache.loadClass(
                            47 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            (47808 - MotionEvent.axisFromString("")).toChar(),
                            1614 - elapsed.compareTo(0L)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[992580464] = method
                    }
                    (method as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            chars = result
        }

        // Rotates left by rotation, which must not exceed count. For example, with count 5 and
        // rotation 2, "abcde" copies its first two characters to positions 3 and 4 and the
        // remaining three to positions 0 to 2, giving "cdeab".
        if (rotation > 0) {
            val copy = CharArray(count)
            System.arraycopy(chars, 0, copy, 0, count)
            val tail = count - rotation
            System.arraycopy(copy, 0, chars, tail, rotation)
            System.arraycopy(copy, rotation, chars, 0, tail)
        }

        // Writes the characters in reverse order into a fresh array. For example, "cdeab" becomes
        // "baedc".
        if (reverse) {
            val base = cursorA
            cursorB = (base + 113) % 128
            val result = CharArray(count)
            holder.index = 0
            cursorB = (base + 109) % 128
            while (true) {
                var position = holder.index
                if (position >= count) {
                    break
                }

                cursorA = (cursorB + 89) % 128
                result[position] = chars[count - position - 1]
                position++
                holder.index = position
            }

            chars = result
        }

        // Subtracts the shift from every character code. For example, 'd' with shift 3 becomes
        // 'a'. The index round-trips through holder.index on each pass.
        if (shift > 0) {
            var position = 0
            while (true) {
                holder.index = position
                position = holder.index
                if (position >= count) {
                    break
                }

                chars[position] = chars[position] - params[2]
                position++
            }
        }

        // Returns the result through the single-slot out array, matching how decodeBytes reports
        // its name.
        out[0] = String(chars)
    }
}
