/*
 * Provides one process-wide Room database whose file name is computed at run time instead of being
 * written as a literal. getDatabase uses double-checked locking on INSTANCE and lock, so
 * buildDatabase runs only on the first call that finds no instance. buildDatabase derives a
 * length, offset and rotation from platform calls, lets decodeString fill a one-slot array with
 * the name, and passes that name to Room.databaseBuilder. decodeString maps every character
 * through static methods looked up reflectively and cached in ReflectionCache.cache, whose method
 * names come from decodeBytes and keyBytes. The counter and seed fields are mutable state that
 * these steps share and update modulo 128.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.database

import android.content.Context
import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import androidx.room.Room
import androidx.room.RoomDatabase
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.dao.RecordDao
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

/**
 * Room database that also implements AnalyticsDatabase, so code written against that interface
 * reaches the DAO Room generates for getSummaryDao through recordDao.
 */
abstract class MepAnalyticsDatabase : RoomDatabase(), AnalyticsDatabase {
    abstract fun getSummaryDao(): RecordDao

    override fun recordDao(): RecordDao = getSummaryDao()

    companion object {
        // The volatile write lets a thread reading INSTANCE outside the lock see an instance
        // assigned inside synchronized(lock).
        @Volatile
        private var INSTANCE: MepAnalyticsDatabase? = null
        private val lock = Any()

        // decodeBytes reads bytes from keyBytes starting at index 4 - keyOffset*2; it is public
        // and mutable, so replacing it changes every method name decodeBytes builds.
        @JvmField
        var keyBytes: ByteArray? = byteArrayOf()
        @JvmField
        val keyTag: Int = 202
        // Each update to counterA, counterB, seedA and seedB takes a sum modulo 128, keeping these
        // values in 0..127.
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var seedA: Int = 0
        private var seedB: Int = 1
        // Passed as the second int argument to the per-character helper method in decodeString.
        private var mask: Int = -377411385

        // The second null check inside the lock stops two racing callers from both building. If
        // buildDatabase throws, INSTANCE stays null and the next call tries again.
        fun getDatabase(context: Context): MepAnalyticsDatabase {
            return INSTANCE ?: synchronized(lock) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): MepAnalyticsDatabase {
            // On the first call seedB is 1, so step is 64 and seedA becomes 64.
            val step = seedB + 63
            seedA = step % 128
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            // The sign test reduces the fraction to -1, 0 or 1, so length is 21, 22 or 23. A
            // complex value of 0 gives a fraction of 0 and a length of 22.
            val length = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 22
            val offset = 163 - View.resolveSizeAndState(0, 0, 0)
            // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216, so rotation is 16777235
            // - 16777216 = 19. That is smaller than length 22, as the rotation in decodeString
            // requires.
            val rotation = 16777235 + Color.rgb(0, 0, 0)
            // Serves as an out parameter, because decodeString returns nothing and writes its
            // result into os[0].
            val os = arrayOfNulls<Any>(1)
            decodeString("",
                length, offset, true, rotation, os)
            val database = Room.databaseBuilder(
                context,
                MepAnalyticsDatabase::class.java,
                (os[0] as String).intern()
            )
                .build()
            // With seedA at 64, check is 121. That is odd, so the throw below is skipped and the
            // database is returned.
            val check = seedA + 57
            seedB = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
            return database
        }

        // Decodes an encoded string through cached reflective helpers and stores it in buf[0].
        private fun decodeString(
            source: String?,
            length: Int,
            offset: Int,
            reverse: Boolean,
            rotation: Int,
            buf: Array<Any?>
        ) {
            // A null source leaves chars null, so chars!! in the loop throws NullPointerException
            // once length is positive.
            var chars: CharArray? = null
            if (source != null) {
                val step = counterA + 33
                counterB = step % 128
                chars = source.toCharArray()
            }
            // The loop never changes cursor.index itself. It advances only through the second
            // reflective call, which receives cursor as both of its arguments.
            val cursor = CharCursor()
            var result = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val idx = cursor.index
                cursor.value = chars!![idx]
                // Adds offset to the character code and truncates to 16 bits. With offset 163, 'A'
                // (65) becomes code 228.
                val shifted = (offset + cursor.value.code).toChar()
                result[idx] = shifted
                val decoded = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = mask
                    args[0] = shifted.code
                    val cache = ReflectionCache.cache
                    // On the first iteration the Method is looked up through
                    // ReflectionCache.findClass and decodeBytes and stored under this key. Later
                    // iterations and later calls reuse it.
                    var method = cache[-2080689191]
                    if (method == null) {
                        val owner = ReflectionCache.findClass(
                            (Process.myPid() shr 22) + 48,
                            (51596 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                            2131 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        ) as Class<*>
                        // lengthSeed 0 gives decodeBytes a size of 1. It writes one byte and
                        // returns without reading keyBytes.
                        val first: Byte = 1
                        val second = (first - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(first.toShort(), second, second.toInt(), nameOut)
                        // invoke(null, ...) works only with a static method. The name must match a
                        // method taking two ints, or getMethod throws NoSuchMethodException.
                        method = owner.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-2080689191] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in InvocationTargetException, so
                    // unwrapping the cause rethrows the helper's own exception. Errors that have
                    // no cause are rethrown unchanged.
                    throw e.cause ?: e
                }
                // Replaces the shifted character stored at this slot with the helper's result.
                result[idx] = decoded
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val cache = ReflectionCache.cache
                    // Shares its cache key with the lookup in the reversal loop, so whichever
                    // lookup runs first stores the Method that both use.
                    var method = cache[1654512762]
                    if (method == null) {
                        val toFloat = TypedValue.complexToFloat(0)
                        val classSize = (if (toFloat > 0.0f) 1 else if (toFloat == 0.0f) 0 else -1) + 46
                        val classKey = ((ViewConfiguration.getEdgeSlop() shr 16) + 13274).toChar()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.findClass(
                            classSize,
                            classKey,
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 709
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(first.toShort(), second, second.toInt(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[1654512762] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val step = counterB + 53
                // counterB changes only when source is non-null, so each iteration recomputes
                // counterA from the same counterB.
                counterA = step % 128
            }
            // Rotates left by cursor.shift. copy[shift..] moves to the front and copy[0..shift)
            // moves to the end, so length 22 with shift 19 yields copy[19..21] followed by
            // copy[0..18]. A shift larger than length makes arraycopy throw.
            if (rotation > 0) {
                val step = counterB + 109
                counterA = step % 128
                cursor.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - cursor.shift, cursor.shift)
                System.arraycopy(copy, cursor.shift, result, 0, length - cursor.shift)
            }
            if (reverse) {
                // On a first call with a non-null source, counterB is 33, so step is 46. That is
                // even, and reversal starts at index 0.
                val step = counterB + 13
                counterA = step % 128
                val reversed = CharArray(length)
                if (step % 2 != 0) {
                    cursor.index = 1
                } else {
                    cursor.index = 0
                }
                while (cursor.index < length) {
                    val idx = cursor.index
                    // Mirrors the buffer. With length 22, slot 0 takes result[21] and slot 21
                    // takes result[0].
                    reversed[idx] = result[length - idx - 1]
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = ReflectionCache.cache
                        var method = cache[1654512762]
                        if (method == null) {
                            val owner = ReflectionCache.findClass(
                                (Process.myPid() shr 22) + 46,
                                (TextUtils.indexOf("", "") + 13274).toChar(),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 710
                            ) as Class<*>
                            val first: Byte = 0
                            val second = first
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(first.toShort(), second, second.toInt(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[1654512762] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            buf[0] = String(result)
        }

        // Builds a short name from keyBytes and stores it in buf[0].
        private fun decodeBytes(start: Short, keyOffset: Byte, lengthSeed: Int, buf: Array<Any?>) {
            // Writes size = 1 - lengthSeed*2 bytes. The first byte is start*3 + 102, and each
            // later byte adds the signed key byte at keyIndex. If key is null, the first byte
            // shifts by size and keyIndex moves up by one, but with size 1 the key is never read.
            var value = start * 3 + 102
            val key = keyBytes
            var keyIndex = 4 - keyOffset * 2
            val size = 1 - lengthSeed * 2
            val bytes = ByteArray(size)
            var pos = 0
            if (key == null) {
                value += size
                keyIndex++
            }
            while (true) {
                val next = pos + 1
                // toByte keeps the low 8 bits, and ISO-8859-1 then maps each byte to exactly one
                // character.
                bytes[pos] = value.toByte()
                if (next == size) {
                    buf[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += key!![keyIndex]
                keyIndex++
                pos = next
            }
        }
    }
}
