/*
 * Resolves an environment tag to an Environment, comparing lowercase forms under Locale.US.
 * Production and Sandbox match the in-app environment enum names directly; the other three
 * candidate names, and the two strings of each EnvironmentSource, are built at call time by
 * decodeString. decodeString remaps a character table and a key through a method looked up by
 * reflection, decodes the input two characters at a time using a shared CipherState, and writes
 * the result into a one-element out array that the caller reads right after the call. decodeName
 * builds those reflective method names from encodedData, and found methods are kept in
 * ReflectionCache.cache under fixed integer keys so each is looked up once. The companion fields
 * are shared mutable counters and tables that every call reads and updates.
 */
package com.pelvinex.mobileEnablement.displayCard.environment

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppEnvironment
import com.pelvinex.mobileEnablement.mepAnalytics.environment.AAcertEnvironment
import com.pelvinex.mobileEnablement.mepAnalytics.environment.Environment
import com.pelvinex.mobileEnablement.mepAnalytics.environment.EnvironmentSource
import com.pelvinex.mobileEnablement.mepAnalytics.environment.ProductionEnvironment
import com.pelvinex.mobileEnablement.mepAnalytics.environment.QAEnvironment
import com.pelvinex.mobileEnablement.mepAnalytics.environment.SandboxEnvironment
import java.lang.reflect.Method
import java.util.Locale

class EnvironmentRegistry {
    companion object {
        /**
         * Read only by the initializer, which derives cachedIndex from it.
         */
        private var stateSeed = 1
        private var cachedIndex = 0

        /**
         * Source bytes for decodeName; its size, cut to a byte, also seeds the start value and
         * length of each method name built from it.
         */
        private var encodedData: ByteArray? = byteArrayOf()
        const val encodedMarker: Int = 206
        /**
         * tokenA and tokenB are counters reassigned as (other + constant) % 128, so they stay in
         * 0..127.
         */
        private var tokenA = 0
        private var tokenB = 1
        /**
         * slotIndex is rewritten from slotBase at several exits of resolveEnvironment; nothing in
         * this class reads it back.
         */
        private var slotIndex = 0
        private var slotBase = 1
        /**
         * Character table indexed by the pair decoding; when non-null it is remapped entry by
         * entry at the start of every decodeString call, and the branches that index it need it to
         * be non-null.
         */
        private var encodedChars: CharArray? = charArrayOf()
        /**
         * Passed through the same reflective single-int method as the table; the char that comes
         * back sets the row width used in every table position.
         */
        private var xorKey: Char = '\u5075'

        /**
         * Runs once, when the companion is first initialized; the platform calls only evaluate
         * static helpers.
         */
        init {
            // Calls whose results are not used
            ViewConfiguration.getScrollFriction()
            Color.blue(0)
            ViewConfiguration.getFadingEdgeLength()
            View.resolveSizeAndState(0, 0, 0)
            ViewConfiguration.getScrollFriction()
            Color.red(0)
            View.resolveSize(0, 0)
            ViewConfiguration.getFadingEdgeLength()
            ViewConfiguration.getScrollFriction()
            // With stateSeed at 1 this sets cachedIndex to (1 + 7) % 128 = 8.
            cachedIndex = (stateSeed + 7) % 128
        }

        /**
         * Resolves an [Environment] from its name, ignoring case.
         * Names that match none of the known environments resolve to [QAEnvironment].
         */
        fun resolveEnvironment(tag: String): Environment {
            // With slotBase at 1 this stores (1 + 117) % 128 = 118.
            slotIndex = (slotBase + 117) % 128
            // A fixed locale keeps lowercasing independent of the device language, so a tag such
            // as "PRODUCTION" lowers the same way on every device.
            val locale = Locale.US
            val lowered = tag.lowercase(locale)
            val production = VisaInAppEnvironment.Production.name.lowercase(locale)
            // Both sides are lowered, so any casing of the enum name matches.
            if (lowered == production) {
                slotIndex = (slotBase + 61) % 128
                return ProductionEnvironment
            }
            val sandbox = VisaInAppEnvironment.Sandbox.name.lowercase(locale)
            if (lowered == sandbox) {
                return SandboxEnvironment
            }

            // One-element array used as an out parameter; decodeString stores the decoded String
            // in slot 0.
            val aacertKey = arrayOfNulls<Any>(1)
            // The length and seed arguments are computed from platform calls at run time rather
            // than written as literals.
            decodeString(
                "",
                Gravity.getAbsoluteGravity(0, 0) + 6,
                (29 - ExpandableListView.getPackedPositionChild(0L)).toByte(),
                aacertKey
            )
            // intern returns the canonical instance, but the comparison is still content equality
            // through ==.
            if (lowered == (aacertKey[0] as String).intern()) {
                val step = slotBase + 5
                slotIndex = step % 128
                if (step % 2 != 0) {
                    val environment = AAcertEnvironment
                    val unused = 52 / 0
                    return environment
                }
                return AAcertEnvironment
            }

            val customKey = arrayOfNulls<Any>(1)
            decodeString(
                "",
                8 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                (MotionEvent.axisFromString("") + 58).toByte(),
                customKey
            )
            // A match builds an EnvironmentSource from two further decoded strings, each needing
            // its own decodeString call.
            if (lowered == (customKey[0] as String).intern()) {
                val primary = arrayOfNulls<Any>(1)
                decodeString(
                    "",
                    8 - (ViewConfiguration.getLongPressTimeout() shr 16),
                    (57 - TextUtils.getOffsetBefore("", 0)).toByte(),
                    primary
                )
                val primaryValue = (primary[0] as String).intern()
                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                // The sign of the timeout shifts the length by one: negative gives 27, zero gives
                // 28, positive gives 29.
                val secondaryLength = (if (globalActionKeyTimeout < 0L) -1
                else if (globalActionKeyTimeout == 0L) 0 else 1) + 28
                val secondary = arrayOfNulls<Any>(1)
                decodeString(
                    "",
                    secondaryLength,
                    (15 - TextUtils.indexOf("", "")).toByte(),
                    secondary
                )
                val secondaryValue = (secondary[0] as String).intern()
                // primaryValue is the first constructor argument and secondaryValue the second;
                // swapping the calls would swap them.
                return EnvironmentSource(primaryValue, secondaryValue)
            }

            val alternateKey = arrayOfNulls<Any>(1)
            decodeString(
                "",
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 8,
                (7 - (ViewConfiguration.getPressedStateDuration() shr 16)).toByte(),
                alternateKey
            )
            // The alternate name is checked last, after the custom name, so a tag equal to both
            // would take the custom branch.
            if (lowered == (alternateKey[0] as String).intern()) {
                val primary = arrayOfNulls<Any>(1)
                decodeString(
                    "",
                    8 - (ViewConfiguration.getPressedStateDuration() shr 16),
                    (7 - KeyEvent.getDeadChar(0, 0)).toByte(),
                    primary
                )
                val primaryValue = (primary[0] as String).intern()
                val secondary = arrayOfNulls<Any>(1)
                decodeString(
                    "",
                    TextUtils.indexOf("", '0', 0) + 30,
                    (79 - ImageFormat.getBitsPerPixel(0)).toByte(),
                    secondary
                )
                val secondaryValue = (secondary[0] as String).intern()
                val environment = EnvironmentSource(primaryValue, secondaryValue)
                // With slotBase at 1 this stores 8.
                slotIndex = (slotBase + 7) % 128
                return environment
            }
            // Any tag that matches no name, including the empty string, falls back to
            // QAEnvironment.
            return QAEnvironment
        }

        /**
         * Produces exactly n chars from s, so s must hold at least n chars; characters are decoded
         * in pairs, an odd last char alone, then every output char is XORed with 0x359a before the
         * String is stored in out[0].
         */
        private fun decodeString(s: String, n: Int, seed: Byte, out: Array<Any?>) {
            tokenB = (tokenA + 79) % 128
            val chars = s.toCharArray()
            // Fresh state per call; the reflective methods receive it and the pair loop reads its
            // fields back after each call.
            val state = CipherState()
            // Reads the shared table; when it is null the remapping step is skipped and table
            // stays null.
            var table: CharArray? = encodedChars
            if (table != null) {
                val length = table.size
                // Remapped entries go into a new array, so encodedChars itself is left unchanged.
                val decodedTable = CharArray(length)
                var index = 0
                while (index < length) {
                    val loopStep = tokenA + 105
                    tokenB = loopStep % 128
                    // The parity of loopStep picks between two branches that look up the method
                    // under the same cache key.
                    if (loopStep % 2 == 0) {
                        val source = table[index]
                        val mapped = try {
                            val args = arrayOf<Any?>(source.code)
                            val methodCache = ReflectionCache.cache
                            // On a cache miss the owner class is loaded, the method name is built
                            // by decodeName, and a public method taking one int is found and
                            // stored, so later calls skip the lookup.
                            var method = methodCache[-1023054478]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 46,
                                    (TextUtils.lastIndexOf("", '0') + 12175).toChar(),
                                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 1800
                                ) as Class<*>
                                // The array size is cut to a byte; the same value is the start
                                // byte and, minus 4, the length seed of the name.
                                val dataLength = encodedData!!.size.toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, dataLength, (dataLength - 4).toByte().toInt(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methodCache[-1023054478] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Reflection wraps exceptions thrown by the target; rethrowing the
                            // cause shows callers the original exception, and the wrapper itself
                            // is rethrown only when it has no cause.
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        decodedTable[index] = mapped
                        continue
                    }
                    val source = table[index]
                    val mapped = try {
                        val args = arrayOf<Any?>(source.code)
                        val methodCache = ReflectionCache.cache
                        var method = methodCache[-1023054478]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                46 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                (12173 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                                View.resolveSizeAndState(0, 0, 0) + 1800
                            ) as Class<*>
                            val dataLength = encodedData!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, dataLength, (dataLength - 4).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methodCache[-1023054478] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    decodedTable[index] = mapped
                    index++
                }
                // From here on table refers to the remapped copy, which every later position
                // indexes.
                table = decodedTable
            }

            // The key char goes through the same single-int method as the table entries; key.code
            // is the row width in all position arithmetic below.
            val key = try {
                val args = arrayOf<Any?>(xorKey.code)
                val methodCache = ReflectionCache.cache
                var method = methodCache[-1023054478]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        46 - View.MeasureSpec.getSize(0),
                        (12174 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                        1799 - TextUtils.lastIndexOf("", '0', 0)
                    ) as Class<*>
                    val dataLength = encodedData!!.size.toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, dataLength, (dataLength - 4).toByte().toInt(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methodCache[-1023054478] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }

            // The output always has length n, whatever the length of s.
            val decoded = CharArray(n)
            val pairEnd: Int
            // An odd n leaves one unpaired last char, decoded by subtracting seed: for n = 7,
            // pairEnd is 6 and decoded[6] = chars[6] - seed.
            if (n % 2 != 0) {
                pairEnd = n - 1
                decoded[pairEnd] = (chars[pairEnd].code - seed).toChar()
            } else {
                pairEnd = n
            }
            // Pairs are read only when at least two chars remain; for n = 1 only the single-char
            // step runs.
            if (pairEnd > 1) {
                var next = 0
                while (true) {
                    // The index is written to state and read back, so progress follows whatever
                    // currIndex holds after each pair.
                    state.currIndex = next
                    val index = state.currIndex
                    if (index >= pairEnd) {
                        break
                    }
                    tokenB = (tokenA + 33) % 128
                    val first = chars[index]
                    state.currChar = first
                    val second = chars[index + 1]
                    state.prevChar = second
                    // A pair of identical chars skips the table and is shifted by seed, like the
                    // odd last char.
                    if (first == second) {
                        decoded[index] = (first.code - seed).toChar()
                        decoded[index + 1] = (second.code - seed).toChar()
                    } else {
                        // For differing chars a reflective method under key 1403117218 receives
                        // the state and the key width, and its int result is compared with
                        // state.pairIndex afterward.
                        val methodCache = ReflectionCache.cache
                        val position = try {
                            val args = arrayOf<Any?>(
                                state, state, key.code, state, state, key.code, state,
                                state, key.code, state, state, key.code, state
                            )
                            var method = methodCache[1403117218]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    46 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                    ((ViewConfiguration.getEdgeSlop() shr 16) + 46912).toChar(),
                                    Color.alpha(0) + 1091
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                // With all arguments 0, decodeName writes a single byte and
                                // returns without reading encodedData.
                                decodeName(zero.toInt(), zero, zero.toInt(), name)
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                method = owner.getMethod(name[0] as String, *parameterTypes)
                                methodCache[1403117218] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        // pairIndex is read after the call, so it reflects any change the call
                        // made to state.
                        val pairIndex = state.pairIndex
                        // A position equal to pairIndex takes the branch where a second reflective
                        // method gives the first table position.
                        if (position == pairIndex) {
                            val firstPosition = try {
                                val args = arrayOf<Any?>(
                                    state, state, key.code, key.code, state, state,
                                    key.code, key.code, state, key.code, state
                                )
                                var method = methodCache[1557327310]
                                if (method == null) {
                                    val length = PointF.length(0.0f, 0.0f)
                                    val classId = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 54
                                    val classKey = (Color.blue(0) + 6094).toChar()
                                    val threadTime = SystemClock.currentThreadTimeMillis()
                                    val owner = ReflectionCache.loadClass(
                                        classId,
                                        classKey,
                                        (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 334
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val name = arrayOfNulls<Any>(1)
                                    // The start byte is 0 or 9, that is 9, while the length seed
                                    // stays 0, so this name is again one byte long.
                                    decodeName(zero.toInt(), (zero.toInt() or 9).toByte(), zero.toInt(), name)
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    method = owner.getMethod(name[0] as String, *parameterTypes)
                                    methodCache[1557327310] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            // Position is row times width plus column: with key.code 5, rowSize 2
                            // and pairIndex 3 this is 2 * 5 + 3 = 13.
                            val secondPosition = state.rowSize * key.code + state.pairIndex
                            val target = state.currIndex
                            decoded[target] = table!![firstPosition]
                            decoded[target + 1] = table[secondPosition]
                        } else {
                            // Otherwise the two chars are placed by comparing prevIndex with
                            // rowSize.
                            val prevIndex = state.prevIndex
                            val rowSize = state.rowSize
                            // When both indexes are equal, the gap and pair columns each step back
                            // one place, wrapping at the width.
                            if (prevIndex == rowSize) {
                                tokenA = (tokenB + 121) % 128
                                // Adding key.code - 1 before the modulo avoids a negative result:
                                // with width 5 and gapIndex 0 this gives (0 + 4) % 5 = 4.
                                state.gapIndex = (state.gapIndex + key.code - 1) % key.code
                                val gap = state.gapIndex
                                state.pairIndex = (pairIndex + key.code - 1) % key.code
                                val pair = state.pairIndex
                                val target = state.currIndex
                                // Both chars come from the stepped columns, gap in row prevIndex
                                // and pair in row rowSize.
                                decoded[target] = table!![prevIndex * key.code + gap]
                                decoded[target + 1] = table[rowSize * key.code + pair]
                            } else {
                                // When the indexes differ the columns cross: row prevIndex takes
                                // pairIndex and row rowSize takes gapIndex.
                                val secondPosition = rowSize * key.code + state.gapIndex
                                val target = state.currIndex
                                decoded[target] = table!![prevIndex * key.code + pairIndex]
                                decoded[target + 1] = table[secondPosition]
                            }
                        }
                    }
                    // Advances two chars past the index held in state, so the loop ends once
                    // currIndex reaches pairEnd.
                    next = state.currIndex + 2
                }
            }

            // The XOR covers every output char, whether it came from the seed shift or from the
            // table.
            var o = 0
            while (o < n) {
                decoded[o] = (decoded[o].code xor 0x359a).toChar()
                o++
            }

            // Callers read slot 0 right after the call and cast it to String.
            out[0] = String(decoded)
        }

        /**
         * Builds a byte sequence starting at start + 107, each next byte being the running value
         * minus the next byte of encodedData, read from position 4 - offsetSeed * 3; the result
         * has 1 - 2 * lengthSeed bytes, so a length seed of -3 yields 7 bytes and a seed of 0
         * yields one.
         */
        private fun decodeName(offsetSeed: Int, start: Byte, lengthSeed: Int, out: Array<Any?>) {
            var value = start + 107
            val data = encodedData
            var pointer = 4 - offsetSeed * 3
            val doubled = lengthSeed * 2
            val result = ByteArray(1 - doubled)
            // The loop stops after writing index end, which equals the last index of result.
            val end = 0 - doubled
            var idx = -1
            // Without data the start value is lowered by the starting pointer, which then moves
            // forward by one.
            if (data == null) {
                var nextPointer = pointer
                nextPointer++
                idx = -1
                value = -pointer + value
                pointer = nextPointer
            }
            while (true) {
                // The first byte written is the start value itself; encodedData is read only when
                // more bytes follow.
                idx++
                result[idx] = value.toByte()
                if (idx == end) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
                    return
                }
                // Each read moves the pointer forward by one, so consecutive bytes consume
                // consecutive entries of encodedData.
                val current = data!![pointer]
                pointer++
                value = -current + value
            }
        }
    }
}
