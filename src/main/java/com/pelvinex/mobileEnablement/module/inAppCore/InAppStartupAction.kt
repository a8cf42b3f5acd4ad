/*
 * Runs the in-app module's startup sequence and decodes the log messages it prints along the way.
 * runSuspend resolves a session id, creates a secure storage, registers it with the manager object
 * and clears it. It then sets the environment, publishes the result of resolveAsync into the
 * manager's mutable state and sets a version. Each log message is built at run time by
 * decodeString from an encoded literal, using a character table, a key character and helper
 * methods found by reflection. decodeBytes produces the names of those helpers, and each found
 * Method is stored in ReflectionCache.methodCache under a fixed integer id, so a lookup only runs
 * while that id is missing.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState2
import com.pelvinex.mobileEnablement.displayCard.device.SecureStorageFactory
import com.pelvinex.mobileEnablement.displayCard.device.SessionIdResolver
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope

/**
 * Startup work of the in-app module: resolves the session id, prepares the secure storage
 * and publishes the resolved state.
 */
internal class InAppStartupAction(private val context: Context) {

    /**
     * All decoding state lives here and is shared by every call, so concurrent decodes read and
     * write the same flowState.
     */
    companion object {

        /**
         * Supplies the per-byte increments for decodeBytes, and its size, cut to a byte, seeds the
         * one-character helper names that decodeString looks up.
         */
        @JvmField
        val byteTable: ByteArray? = byteArrayOf()

        @JvmField
        val byteSeed: Int = 57

        /**
         * flowState is recomputed as flowStep plus a constant modulo 128, and flowStep is only
         * read in this file. The parity of those sums picks branches; with flowStep 1, the sums
         * +99, +11 and +93 are 100, 12 and 94, all even.
         */
        private var flowState: Int = 0
        private var flowStep: Int = 1

        /**
         * Character table for decodeString; each entry is passed through a reflective Int-to-Char
         * helper before use, and the table itself is left unchanged.
         */
        private var charTable: CharArray? = charArrayOf()

        /**
         * Key character; after the same conversion its code, keyCode, is the row width for every
         * row*keyCode+column index into the table.
         */
        private var key: Char = '\u5076'

        // Decodes an encoded string literal into out[0].
        private fun decodeString(s: String, len: Int, offset: Byte, out: Array<Any?>) {
            // With flowStep 1 this stores 106 in flowState.
            val entryStep = flowStep + 105
            flowState = entryStep % 128

            val inputBytes = s.toCharArray()

            // Holds the current index, the two characters of the pair and the row and column
            // positions; the same instance is passed to the reflective helpers, and later steps
            // read its fields.
            val st = CipherState2()

            var xorKey = charTable
            if (xorKey != null) {
                val tableStep = flowStep + 99
                flowState = tableStep % 128
                val size: Int
                val chars: CharArray
                // Both branches allocate an array of the table's size, so the parity only affects
                // flowState.
                if (tableStep % 2 != 0) {
                    size = xorKey.size
                    chars = CharArray(size)
                } else {
                    size = xorKey.size
                    chars = CharArray(size)
                }
                for (i in 0 until size) {
                    val source = xorKey[i]
                    // Uses the helper cached under -1023054478, the same id used for the key
                    // conversion below, so whichever lookup runs first fills the cache for both.
                    val converted = try {
                        val args = arrayOf<Any?>(source.code)
                        val cache = ReflectionCache.methodCache
                        var method = cache[-1023054478]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                View.resolveSizeAndState(0, 0, 0) + 46,
                                (12174 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                1800 - Color.blue(0)
                            ) as Class<*>
                            val nameStart: Byte = -1
                            val nameSeed = byteTable!!.size.toByte()
                            val nameOut = arrayOfNulls<Any?>(1)
                            // With start -1 and offset 0, decodeBytes makes total 1, so the helper
                            // name is a single character whose byte is nameSeed plus 107.
                            decodeBytes(nameStart, (nameStart + 1).toByte().toInt(), nameSeed.toShort(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-1023054478, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflective calls wrap a helper's exception; rethrowing the cause
                        // surfaces the helper's own error, and a lookup failure without a cause is
                        // rethrown as is.
                        throw e.cause ?: e
                    }
                    chars[i] = converted
                }
                // From here on, table reads use the converted copy.
                xorKey = chars
            }

            val rawKey = key
            val keyChar = try {
                val args = arrayOf<Any?>(rawKey.code)
                val cache = ReflectionCache.methodCache
                var method = cache[-1023054478]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        46 - (Process.myPid() shr 22),
                        (12174 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                        1800 - View.resolveSizeAndState(0, 0, 0)
                    ) as Class<*>
                    val nameStart: Byte = -1
                    val nameSeed = byteTable!!.size.toByte()
                    val nameOut = arrayOfNulls<Any?>(1)
                    decodeBytes(nameStart, (nameStart + 1).toByte().toInt(), nameSeed.toShort(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-1023054478, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val keyCode = keyChar.code

            // For an odd length, the last character is handled on its own, so the pair loop only
            // sees an even count.
            val outChars = CharArray(len)
            val end: Int
            if (len % 2 != 0) {
                val oddStep = flowStep + 11
                flowState = oddStep % 128
                // With flowStep 1, oddStep is 12, so the else branch runs: end becomes len-1 and
                // the last character has offset subtracted.
                if (oddStep % 2 != 0) {
                    end = len + 68
                    outChars[end] = (inputBytes[end].code ushr offset.toInt()).toChar()
                } else {
                    end = len - 1
                    outChars[end] = (inputBytes[end].code - offset).toChar()
                }
            } else {
                // For an even length, every character is processed in pairs.
                end = len
            }

            // Steps two characters at a time from st.currIndex up to end. For example, with len 17
            // and the else branch above, end is 16, so pairs start at 0, 2, …, 14 and character 16
            // is already set.
            if (end > 1) {
                st.currIndex = 0
                val loopStep = flowStep + 35
                flowState = loopStep % 128
                while (true) {
                    var index = st.currIndex
                    if (index >= end) {
                        break
                    }
                    val pairStep = flowStep + 93
                    flowState = pairStep % 128
                    st.currChar = inputBytes[index]
                    // With flowStep 1, pairStep is 94 (even), so the pair is the characters at
                    // index and index+1.
                    st.prevChar = if (pairStep % 2 != 0) inputBytes[index] else inputBytes[index + 1]

                    // An identical pair is decoded without the table: offset is subtracted from
                    // both characters.
                    if (st.currChar == st.prevChar) {
                        outChars[index] = (st.currChar.code - offset).toChar()
                        index++
                        outChars[index] = (st.prevChar.code - offset).toChar()
                    } else {
                        val cache = ReflectionCache.methodCache
                        // Otherwise a 13-argument helper, given the state object and keyCode,
                        // returns a position that is compared with st.pairIndex to choose one of
                        // three table lookups.
                        val pos = try {
                            val args = arrayOf<Any?>(
                                st, st, keyCode, st, st, keyCode, st, st, keyCode, st, st, keyCode, st
                            )
                            var method = cache[1403117218]
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val owner = ReflectionCache.loadClass(
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 45,
                                    (46913 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar(),
                                    (ViewConfiguration.getTouchSlop() shr 8) + 1091
                                ) as Class<*>
                                val nameStart: Byte = -1
                                val nameSeed = (nameStart + 1).toByte()
                                val nameOut = arrayOfNulls<Any?>(1)
                                // Offset 0 again makes a single-character name, here seeded with
                                // 0.
                                decodeBytes(nameStart, nameSeed.toInt(), nameSeed.toShort(), nameOut)
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod(
                                    nameOut[0] as String,
                                    Any::class.java,
                                    Any::class.java,
                                    intType,
                                    Any::class.java,
                                    Any::class.java,
                                    intType,
                                    Any::class.java,
                                    Any::class.java,
                                    intType,
                                    Any::class.java,
                                    Any::class.java,
                                    intType,
                                    Any::class.java
                                )
                                cache.put(1403117218, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        val pairIndex = st.pairIndex
                        if (pos == pairIndex) {
                            // When the position equals st.pairIndex, a second helper returns the
                            // table index for the first output character.
                            val crossIndex = try {
                                val args = arrayOf<Any?>(
                                    st, st, keyCode, keyCode, st, st, keyCode, keyCode, st, keyCode, st
                                )
                                var method = cache[1557327310]
                                if (method == null) {
                                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                    val owner = ReflectionCache.loadClass(
                                        54 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                        (Color.green(0) + 6094).toChar(),
                                        (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 334
                                    ) as Class<*>
                                    val nameStart: Byte = -1
                                    val nameBase = (nameStart + 1).toByte()
                                    val nameOut = arrayOfNulls<Any?>(1)
                                    // The seed is 0 or 9, which is 9.
                                    decodeBytes(nameStart, nameBase.toInt(), (nameBase.toInt() or 9).toByte().toShort(), nameOut)
                                    val intType = Int::class.javaPrimitiveType
                                    method = owner.getMethod(
                                        nameOut[0] as String,
                                        Any::class.java,
                                        Any::class.java,
                                        intType,
                                        intType,
                                        Any::class.java,
                                        Any::class.java,
                                        intType,
                                        intType,
                                        Any::class.java,
                                        intType,
                                        Any::class.java
                                    )
                                    cache.put(1557327310, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Row-major index: row rowSize, column pairIndex. For example, keyCode
                            // 5, rowSize 2 and pairIndex 3 give 13.
                            val i = st.rowSize * keyCode + st.pairIndex
                            val target = st.currIndex
                            outChars[target] = xorKey!![crossIndex]
                            outChars[target + 1] = xorKey[i]
                        } else {
                            val prevIndex = st.prevIndex
                            val rowSize = st.rowSize
                            // When prevIndex equals rowSize, both columns step back by one with
                            // wraparound, (c + keyCode - 1) % keyCode. With keyCode 5, column 0
                            // becomes 4 and column 3 becomes 2. The new columns are stored back
                            // into the state before the two table reads.
                            if (prevIndex == rowSize) {
                                st.gapIndex = (st.gapIndex + keyCode - 1) % keyCode
                                val gap = st.gapIndex
                                st.pairIndex = (pairIndex + keyCode - 1) % keyCode
                                val z = st.pairIndex
                                val target = st.currIndex
                                outChars[target] = xorKey!![prevIndex * keyCode + gap]
                                outChars[target + 1] = xorKey[rowSize * keyCode + z]
                            } else {
                                // Otherwise the columns are crossed: the first output uses row
                                // prevIndex with column pairIndex, and the second uses row rowSize
                                // with column gapIndex.
                                val second = rowSize * keyCode + st.gapIndex
                                val target = st.currIndex
                                outChars[target] = xorKey!![prevIndex * keyCode + pairIndex]
                                outChars[target + 1] = xorKey[second]
                            }
                        }
                    }
                    // The identical-pair branch only increments its local copy of the index, so
                    // st.currIndex still advances by exactly two per pair.
                    st.currIndex += 2
                }
            }

            // The final XOR with 0x359a covers all len positions, including the separately decoded
            // last character and identical pairs.
            for (i in 0 until len) {
                outChars[i] = (outChars[i].code xor 0x359a).toChar()
            }

            // The result is returned through out[0], and callers cast it to String.
            out[0] = String(outChars)
        }

        // Builds the name of a method used by the reflective lookups into out[0].
        private fun decodeBytes(start: Byte, offset: Int, seed: Short, out: Array<Any?>) {
            // Builds a Latin-1 string of 1 - 2*offset bytes: the first byte is seed+107, and each
            // later byte adds byteTable[block] to the running value.
            val src = byteTable
            var current = seed + 107
            // block is incremented at the top of each pass before any read, so with start -1 the
            // first table index read is 4.
            var block = start + 4
            val total = 1 - offset * 2
            val arr1 = ByteArray(total)
            var index = 0

            // If the table is null, the running value is replaced by total+block. With total 1,
            // the loop returns after writing one byte and never reads the table.
            if (src == null) {
                current = total + block
            }

            while (true) {
                block++
                val next = index + 1
                arr1[index] = current.toByte()

                if (next == total) {
                    // ISO-8859-1 maps each byte to the character with the same unsigned value, so
                    // the name's characters lie in 0–255.
                    out[0] = String(arr1, Charsets.ISO_8859_1)
                    return
                }

                current += src!![block]
                index = next
            }
        }
    }

    /**
     * Each step runs in a fixed order: log, resolve the session id, create and register the
     * storage, log, clear, log, set the environment, publish the state and set the version.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        val logger = Logger

        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val startOut = arrayOfNulls<Any?>(1)
        // The length and offset are computed from platform calls on fixed inputs; the logged text
        // depends on both.
        decodeString(
            "", 17 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
            (3 - TextUtils.lastIndexOf("", '0', 0, 0)).toByte(),
            startOut
        )
        // intern() returns the canonical instance of the decoded message before logging.
        logger.log((startOut[0] as String).intern())

        val sessionId: String = SessionIdResolver.resolveSessionId(context)
        logger.log("" + sessionId)

        val secure = SecureStorageFactory.createStorage(context)

        val manager = VisaInAppManager
        // The storage is registered as the manager's listener before clear() runs, so the listener
        // is in place when the storage is cleared.
        manager.setListener(secure)

        val storageOut = arrayOfNulls<Any?>(1)
        // Color.red(0) is 0, so the offset is 116.
        decodeString(
            "", 21 - TextUtils.indexOf("", "", 0, 0),
            (116 - Color.red(0)).toByte(),
            storageOut
        )
        logger.log((storageOut[0] as String).intern())

        secure.clear()

        val maxVolume = AudioTrack.getMaxVolume()
        val clearedOut = arrayOfNulls<Any?>(1)
        // Gravity.getAbsoluteGravity(0, 0) is 0, so the offset is 30; the length depends on the
        // sign of AudioTrack.getMaxVolume().
        decodeString(
            "", 23 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
            (30 - Gravity.getAbsoluteGravity(0, 0)).toByte(),
            clearedOut
        )
        logger.log((clearedOut[0] as String).intern())

        // The resolved session id is passed to setEnvironment before resolveAsync runs.
        manager.setEnvironment(sessionId)

        // The mutable state holder is fetched first and only assigned once resolveAsync has
        // returned, so it is updated with the finished result.
        val flow = VisaInAppManager.getMutableState()
        val newState = VisaInAppManager.resolveAsync(manager, secure)
        flow.value = newState

        // The version is the storage's session id, or the manager's default version when that is
        // null; this read comes after clear() and resolveAsync.
        manager.setVersion(secure.getSessionId() ?: manager.getDefaultVersion())
    }
}
