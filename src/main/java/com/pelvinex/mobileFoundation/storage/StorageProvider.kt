/*
 * Hands out StorageInterface instances: a PlainStorage or an EncryptedStorage bound to a Context
 * and a file name. When no name is given, a default is built at call time by decodeString.
 * decodeString remaps a char table through a reflectively loaded method, resolves char pairs
 * against it, and finishes with an xor. decodeBytes produces the method names those lookups need.
 * Reflected Methods are cached in ReflectionCache.methodCache under fixed int keys. The cursor and
 * stateIndex fields are advanced mod 128 on calls; stateIndexA's parity picks the branch in
 * defaultNonSecureFileName, and cursorA's parity picks where decodeString's pair loop starts.
 */
package com.pelvinex.mobileFoundation.storage

import android.content.Context
import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.storage.EncryptedStorage
import com.pelvinex.mobileEnablement.displayCard.storage.PlainStorage
import java.lang.reflect.Method

object StorageProvider {
    private var cursorA: Int = 0
    private var cursorB: Int = 1
    private var stateIndexA: Int = 0
    private var stateIndexB: Int = 1

    /**
     * Difference stream for decodeBytes: after the seed byte, each byte is the previous byte minus
     * the next entry of this array.
     */
    @JvmField
    var decodeKeys: ByteArray? = null

    @JvmField
    var keyConstant: Int = 0

    /**
     * decodeString passes this char's code through the mapper, and the result becomes gridSize,
     * the row width of the char table.
     */
    private var fallbackChar: Char = '\u0000'
    /**
     * Read as rows of gridSize chars; decodeString remaps a copy on each call, so this array
     * itself is not changed there.
     */
    private var charTable: CharArray? = null

    /**
     * initKeys and initTables must run before anything else so decodeKeys and charTable are set
     * before any default file name is decoded.
     */
    init {
        initKeys()
        initTables()
        stateIndexA = (stateIndexB + 53) % 128
    }

    private fun defaultNonSecureFileName(): String {
        var counter = stateIndexA
        stateIndexB = (counter + 123) % 128
        counter += 57
        stateIndexB = counter % 128
        // Example: stateIndexA 10 gives counter 67, so parity is 1 and the else branch runs.
        val parity = counter % 2
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // The timeout is reduced to its sign: -1, 0 or 1.
        val timeoutSign = if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1
        val out = arrayOfNulls<Any?>(1)
        if (parity == 0) {
            val length = 6 % timeoutSign
            val key = (72 - ExpandableListView.getPackedPositionChild(0L)).toByte()
            decodeString("", length, key, out)
        } else {
            val key = (ExpandableListView.getPackedPositionChild(0L) + 53).toByte()
            // The decoded length falls as the sign rises; for example, a sign of 1 gives 10 chars.
            decodeString("", 11 - timeoutSign, key, out)
        }
        // intern returns the pooled canonical instance, so equal names decoded on separate calls
        // are the same String object.
        val fileName = (out[0] as String).intern()
        stateIndexB = (stateIndexA + 7) % 128
        return fileName
    }

    /**
     * The default argument is evaluated only when the caller omits fileName, and it is evaluated
     * again on each such call.
     */
    fun getNonSecureStorage(context: Context, fileName: String = defaultNonSecureFileName()): StorageInterface {
        val storage = PlainStorage(context, fileName)
        stateIndexA = (stateIndexB + 79) % 128
        return storage
    }

    private fun defaultSecureFileName(): String {
        stateIndexA = (stateIndexB + 99) % 128
        // For any long-press timeout below 65536, shifting right by 16 gives 0, so the length is
        // 6.
        val length = 6 - (ViewConfiguration.getLongPressTimeout() shr 16)
        // shr 24 keeps only the top byte of the cache size; that byte is added to 31 and then
        // truncated to a byte.
        val key = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 31).toByte()
        val out = arrayOfNulls<Any?>(1)
        decodeString("", length, key, out)
        val fileName = (out[0] as String).intern()
        stateIndexA = (stateIndexB + 43) % 128
        return fileName
    }

    fun getSecureStorage(context: Context, fileName: String = defaultSecureFileName()): StorageInterface {
        val storage = EncryptedStorage(context, null, fileName)
        stateIndexA = (stateIndexB + 109) % 128
        return storage
    }

    /**
     * Decodes [length] chars of [encoded] into out[0]: the char table is remapped through a looked-up
     * method, char pairs are resolved against the table, and every char is finally xor-ed with 0x359a.
     */
    private fun decodeString(encoded: String, length: Int, key: Byte, out: Array<Any?>) {
        cursorB = (cursorA + 97) % 128
        // Reads go up to index length - 1, so encoded must hold at least length chars.
        val source = encoded.toCharArray()
        val state = CipherState()
        var table = charTable
        if (table != null) {
            val snapshot = cursorB
            cursorA = (snapshot + 25) % 128
            val mapped = CharArray(table.size)
            cursorA = (snapshot + 39) % 128
            for (index in table.indices) {
                val tableChar = table[index]
                val mappedChar = try {
                    val cache = ReflectionCache.methodCache
                    // The mapper is looked up once and stored under this key; the gridSize step
                    // below reads and fills the same cache slot.
                    var method = cache[-1023054478]
                    if (method == null) {
                        val classId = TextUtils.getCapsMode("", 0, 0) + 46
                        val classKey = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 12174).toChar()
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val mapperClass = ReflectionCache.loadClass(
                            classId,
                            classKey,
                            1801 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
                        ) as Class<*>
                        val name = arrayOfNulls<Any?>(1)
                        decodeBytes(0, 0, 5, name)
                        // The mapper is a static method that takes one int, so invoke gets null as
                        // its receiver.
                        method = mapperClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-1023054478] = method
                    }
                    (method as Method).invoke(null, tableChar.code) as Char
                } catch (thrown: Throwable) {
                    // Reflection wraps any exception from the target in InvocationTargetException,
                    // so rethrowing the cause brings back the original error.
                    throw thrown.cause ?: thrown
                }
                mapped[index] = mappedChar
            }
            table = mapped
        }
        val gridChar = fallbackChar
        // gridSize is the mapped code of fallbackChar. It is both the row width of table and the
        // modulus for the column shifts below.
        val gridSize = try {
            val cache = ReflectionCache.methodCache
            var method = cache[-1023054478]
            if (method == null) {
                // Thread priorities from -20 to 19 give (p + 20) shr 6 = 0, so classId is 46
                // across that range.
                val classId = 46 - ((Process.getThreadPriority(0) + 20) shr 6)
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val mapperClass = ReflectionCache.loadClass(
                    classId,
                    ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 12173).toChar(),
                    1800 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                ) as Class<*>
                val name = arrayOfNulls<Any?>(1)
                decodeBytes(0, 0, 5, name)
                method = mapperClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[-1023054478] = method
            }
            ((method as Method).invoke(null, gridChar.code) as Char).code
        } catch (thrown: Throwable) {
            throw thrown.cause ?: thrown
        }
        val result = CharArray(length)
        val evenLength: Int
        // An odd length leaves the last char without a partner, and that char is only shifted down
        // by key. For example, length 5 sets evenLength to 4 and decodes source[4] alone.
        if (length % 2 != 0) {
            evenLength = length - 1
            result[evenLength] = (source[evenLength].code - key).toChar()
        } else {
            evenLength = length
        }
        if (evenLength > 1) {
            val next = cursorA + 79
            cursorB = next % 128
            // An odd value of cursorA + 79 starts pairing at index 0, giving (0,1), (2,3) and so
            // on; an even value starts it at 1, giving (1,2), (3,4) and so on.
            state.currIndex = if (next % 2 != 0) 0 else 1
            while (true) {
                var index = state.currIndex
                if (index >= evenLength) break
                val first = source[index]
                state.currChar = first
                val second = source[index + 1]
                state.prevChar = second
                // Two identical chars are decoded by subtracting key from each, with no table
                // lookup. The index++ here changes only the local copy, not state.currIndex.
                if (first == second) {
                    result[index] = (first.code - key).toChar()
                    index++
                    result[index] = (second.code - key).toChar()
                } else {
                    // The shared CipherState fills most argument slots and gridSize fills the
                    // rest. The branches after this call read row and column fields from that
                    // state.
                    val firstLookup = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[1403117218]
                        if (method == null) {
                            val classId = TextUtils.lastIndexOf("", '0', 0, 0) + 47
                            val classKey = (46912 - Color.green(0)).toChar()
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val lookupClass = ReflectionCache.loadClass(
                                classId,
                                classKey,
                                1092 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
                            ) as Class<*>
                            val name = arrayOfNulls<Any?>(1)
                            decodeBytes(0, 0, 9, name)
                            val objectType = Any::class.java
                            val intType = Int::class.javaPrimitiveType
                            method = lookupClass.getMethod(
                                name[0] as String,
                                objectType, objectType, intType, objectType, objectType, intType, objectType,
                                objectType, intType, objectType, objectType, intType, objectType
                            )
                            cache[1403117218] = method
                        }
                        (method as Method).invoke(
                            null,
                            state, state, gridSize, state, state, gridSize, state,
                            state, gridSize, state, state, gridSize, state
                        ) as Int
                    } catch (thrown: Throwable) {
                        throw thrown.cause ?: thrown
                    }
                    val prevColumn = state.prevColumn
                    // When the lookup returns prevColumn, a second lookup gives the first output's
                    // table index, and the second output is taken at prevRow, prevColumn.
                    if (firstLookup == prevColumn) {
                        val secondLookup = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[1557327310]
                            if (method == null) {
                                val lookupClass = ReflectionCache.loadClass(
                                    53 - KeyEvent.getModifierMetaStateMask().toByte(),
                                    (6094 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                    335 - (ViewConfiguration.getScrollBarSize() shr 8)
                                ) as Class<*>
                                val name = arrayOfNulls<Any?>(1)
                                decodeBytes(0, 0, 0, name)
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = lookupClass.getMethod(
                                    name[0] as String,
                                    objectType, objectType, intType, intType, objectType, objectType,
                                    intType, intType, objectType, intType, objectType
                                )
                                cache[1557327310] = method
                            }
                            (method as Method).invoke(
                                null,
                                state, state, gridSize, gridSize, state, state,
                                gridSize, gridSize, state, gridSize, state
                            ) as Int
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        // Row-major position: with gridSize 5, row 2 and column 3 give index 13.
                        val secondPosition = state.prevRow * gridSize + state.prevColumn
                        val pairIndex = state.currIndex
                        result[pairIndex] = table!![secondLookup]
                        result[pairIndex + 1] = table[secondPosition]
                    } else {
                        val currRow = state.currRow
                        val prevRow = state.prevRow
                        if (currRow == prevRow) {
                            // Same row: both columns shift one step back
                            cursorA = (cursorB + 27) % 128
                            // Adding gridSize before subtracting 1 keeps the value non-negative;
                            // in a 5-wide grid, column 0 becomes 4.
                            val currColumn = (state.currColumn + gridSize - 1) % gridSize
                            state.currColumn = currColumn
                            val shiftedPrevColumn = (prevColumn + gridSize - 1) % gridSize
                            state.prevColumn = shiftedPrevColumn
                            val pairIndex = state.currIndex
                            result[pairIndex] = table!![currRow * gridSize + currColumn]
                            result[pairIndex + 1] = table[prevRow * gridSize + shiftedPrevColumn]
                        } else {
                            // Different rows and columns: the columns are swapped
                            val secondPosition = prevRow * gridSize + state.currColumn
                            val pairIndex = state.currIndex
                            // Example: a first char at (1,4) and a second at (3,0) produce table
                            // entries (1,0) and (3,4).
                            result[pairIndex] = table!![currRow * gridSize + prevColumn]
                            result[pairIndex + 1] = table[secondPosition]
                        }
                    }
                }
                // Every path advances two positions from the stored index, so each pair is handled
                // exactly once.
                state.currIndex += 2
            }
        }
        // The xor runs over every char, including the odd tail, and only after all pairs are
        // resolved.
        for (index in 0 until length) {
            result[index] = (result[index].code xor 0x359a).toChar()
        }
        out[0] = String(result)
    }

    /**
     * Builds a string of 3 * keyB2 + 1 chars: a seed byte derived from keyB3, then each later byte
     * is the previous one minus decodeKeys[i]. For example, keyB2 of 2 gives 7 bytes: the seed and
     * six derived bytes.
     */
    private fun decodeBytes(keyB1: Byte, keyB2: Short, keyB3: Short, dst: Array<Any?>) {
        // keyB1 of 0 starts i at 4, and keyB1 of 1 starts it at 0.
        var i = 4.let { it - keyB1 * it }

        val b = ByteArray(3 * keyB2 + 1)
        var j = -1

        (if (decodeKeys == null) {
            // With decodeKeys null, the read index moves up by one and the seed also subtracts 3 *
            // keyB2.
            i += 1
            j = -1
            (116 - keyB3) + (-3 * keyB2)
        } else {
            116 - keyB3
        }).toByte().let {
            b[++j] = it
            // The loop stops when j reaches the last slot, so with keyB2 of 0 only the seed is
            // written and decodeKeys is never read.
            while (j != 3 * keyB2) {
                b[++j] = (-decodeKeys!![i] + b[j - 1]).toByte()
                ++i
            }
        }

        // Each byte becomes the char with that low byte and a zero high byte
        val chars = CharArray(b.size) { index -> (b[index].toInt() and 0xFF).toChar() }
        dst[0] = String(chars)
    }

    /**
     * Called only from init; this is the only place in this object that assigns charTable and
     * fallbackChar.
     */
    private fun initTables() {
        charTable = charArrayOf()
        fallbackChar = '\u5073'
    }

    private fun initKeys() {
        decodeKeys = byteArrayOf()
        keyConstant = 129
    }
}
