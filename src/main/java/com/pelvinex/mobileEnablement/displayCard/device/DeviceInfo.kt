/*
 * Defines a contract for device and session data: implementers supply the four identifiers and
 * decide what clear and refresh do, while the default methods derive the active state, package
 * name, manufacturer, timestamp and region from them or from the platform. The region default goes
 * through a private decoder that slices a character table, maps each character through a
 * reflectively found static method, and then, when a flag string is given, rebuilds each character
 * from the current one and the previously decoded one. After that it rotates, optionally reverses
 * and shifts the result. Every reflective Method is looked up once and kept in the shared
 * ReflectionCache.methods map under a fixed int key.
 */
package com.pelvinex.mobileEnablement.displayCard.device

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.cipher.IndexHolder
import com.pelvinex.mobileEnablement.displayCard.crypto2.StringDecryptor
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

/**
 * Provides device and session information.
 */
interface DeviceInfo {

    /**
     * Returns the timestamp supplied by [StringDecryptor].
     */
    fun getTimestamp(): Long = StringDecryptor.find().timestamp

    /**
     * Returns an encoded string constant by default.
     */
    fun getRegion(): String = decodeString(intArrayOf(), "", false).intern()

    /**
     * These four accessors are the only inputs isActive reads.
     */
    fun getDeviceId(): String?

    fun getUserId(): String?

    fun getAuthToken(): String?

    fun getSessionId(): String?

    /**
     * Returns true if session id, user id, auth token and device id are all non-empty, otherwise false.
     */
    fun isActive(): Boolean {
        // Null and "" both count as empty, and && stops at the first empty value, so the getters
        // after it are not called.
        return (!getSessionId().isNullOrEmpty() &&
                !getUserId().isNullOrEmpty() &&
                !getAuthToken().isNullOrEmpty() &&
                !getDeviceId().isNullOrEmpty())
    }

    /**
     * Returns the package name of the given context.
     */
    fun getPackageName(context: Context): String {
        return context.packageName
    }

    /**
     * Returns [Build.MANUFACTURER].
     */
    fun getDisplayName(): String = Build.MANUFACTURER

    /**
     * No default exists for clear or refresh, so their effect on the getters, and therefore on
     * isActive, is up to each implementer.
     */
    fun clear()

    fun refresh()
}

// Character table the encoded strings are cut from
private val charTable: CharArray? = charArrayOf()

// Table used to build the names of the reflective decoder methods
private val nameTable: ByteArray? = byteArrayOf()

// Decodes an encoded string constant through reflectively resolved helpers
@Suppress("DEPRECATION")
private fun decodeString(key: IntArray, encoded: String?, reverse: Boolean): String {
    // Each character of encoded becomes one byte under ISO-8859-1, giving one flag per output
    // position; a null encoded skips the whole chaining pass.
    val flags = encoded?.toByteArray(Charsets.ISO_8859_1)
    val holder = IndexHolder()
    // The key must hold at least four entries: start, length, shift and rotation, and start plus
    // length must stay within the table.
    val start = key[0]
    val length = key[1]
    val shift = key[2]
    val rotation = key[3]
    var table = charTable
    // Each table character is mapped through a one-argument static method into a new array, so
    // charTable itself keeps its values and only this call sees the mapped copy.
    if (table != null) {
        val mapped = CharArray(table.size)
        for (i in table.indices) {
            val value = table[i]
            mapped[i] = try {
                val methods = ReflectionCache.methods
                // The Method is resolved on the first use and stored in the shared cache, so later
                // calls skip class resolution; each lookup needs its own distinct key.
                var method = methods[1532108935]
                if (method == null) {
                    val klass = ReflectionCache.resolveClass(
                        47 - View.MeasureSpec.getMode(0),
                        View.resolveSize(0, 0).toChar(),
                        663 - View.getDefaultSize(0, 0)
                    ) as Class<*>
                    method = klass.getMethod(methodName(6, 0, 0), Int::class.javaPrimitiveType)
                    methods[1532108935] = method
                }
                (method as Method).invoke(null, value.code) as Char
            } catch (e: Throwable) {
                // A reflective invoke wraps the helper's exception, so rethrowing the cause
                // surfaces the helper's own error instead of the wrapper.
                throw e.cause ?: e
            }
        }
        table = mapped
    }
    var chars = CharArray(length)
    // Copies length characters from start; arraycopy throws if the table is null or the range runs
    // past its end.
    System.arraycopy(table, start, chars, 0, length)
    if (flags != null) {
        val decoded = CharArray(length)
        holder.index = 0
        // The first character is combined with code 0, and each later one with the character
        // decoded just before it, so this pass must run strictly left to right.
        var previous = '\u0000'
        while (holder.index < length) {
            val index = holder.index
            val current = chars[index]
            // A flag byte of exactly 1 selects this two-argument method, and any other byte value
            // selects the one below; flags must be at least length bytes long.
            if (flags[index] == 1.toByte()) {
                decoded[index] = try {
                    val methods = ReflectionCache.methods
                    var method = methods[-681658814]
                    if (method == null) {
                        val classIndex = 46 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val klass = ReflectionCache.resolveClass(
                            classIndex,
                            ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) - 1).toChar(),
                            187 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                        ) as Class<*>
                        method = klass.getMethod(
                            methodName(2, 0, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[-681658814] = method
                    }
                    (method as Method).invoke(null, current.code, previous.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                decoded[index] = try {
                    val methods = ReflectionCache.methods
                    var method = methods[-650686652]
                    if (method == null) {
                        val classIndex = 46 - TextUtils.indexOf("", '0', 0)
                        val classChar = (30898 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val klass = ReflectionCache.resolveClass(
                            classIndex,
                            classChar,
                            1045 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                        ) as Class<*>
                        // Unlike the other lookups, this name's arguments come from the name
                        // table: seed is the negated second entry and the other two arguments are
                        // seed minus 3.
                        val seed = (-nameTable!![1]).toByte()
                        val last = (seed - 3).toByte()
                        method = klass.getMethod(
                            methodName(seed.toInt(), last.toInt(), last.toInt()),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[-650686652] = method
                    }
                    (method as Method).invoke(null, current.code, previous.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // holder.index is never incremented in this loop body, so the loop can only end
            // through this reflective call, which receives holder.
            previous = decoded[holder.index]
            try {
                val methods = ReflectionCache.methods
                var method = methods[992580464]
                if (method == null) {
                    val klass = ReflectionCache.resolveClass(
                        47 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        ((ViewConfiguration.getWindowTouchSlop() shr 8) + 47809).toChar(),
                        TextUtils.lastIndexOf("", '0', 0) + 1614
                    ) as Class<*>
                    method = klass.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                    methods[992580464] = method
                }
                (method as Method).invoke(null, holder, holder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        chars = decoded
    }
    // Moves the first rotation characters to the end; for "abcde" with rotation 2, split is 3,
    // "ab" lands at positions 3 and 4, and "cde" moves to the front, giving "cdeab".
    if (rotation > 0) {
        val copy = CharArray(length)
        System.arraycopy(chars, 0, copy, 0, length)
        val split = length - rotation
        System.arraycopy(copy, 0, chars, split, rotation)
        System.arraycopy(copy, rotation, chars, 0, split)
    }
    // Mirrors the order, so position i takes the character from position length minus i minus 1.
    if (reverse) {
        val reversed = CharArray(length)
        holder.index = 0
        while (holder.index < length) {
            val index = holder.index
            reversed[index] = chars[length - index - 1]
            holder.index = index + 1
        }
        chars = reversed
    }
    // Subtracts the shift from every character code; with a shift of 3, 'd' (100) becomes 'a'
    // (97), and a shift of zero or less leaves the text unchanged.
    if (shift > 0) {
        holder.index = 0
        while (holder.index < length) {
            chars[holder.index] = (chars[holder.index].code - key[2]).toChar()
            holder.index++
        }
    }
    return String(chars)
}

// Builds a reflective method name from the name table
private fun methodName(seed: Int, start: Int, step: Int): String {
    // The name is start times four plus one bytes long, and its first byte is 106 minus seed; with
    // start 0 the loop returns after that single byte and never reads the table.
    val end = start * 4
    var position = 3 - step * 3
    val data = nameTable
    var value = 106 - seed
    val out = ByteArray(end + 1)
    val index0 = 0
    var index = index0
    // With no table, the first byte is replaced by end plus position.
    if (data == null) {
        value = end + position
    }
    while (true) {
        out[index] = value.toByte()
        if (index == end) {
            return String(out, Charsets.ISO_8859_1)
        }
        // Position moves forward before each read, so the first table entry added is at 4 minus
        // step times 3, and every later byte is the running sum of the entries read so far.
        position++
        index++
        value = data!![position] + value
    }
}
