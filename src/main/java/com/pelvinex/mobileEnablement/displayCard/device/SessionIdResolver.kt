/*
 * Resolves a string that the code stores through VisaInAppManager's region setter, trying three
 * sources in turn: the value already stored, an entry in the app config's other info, and a
 * profiling request built from the configured environment. The entry key comes from decodeString,
 * which shifts, transforms, rotates and reverses characters, calling helpers found by reflection
 * and kept in ReflectionCache.methodCache. decodeBytes builds the reflected method names. The
 * companion's mutable counters are shared by every call and are updated without synchronization.
 */
package com.pelvinex.mobileEnablement.displayCard.device

import android.content.Context
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.environment.CardEnvironment
import com.pelvinex.mobileEnablement.displayCard.environment.SdkProfilerConfig
import com.pelvinex.mobileEnablement.displayCard.profiling2.ProfilingExecutor
import com.pelvinex.mobileEnablement.displayCard.profiling2.ProfilingRequest
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.module.inAppCore.VisaInAppManager
import java.lang.reflect.Method

internal class SessionIdResolver {
    /**
     * Every counter update below takes a value modulo 128, so the counters stay between 0 and 127.
     */
    companion object {
        // Counters driven by the obfuscated control flow.
        private var tempCounterA: Int = 0
        private var tempCounterB: Int = 1
        private val initialValue: Int = 160
        /**
         * decodeBytes reads this array; a null value is handled there by adjusting the start value
         * instead of reading bytes.
         */
        private var encodedData: ByteArray? = ByteArray(0)
        private var stateIndexA: Int = 0
        private var stateIndexB: Int = 1
        /**
         * Passed as the second int argument to the first reflected helper for every character that
         * decodeString handles.
         */
        private var stateSeed: Int = -377411465

        /**
         * Returns the stored value if there is one, otherwise the value from the app config's
         * other info, otherwise the result of a profiling request. The returned value is stored.
         */
        suspend fun resolveSessionId(context: Context): String {
        stateIndexB = ((stateIndexA + 85) % 128)
            // A non-empty stored value ends the lookup, so the config and profiling paths run only
            // while nothing has been stored yet.
            if (VisaInAppManager.getRegion().isNotEmpty()) {
                return VisaInAppManager.getRegion()
            } else {
                // The arguments are computed from platform calls at run time rather than written
                // as literals; the result serves only as the lookup key into otherInfo.
                val key = decodeString(
                    "",
                    SystemClock.elapsedRealtimeNanos().compareTo(0L) + 11,
                    245 - (ViewConfiguration.getPressedStateDuration() shr 16),
                    true,
                    ExpandableListView.getPackedPositionGroup(0L) + 7
                )
                // A null otherInfo map skips straight to the profiling request.
                val id = VisaInAppManager.getAppConfig().otherInfo
                if (id != null) {
                    val next = stateIndexB + 11
                    stateIndexA = next % 128
                    val hasKey = id.containsKey(key)
                    if (next % 2 != 0) {
                        44 / 0
                    }
                    // The entry is used only when the key is present and its string form is
                    // non-empty; otherwise control falls through to profiling.
                    if (hasKey && id[key].toString().isNotEmpty()) {
        stateIndexB = ((stateIndexA + 101) % 128)
                        // Storing the value makes the next call return early at the first check.
                        VisaInAppManager.setRegion(id[key].toString())
                        return id[key].toString()
                    }
        stateIndexA = ((stateIndexB + 67) % 128)
                }
                val executor = ProfilingExecutor()
                // The configured environment is mapped to an SdkProfilerConfig, whose profile id,
                // server URL and timeout fill the request.
                val request = buildRequest(CardEnvironment.Decoder.getStringForLevel(VisaInAppManager.getAppConfig().environment), context)
                val result = executor.execute(request)
        // The profiling result is stored just like a config value, so profiling runs at most until
        // a value has been stored.
        VisaInAppManager.setRegion(result.resultValue)
                return result.resultValue
            }
        }
        
        /**
         * Copies three fields of the config, together with the context, into a new
         * ProfilingRequest.
         */
        private fun buildRequest(config: SdkProfilerConfig, context: Context): ProfilingRequest {
            val request = ProfilingRequest(
                context,
                config.profileId,
                config.serverUrl,
                config.networkTimeOut
            )
        stateIndexB = ((stateIndexA + 101) % 128)
            return request
        }

        /**
         * Decodes [length] chars of [source] shifted by [offset] through reflected helpers,
         * then rotates the result by [rotation] and reverses it when [reverse] is set.
         */
        private fun decodeString(source: String?, length: Int, offset: Int, reverse: Boolean, rotation: Int): String {
            var chars: CharArray? = null
            if (source != null) {
                tempCounterB = (tempCounterA + 43) % 128
                chars = source.toCharArray()
                tempCounterA = (tempCounterB + 13) % 128
            }
            // The loop never increments cursor.index itself; it relies on the second reflected
            // helper, called with the cursor, to advance it, and would not end otherwise.
            val cursor = CharCursor()
            var decoded = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val position = cursor.index
                cursor.currentChar = chars!![position]
                // The first step adds offset to the char code; for example, 'a' (97) with offset 3
                // becomes 'd' (100) before the reflected helper transforms it further.
                decoded[position] = (offset + cursor.currentChar.code).toChar()
                val seed = stateSeed
                val methodCache = ReflectionCache.methodCache
                try {
                    // The Method is looked up by reflection only when the cache has nothing under
                    // this key, and is then stored under the same key for later calls.
                    var method = methodCache[-2080689191]
                    if (method == null) {
                        val type = ReflectionCache.getClassFromCache(
                            TextUtils.getOffsetAfter("", 0) + 48,
                            (KeyEvent.keyCodeFromString("") + 51596).toChar(),
                            2131 - TextUtils.indexOf("", "", 0, 0)
                        ) as Class<*>
                        // The helper's name comes from decodeBytes, and the helper takes two
                        // primitive ints.
                        method = type.getMethod(decodeBytes(0, 0, 1), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methodCache[-2080689191] = method
                    }
                    // The helper is static, since it is invoked with a null receiver, and its Char
                    // result replaces the shifted character.
                    decoded[position] = (method as Method).invoke(null, decoded[position].code, seed) as Char
                } catch (throwable: Throwable) {
                    // Reflection wraps errors in InvocationTargetException, so the cause is
                    // rethrown to surface the helper's own exception.
                    throw throwable.cause ?: throwable
                }
                try {
                    var method = methodCache[1654512762]
                    if (method == null) {
                        val type = ReflectionCache.getClassFromCache(
                            45 - TextUtils.indexOf("", '0', 0, 0),
                            (13274 - (Process.myTid() shr 22)).toChar(),
                            TextUtils.lastIndexOf("", '0') + 711
                        ) as Class<*>
                        method = type.getMethod(decodeBytes(0, 0, 0), Any::class.java, Any::class.java)
                        methodCache[1654512762] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (throwable: Throwable) {
                    throw throwable.cause ?: throwable
                }
            }
            // This rotates the text left by rotation places; for "abcde" with shift 2, "ab" is
            // copied to positions 3 and 4 and "cde" to positions 0 to 2, giving "cdeab".
            if (rotation > 0) {
                tempCounterB = (tempCounterA + 69) % 128
                cursor.shift = rotation
                // A copy is needed because both copies read from the unrotated text while writing
                // into decoded.
                val copy = CharArray(length)
                System.arraycopy(decoded, 0, copy, 0, length)
                System.arraycopy(copy, 0, decoded, length - cursor.shift, cursor.shift)
                System.arraycopy(copy, cursor.shift, decoded, 0, length - cursor.shift)
                tempCounterB = (tempCounterA + 115) % 128
            }
            if (reverse) {
                tempCounterB = (tempCounterA + 85) % 128
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val position = cursor.index
                    val step = tempCounterB + 55
                    tempCounterA = step % 128
                    if (step % 2 != 0) {
                        length / position
                        reversed[position] = decoded[0]
                        try {
                            val methodCache = ReflectionCache.methodCache
                            var method = methodCache[1654512762]
                            if (method == null) {
                                val type = ReflectionCache.getClassFromCache(
                                    47 - SystemClock.elapsedRealtime().compareTo(0L),
                                    (13275 - Process.getElapsedCpuTime().compareTo(0L)).toChar(),
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 710
                                ) as Class<*>
                                method = type.getMethod(decodeBytes(0, 0, 0), Any::class.java, Any::class.java)
                                methodCache[1654512762] = method
                            }
                            (method as Method).invoke(null, cursor, cursor)
                            continue
                        } catch (throwable: Throwable) {
                            throw throwable.cause ?: throwable
                        }
                    }
                    // Mirrors the index, so "cdeab" becomes "baedc"; the reflected helper then
                    // advances cursor.index, as in the first loop.
                    reversed[position] = decoded[length - position - 1]
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[1654512762]
                        if (method == null) {
                            val type = ReflectionCache.getClassFromCache(
                                46 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                (13273 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                710 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            ) as Class<*>
                            method = type.getMethod(decodeBytes(0, 0, 0), Any::class.java, Any::class.java)
                            methodCache[1654512762] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                }
                // The reversed array replaces decoded only after every position has been filled.
                decoded = reversed
            }
            return String(decoded)
        }

        /** Builds a name from [encodedData], starting at a value derived from [valueSeed]. */
        private fun decodeBytes(indexSeed: Byte, lengthSeed: Int, valueSeed: Int): String {
            // With lengthSeed 0, as in every call here, count is 1, so the loop writes one byte
            // and breaks before reading encodedData.
            val count = 1 - lengthSeed * 4
            val bytes = encodedData
            var value = valueSeed * 3 + 102
            // index is incremented before each read, so the first byte read from encodedData sits
            // at 4 minus twice indexSeed.
            var index = 3 - indexSeed * 2
            val result = ByteArray(count)
            var position = 0
            if (bytes == null) {
                value = count + value
            }
            while (true) {
                result[position] = value.toByte()
                position++
                index++
                if (position == count) {
                    break
                }
                // Each later output byte is the previous value plus the next input byte; toByte
                // keeps only the low 8 bits of the running sum.
                value = bytes!![index] + value
            }
            // Each byte becomes one char with a zero high byte.
            return String(CharArray(count) { (result[it].toInt() and 0xFF).toChar() })
        }
    }
}
