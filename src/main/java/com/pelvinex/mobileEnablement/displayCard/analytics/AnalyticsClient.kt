/*
 * Sends analytics events to MepAnalyticsEngine, building each one against a shared map of user
 * properties. The map starts with the user id, stored under a key that the constructor gets from
 * decode, and setUserProperty adds or replaces entries after that. pushEvent logs
 * MepCrashlyticsEvent instances as CRASHLYTICS and every other event as ANALYTICS. decode builds
 * strings by passing each character through two static methods that it finds by reflection and
 * caches in ReflectionCache, and decodeName supplies their names from decodeTable. The companion
 * init fills that table and the counters before the first instance exists.
 */
package com.pelvinex.mobileEnablement.displayCard.analytics

import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.mepAnalytics.AnalyticsEvent
import com.pelvinex.mobileEnablement.mepAnalytics.EventType
import com.pelvinex.mobileEnablement.mepAnalytics.IMepAnalytics
import com.pelvinex.mobileEnablement.mepAnalytics.MepCrashlyticsEvent
import com.pelvinex.mobileEnablement.mepAnalytics.build
import com.pelvinex.mobileEnablement.mepAnalytics.engines.MepAnalyticsEngine
import com.pelvinex.mobileEnablement.mepAnalytics.utils.Utils
import java.lang.reflect.Method

class AnalyticsClient(userId: String? = null) : IMepAnalytics {

    /**
     * Passed to event.build on every push, so a property set here affects only events pushed after
     * it.
     */
    private val userProperties: MutableMap<String, Any> = mutableMapOf()

    init {
        // A size of 0 with mode 0 gives a measure spec of 0, so decode runs with seed 0.
        val seed = View.MeasureSpec.makeMeasureSpec(0, 0)
        val decoded = arrayOfNulls<Any>(1)
        // decode returns nothing and writes its string into decoded[0], a one-slot out array.
        decode("", seed, decoded)
        // The decoded string is interned and becomes the key under which userId is stored.
        with(Utils) { userProperties.putIfNotNull((decoded[0] as String).intern(), userId) }
    }

    override fun pushEvent(event: AnalyticsEvent) {
        // The counters only wrap through 0 to 127 and never change which branch runs. Starting
        // from callFlowState 0, this step sets callFlowSeed to 123.
        val entry = callFlowState + 123
        callFlowSeed = entry % 128
        val entryParity = entry % 2
        try {
            if (event is MepCrashlyticsEvent) {
                MepAnalyticsEngine.logEvent(event.build(userProperties), EventType.CRASHLYTICS)
                val exit = callFlowSeed + 25
                callFlowState = exit % 128
                val exitParity = exit % 2
            } else {
                MepAnalyticsEngine.logEvent(event.build(userProperties), EventType.ANALYTICS)
            }
        } catch (e: Exception) {
            // Any Exception from building or logging is printed and dropped, so pushEvent does not
            // pass it to the caller and that event is lost.
            e.printStackTrace()
        }
    }

    override fun setUserProperty(parameter: String, value: Any) {
        val entry = callFlowSeed + 117
        callFlowState = entry % 128
        val entryParity = entry % 2
        // An existing key is overwritten, so the last value set for a parameter wins.
        userProperties[parameter] = value
        val exit = callFlowSeed + 15
        callFlowState = exit % 128
        val exitParity = exit % 2
    }

    companion object {

        /**
         * Byte source for decodeName, filled by initDecodeTable when the companion is initialized.
         */
        @JvmField
        var decodeTable: ByteArray? = null

        @JvmField
        var decodeTableMarker: Int = 0

        private var decodeFlowState = 0
        private var decodeFlowSeed = 0
        private var callFlowState = 0
        private var callFlowSeed = 0
        private var cipherKey = 0L

        /**
         * Runs once, before any instance or decode call, so decodeTable and cipherKey are already
         * set when the constructor first decodes.
         */
        init {
            initDecodeTable()
            decodeFlowState = 0
            decodeFlowSeed = 1
            callFlowState = 0
            callFlowSeed = 1
            cipherKey = -7419616137465045139L
        }

        /**
         * Decodes an obfuscated string, running each character through cipher
         * step methods that are looked up by reflection and cached.
         */
        @JvmStatic
        private fun decode(encoded: String?, seed: Int, out: Array<Any?>) {
            val source = encoded?.toCharArray()
            val state = CipherState()
            val chars = CipherState.transform(cipherKey xor -0x144d7a6e9d128c81L, source, seed)
            // The first four chars act as a repeating mask and are left out of the result, so
            // decoding starts at index 4.
            state.index = 4
            val entry = decodeFlowSeed + 39
            decodeFlowState = entry % 128
            val entryParity = entry % 2
            while (state.index < chars.size) {
                val step = decodeFlowSeed + 119
                decodeFlowState = step % 128
                val stepParity = step % 2
                val index = state.index
                val offset = index - 4
                state.offset = offset
                // The mask char cycles with the index, so index 6 pairs with chars[2] and index 9
                // with chars[1]. Indices 0 to 3 are never overwritten, so the mask stays fixed for
                // the whole loop.
                val mixed = (chars[index].code xor chars[index % 4].code).toLong()
                val position = offset.toLong()
                val key = cipherKey
                val cache = ReflectionCache.cache
                val decodedChar = try {
                    val args = arrayOf<Any?>(mixed, position, key)
                    // The resolved Method is stored under a fixed key, so the class load and name
                    // lookup run only while the cache lacks that entry.
                    var method: Any? = cache[-275670213]
                    if (method == null) {
                        val cipherClass = ReflectionCache.loadClass(
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 47,
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                            ExpandableListView.getPackedPositionType(0L) + 756
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), second, (-second).toShort(), name)
                        method = cipherClass.getMethod(
                            name[0] as String,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE
                        )
                        cache[-275670213] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the callee's exception, so rethrowing the cause lets the
                    // caller see the original one.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                chars[index] = decodedChar
                try {
                    // Nothing else in the loop changes state.index, so the loop ends only if this
                    // call advances it.
                    val args = arrayOf<Any?>(state, state)
                    var method: Any? = cache[-462791564]
                    if (method == null) {
                        val length = 55 - View.MeasureSpec.makeMeasureSpec(0, 0)
                        val marker = (57449 - Drawable.resolveOpacity(0, 0)).toChar()
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val stepClass = ReflectionCache.loadClass(
                            length,
                            marker,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 608
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), second, (second - 1).toShort(), name)
                        method = stepClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-462791564] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // Drops the four mask chars, so an array of length 10 yields a 6-char string.
            out[0] = String(chars, 4, chars.size - 4)
        }

        /** Builds a method name from the decode table. */
        @JvmStatic
        private fun decodeName(length: Int, seed: Byte, offset: Short, out: Array<Any?>) {
            // Both callers pass length 0, so last is 0 and the loop stores one byte and returns
            // before it reads the table.
            var current = seed * 3 + 117
            val last = length * 2
            val table = decodeTable
            var position = offset + 4
            val bytes = ByteArray(last + 1)
            var index: Int
            if (table == null) {
                current = last + position
                index = 0
            } else {
                index = 0
            }
            while (true) {
                position++
                bytes[index] = current.toByte()
                if (index == last) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                current += table!![position]
            }
        }

        /**
         * Sets an empty table and the marker 196. The companion init calls it before it sets the
         * counters.
         */
        @JvmStatic
        internal fun initDecodeTable() {
            decodeTable = byteArrayOf()
            decodeTableMarker = 196
        }
    }
}
