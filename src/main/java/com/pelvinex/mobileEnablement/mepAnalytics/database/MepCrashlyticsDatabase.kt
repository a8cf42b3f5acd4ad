/*
 * Provides a second process-wide Room database built the same way: double-checked locking in
 * getDatabase, with the file name computed in buildDatabase by decodeString. decodeString maps
 * every keyBank character through a reflective helper and copies a slice chosen by keyConfig.
 * Where a seed is given, it rewrites each slice character through one of two helpers chosen per
 * position, each combining the character with the previous output. It then rotates, reverses and
 * subtracts a constant, under the control of keyConfig and shouldTransform. decodeBytes builds the
 * helper method names by subtracting keyBytes values, and all reflective Methods are cached in
 * ReflectionCache.cache.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.database

import android.content.Context
import android.os.Process
import android.os.SystemClock
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.room.Room
import androidx.room.RoomDatabase
import com.pelvinex.mobileEnablement.displayCard.cipher.IndexHolder
import com.pelvinex.mobileEnablement.displayCard.dao.RecordDao
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

/**
 * Room database that also implements AnalyticsDatabase. Its recordDao returns the DAO generated
 * for getSessionDao.
 */
abstract class MepCrashlyticsDatabase : RoomDatabase(), AnalyticsDatabase {
    abstract fun getSessionDao(): RecordDao

    override fun recordDao(): RecordDao = getSessionDao()

    companion object {
        // The volatile write makes an instance assigned under lock visible to the unlocked first
        // read in getDatabase.
        @Volatile
        private var INSTANCE: MepCrashlyticsDatabase? = null
        private val lock = Any()

        // decodeBytes subtracts bytes from this array starting at index keyOffset*2 + 4, so its
        // contents determine every multi-byte helper name.
        @JvmField
        var keyBytes: ByteArray? = byteArrayOf()
        @JvmField
        val keyTag: Int = 217
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var seedA: Int = 0
        private var seedB: Int = 1
        // Supplies the characters decodeString maps one by one. If it is null, the mapping is
        // skipped and sourceStr stays null.
        private var keyBank: CharArray? = charArrayOf()

        // Builds at most once while INSTANCE is set. A failed build leaves INSTANCE null, so a
        // later call retries.
        fun getDatabase(context: Context): MepCrashlyticsDatabase {
            return INSTANCE ?: synchronized(lock) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }

        private fun buildDatabase(context: Context): MepCrashlyticsDatabase {
            // On the first call seedB is 1, so seedA becomes 36. The update below then sets seedB
            // to (36 + 27) % 128 = 63.
            val step = seedB + 35
            seedA = step % 128
            // decodeString reads four values from keyConfig, at indexes 0 to 3.
            val keyConfig = intArrayOf()
            val os = arrayOfNulls<Any>(1)
            decodeString(keyConfig, "",
                true, os)
            val database = Room.databaseBuilder(
                context,
                MepCrashlyticsDatabase::class.java,
                (os[0] as String).intern()
            )
                .build()
            val check = seedA + 27
            seedB = check % 128
            return database
        }

        // Decodes an encoded string through cached reflective helpers and stores it in buf[0].
        private fun decodeString(
            keyConfig: IntArray,
            seed: String?,
            shouldTransform: Boolean,
            buf: Array<Any?>
        ) {
            // ISO-8859-1 yields one byte per character. A byte equal to 1 selects the first
            // combining helper at that position, and any other byte selects the second.
            val seedData: ByteArray? = seed?.toByteArray(Charsets.ISO_8859_1)

            // Only the reflective call at the end of each seed iteration changes
            // diagnosticPos.index. The loop depends on it for progress.
            val diagnosticPos = IndexHolder()

            // keyConfig[0] is the start offset into the mapped keyBank, keyConfig[1] the number of
            // characters kept, keyConfig[2] the amount subtracted at the end, and keyConfig[3] the
            // left-rotation amount.
            val diagonalIndex = keyConfig[0]
            val selectionSize = keyConfig[1]
            val spiralStep = keyConfig[2]
            val matrixOffset = keyConfig[3]

            // Each character goes through a static method taking one int, cached under a single
            // key after its first lookup.
            val sourceStr: CharArray? = keyBank?.let { undo ->
                val operations = undo.size
                val flatArray = CharArray(operations)
                for (idx in 0 until operations) {
                    val code = undo[idx]
                    flatArray[idx] = try {
                        val args = arrayOf<Any?>(code.code)
                        val cache = ReflectionCache.cache
                        var method = cache[1532108935]
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.findClass(
                                (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 48,
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                663 - KeyEvent.keyCodeFromString("")
                            ) as Class<*>
                            val first: Byte = 0
                            val second = first
                            val nameOut = arrayOfNulls<Any>(1)
                            // lengthSeed 0 sets last to 0 in decodeBytes, so it writes a single
                            // byte and does not read keyBytes.
                            decodeBytes(first, second, (second.toInt() or 6).toShort(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[1532108935] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                flatArray
            }

            var valueCh = CharArray(selectionSize)

            // Throws NullPointerException if keyBank was null. It throws IndexOutOfBoundsException
            // if diagonalIndex + selectionSize exceeds the mapped length.
            System.arraycopy(sourceStr, diagonalIndex, valueCh, 0, selectionSize)

            if (seedData != null) {
                val step = counterB + 105
                counterA = step % 128
                val resultCh = CharArray(selectionSize)
                var previous: Char
                if (step % 2 != 0) {
                    diagnosticPos.index = 1
                    previous = '\u0001'
                } else {
                    diagnosticPos.index = 0
                    previous = '\u0000'
                }
                while (diagnosticPos.index < selectionSize) {
                    val idx = diagnosticPos.index
                    val branch = counterB + 81
                    counterA = branch % 128
                    // Indexes seed by output position, so seed needs at least selectionSize bytes.
                    if (seedData[idx].toInt() == 1) {
                        val current = valueCh[idx]
                        resultCh[idx] = try {
                            val args = arrayOfNulls<Any>(2)
                            // Both helpers receive (current, previous), where previous is the
                            // output produced at the prior position. This chains each result to
                            // the one before it.
                            args[1] = previous.code
                            args[0] = current.code
                            val cache = ReflectionCache.cache
                            var method = cache[-681658814]
                            if (method == null) {
                                val classSize = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 46
                                val classKey = (Process.myTid() shr 22).toChar()
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val owner = ReflectionCache.findClass(
                                    classSize,
                                    classKey,
                                    (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 186
                                ) as Class<*>
                                val first: Byte = 0
                                val second = first
                                val nameOut = arrayOfNulls<Any>(1)
                                // lengthSeed 0 again gives a one-byte name, and start differs from
                                // the other helper lookup, so the two names differ.
                                decodeBytes(first, second, (second + 2).toShort(), nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-681658814] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val after = counterA + 3
                        counterB = after % 128
                    } else {
                        val current = valueCh[idx]
                        resultCh[idx] = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val cache = ReflectionCache.cache
                            var method = cache[-650686652]
                            if (method == null) {
                                val classSize = (Process.myPid() shr 22) + 47
                                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val uptime = SystemClock.uptimeMillis()
                                val owner = ReflectionCache.findClass(
                                    classSize,
                                    ((if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 30897).toChar(),
                                    (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 1043
                                ) as Class<*>
                                val first: Byte = 0
                                val second = first
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(first, second, (second + 3).toShort(), nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-650686652] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Saves this position's output as the previous value for the next helper call.
                    previous = resultCh[diagnosticPos.index]
                    try {
                        val args = arrayOf<Any?>(diagnosticPos, diagnosticPos)
                        val cache = ReflectionCache.cache
                        var method = cache[992580464]
                        if (method == null) {
                            val owner = ReflectionCache.findClass(
                                (ViewConfiguration.getScrollBarSize() shr 8) + 47,
                                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 47809).toChar(),
                                1613 - ExpandableListView.getPackedPositionType(0L)
                            ) as Class<*>
                            val first: Byte = 0
                            val second = first
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(first, second, second.toShort(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[992580464] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                valueCh = resultCh
            }
            // Rotates left by matrixOffset. Size 5 with offset 2 turns [a b c d e] into [c d e a
            // b]. An offset larger than the size makes arraycopy throw.
            if (matrixOffset > 0) {
                val tempValue = CharArray(valueCh.size)
                System.arraycopy(valueCh, 0, tempValue, 0, valueCh.size)
                System.arraycopy(tempValue, 0, valueCh, valueCh.size - matrixOffset, matrixOffset)
                System.arraycopy(tempValue, matrixOffset, valueCh, 0, valueCh.size - matrixOffset)
            }

            if (shouldTransform) {
                val reversed = CharArray(selectionSize)
                var pos = 0
                while (true) {
                    diagnosticPos.index = pos
                    if (pos >= selectionSize) {
                        break
                    }
                    val step = counterA + 15
                    counterB = step % 128
                    if (step % 2 == 0) {
                        reversed[pos] = valueCh[selectionSize / pos % 0]
                        pos %= 1
                        continue
                    }
                    // Mirrors the slice. With selectionSize 4, slot 0 takes index 3 and slot 3
                    // takes index 0.
                    reversed[pos] = valueCh[selectionSize - pos - 1]
                    pos++
                }
                valueCh = reversed
            }

            if (spiralStep > 0) {
                var pos = 0
                while (true) {
                    diagnosticPos.index = pos
                    if (pos >= selectionSize) {
                        break
                    }
                    // Subtracts keyConfig[2], the same value as spiralStep, from every character.
                    // toChar wraps the result modulo 65536.
                    valueCh[pos] = (valueCh[pos].code - keyConfig[2]).toChar()
                    pos++
                }
            }

            buf[0] = String(valueCh)
        }

        // Builds a short name from keyBytes and stores it in buf[0].
        private fun decodeBytes(lengthSeed: Byte, keyOffset: Byte, start: Short, buf: Array<Any?>) {
            // Writes last + 1 bytes, with last = lengthSeed*4. The first byte is 106 - start, and
            // each later byte subtracts the signed key byte at keyIndex. A null key changes the
            // first byte to last - value and skips one key index.
            val last = lengthSeed * 4
            var keyIndex = keyOffset * 2 + 4
            var value = 106 - start
            val key = keyBytes
            val bytes = ByteArray(last + 1)
            var pos = 0
            if (key == null) {
                value = last + -value
                keyIndex++
            }
            while (true) {
                bytes[pos] = value.toByte()
                if (pos == last) {
                    buf[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                pos++
                value += -key!![keyIndex]
                keyIndex++
            }
        }
    }
}
