/*
 * Turns an analytics event into a flat map. build gets the key strings for name, category and
 * label at run time by calling the companion's decode with values computed from Android platform
 * calls, then merges in the caller's parameters. decode fills a one-slot output array. To do so it
 * uses static methods found by reflection and kept in ReflectionCache under fixed integer ids,
 * along with the companion's seeds and its byte or short table. buildName supplies the names of
 * some of those reflected methods. The companion's counterA and counterB are shared mutable state
 * that decode updates and reads to pick branches.
 */
package com.pelvinex.mobileEnablement.mepAnalytics

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState2
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.mepAnalytics.utils.Utils
import java.lang.reflect.Method
import java.util.HashMap
import java.util.LinkedHashMap

class MepAnalyticsEvent (
    override val name: String,
    override val category: String? = null,
    override val label: String? = null,
    override val parameters: Map<String, Any> = LinkedHashMap()) : AnalyticsEvent {

    /**
     * Each key is produced the same way: five arguments are computed, decode writes the key into a
     * one-element array, and the result is cast to String and interned before use.
     */
    override fun build(): Map<String, Any> {
        // The fixed keys go into this map first so that the parameters merged at the end can
        // override them.
        val event = HashMap<String, Any>()
        // Brings Utils into scope so its putIfNotNull extension can be called on the map inside
        // each with block.
        val utils = Utils

        // complexToFraction with a zero value gives 0.0f, so the sign test adds nothing and the
        // offset is the constant itself. The other arguments follow the same pattern: a constant
        // shifted by the sign or high bits of a platform value.
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val nameOffset = 639910917 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val nameAddend = (TextUtils.indexOf("", '0') + 123).toShort()
        val nameLength = -77 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        val nameStart = 1013022328 - (android.os.Process.myPid() shr 22)
        val nameMask = Color.argb(0, 0, 0, 0).toByte()
        val nameKey = arrayOfNulls<Any>(1)
        // decode must run before the key is read, since nameKey[0] stays null until decode stores
        // into it and the cast below would then fail.
        decode(nameOffset, nameAddend, nameLength, nameStart, nameMask, nameKey)
        with(utils) { event.putIfNotNull((nameKey[0] as String).intern(), name) }

        // Category and label pass nullable values to the same putIfNotNull extension used for the
        // name.
        val categoryOffset = 639910921 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val categoryAddend = (View.resolveSizeAndState(0, 0, 0) - 22).toShort()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val categoryLength = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 69
        val categoryStart = 1013022328 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val categoryMask = TextUtils.getOffsetAfter("", 0).toByte()
        val categoryKey = arrayOfNulls<Any>(1)
        decode(categoryOffset, categoryAddend, categoryLength, categoryStart, categoryMask, categoryKey)
        with(utils) { event.putIfNotNull((categoryKey[0] as String).intern(), category) }

        val labelOffset = 639910934 - View.MeasureSpec.getSize(0)
        val labelAddend = (102 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toShort()
        val labelLength = -72 - TextUtils.lastIndexOf("", '0', 0)
        val labelStart = TextUtils.indexOf("", "", 0) + 1013022328
        val labelMask = (-1 - ExpandableListView.getPackedPositionChild(0L)).toByte()
        val labelKey = arrayOfNulls<Any>(1)
        decode(labelOffset, labelAddend, labelLength, labelStart, labelMask, labelKey)
        with(utils) { event.putIfNotNull((labelKey[0] as String).intern(), label) }

        // Map plus builds a new map. Where a parameter key equals one of the decoded keys, the
        // parameter value wins, because entries on the right replace earlier ones.
        return event + parameters
    }

    /**
     * Every member here is shared by all MepAnalyticsEvent instances and by every decode call.
     */
    companion object {
        /**
         * Source bytes that buildName subtracts, one at a time, from its running value after it
         * writes the first byte.
         */
        @JvmField
        val nameBytes: ByteArray? = ByteArray(0)
        @JvmField
        val nameSeed: Int = 252

        /**
         * Read by decode only when byteTable is null; it is indexed with the same start and index
         * arithmetic as the byte table.
         */
        private val shortTable: ShortArray? = null
        /**
         * counterA and counterB stay in 0..127 through the modulo steps in decode. Their parity
         * picks between branches, so the path decode takes depends on the calls made before it.
         */
        private var counterA = 0
        private var counterB = 1
        /**
         * lengthSeed, offsetSeed and charSeed are either passed to the reflected methods or XORed
         * with the same 64-bit mask before use.
         */
        private val lengthSeed = 1379699835
        private val offsetSeed = -1947781166
        private val charSeed = -1851650620
        private val byteTable: ByteArray? = ByteArray(0)

        // Decodes an encoded string and stores it in out[0]
        private fun decode(offset: Int, addend: Short, lengthCode: Int, startCode: Int, mask: Byte, out: Array<Any?>) {
            // state carries index, current, previous and counter from the reflected
            // first-character call into the loop that produces the rest.
            val state = DecodeState2()
            val builder = StringBuilder()
            val lengthSeedValue = lengthSeed
            var length: Int
            // The reflected call turns lengthCode and lengthSeed into the string length, or into
            // -1 when the length has to be read from a table instead.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = lengthSeedValue
                args[0] = lengthCode
                val cache = ReflectionCache.cache
                // The Method is looked up once and stored under this id. The same id is used again
                // further down, so both lookups must resolve to the same two-int method.
                var method = cache.get(-841568476)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(View.getDefaultSize(0, 0) + 46,
                            (57932 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                            2226 - Color.argb(0, 0, 0, 0)) as Class<*>
                    method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-841568476, method)
                }
                length = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // fromTable records whether the length came from a table. It later adds one to the
            // start index.
            val fromTable = if (length == -1) 1 else 0
            if (fromTable != 0) {
                // Each table byte goes through a reflected single-int method into a new array. The
                // result replaces only the local table, so the lookup below still reads the field
                // byteTable.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val converted = ByteArray(size)
                    for (index in 0 until size) {
                        val value = table[index]
                        val convertedValue: Byte
                        try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = ReflectionCache.cache
                            var method = cache.get(-2010715862)
                            if (method == null) {
                                val classCode = 47 - View.MeasureSpec.getMode(0)
                                val classKey = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 20770).toChar()
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val cls = ReflectionCache.loadClass(classCode, classKey,
                                        1381 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)) as Class<*>
                                val zero = 0.toByte()
                                val zeroCopy = zero
                                val methodName = arrayOfNulls<Any>(1)
                                buildName(zero.toInt(), zeroCopy.toInt(), zeroCopy.toInt(), methodName)
                                // The method name comes from buildName; with a first argument of 0
                                // the name has a single character.
                                method = cls.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                                cache.put(-2010715862, method)
                            }
                            convertedValue = (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        converted[index] = convertedValue
                    }
                    val counter = counterA + 55
                    counterB = counter % 128
                    table = converted
                }
                if (table != null) {
                    val tableValues = byteTable
                    val offsetSeedValue = offsetSeed
                    val position: Int
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = offsetSeedValue
                        args[0] = offset
                        val cache = ReflectionCache.cache
                        var method = cache.get(-841568476)
                        if (method == null) {
                            val classCode = 46 - TextUtils.getOffsetBefore("", 0)
                            val classKey = (KeyEvent.getDeadChar(0, 0) + 57932).toChar()
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val cls = ReflectionCache.loadClass(classCode, classKey,
                                    (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 2225) as Class<*>
                            method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache.put(-841568476, method)
                        }
                        // position comes from the same two-int method as the length, this time
                        // given offset and offsetSeed.
                        position = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // Byte case: the table entry and lengthSeed are each XORed with the mask and
                    // added, and the sum is cut to a signed byte. The length therefore falls in
                    // -128..127, and only a positive result produces characters.
                    length = ((tableValues!![position].toLong() xor 0x4eed8ec0523c8c29L).toInt().toByte()
                            + (lengthSeed.toLong() xor 0x4eed8ec0523c8c29L).toInt()).toByte().toInt()
                } else {
                    // Short case: offset plus the masked offsetSeed indexes shortTable, and the
                    // entry plus the masked lengthSeed is cut to a signed short.
                    length = ((shortTable!![offset + (offsetSeed.toLong() xor 0x4eed8ec0523c8c29L).toInt()].toLong()
                            xor 0x4eed8ec0523c8c29L).toInt().toShort()
                            + (lengthSeed.toLong() xor 0x4eed8ec0523c8c29L).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips all character work and leaves the builder empty.
            if (length > 0) {
                val counter = counterB + 99
                counterA = counter % 128
                val start: Int
                val adjust: Int
                // An odd counter uses a shift-based start index and an even one an additive start.
                // Both add 1 when the length came from a table.
                if (counter % 2 != 0) {
                    start = (offset ushr length ushr 3) - (offsetSeed * 5687358861103369257L).toInt()
                    adjust = if (fromTable != 0) 1 else 0
                } else {
                    start = offset + length - 2 + (offsetSeed.toLong() xor 0x4eed8ec0523c8c29L).toInt()
                    adjust = if (fromTable == 1) 1 else 0
                }
                // The character loop below starts reading at state.index and moves one element
                // lower for each character.
                state.index = start + adjust
                val charSeedValue = charSeed
                val result: Any?
                try {
                    // The reflected four-argument call receives state, startCode, charSeed and the
                    // builder, and sets state.current to the first character. That character is
                    // appended to the StringBuilder the call returns.
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = charSeedValue
                    args[1] = startCode
                    args[0] = state
                    val cache = ReflectionCache.cache
                    var method = cache.get(-1310012902)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass((android.os.Process.myTid() shr 22) + 46,
                                (12174 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                                1799 - ExpandableListView.getPackedPositionChild(0L)) as Class<*>
                        val first = 0.toByte()
                        val second = (first + 1).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        buildName(first.toInt(), second.toInt(), (second - 1).toByte().toInt(), methodName)
                        method = cls.getMethod(methodName[0] as String, Any::class.java,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java)
                        cache.put(-1310012902, method)
                    }
                    result = (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                (result as StringBuilder).append(state.current)
                // previous must hold the first character before the loop, since each later
                // character is computed as a delta from it.
                state.previous = state.current
                // This conversion again replaces only the local table; the loop reads byteTable
                // directly and applies the mask itself.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val converted = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        val loopCounter = counterA + 9
                        counterB = loopCounter % 128
                        if (loopCounter % 2 == 0) {
                            converted[index] = (table[index] + 5687358861103369257L).toInt().toByte()
                            continue
                        }
                        converted[index] = (table[index].toLong() xor 0x4eed8ec0523c8c29L).toInt().toByte()
                        index++
                    }
                    table = converted
                }
                var step: Int
                val useTable: Int
                // useTable fixes, for the whole loop, whether characters come from byteTable or
                // from shortTable. The step starts at 1 because the first character is already in
                // the builder.
                if (table != null) {
                    val tableCounter = counterA + 61
                    counterB = tableCounter % 128
                    step = 1
                    useTable = 1
                } else {
                    step = 1
                    useTable = 0
                }
                // Produces characters for counter values 1 through length - 1, so a length of 5
                // yields the first character plus four more.
                while (true) {
                    state.counter = step
                    if (state.counter >= length) {
                        break
                    }
                    if (useTable != 0) {
                        val charCounter = counterB + 91
                        counterA = charCounter % 128
                        // Each step reads the entry at state.index and then moves the index down.
                        // The entry is masked, addend is added, the sum is cut to a byte and XORed
                        // with mask, and the result is added to the previous character code. For
                        // example, a previous code of 97 and a delta of 1 gives code 98.
                        val value = (byteTable!![state.index--].toLong() xor 0x4eed8ec0523c8c29L).toInt().toByte()
                        state.current = (state.previous.code + ((value + addend).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.index--].toLong() xor 0x4eed8ec0523c8c29L).toInt().toShort()
                        // The same step over shortTable, cut to a short instead of a byte, so each
                        // delta can be larger.
                        state.current = (state.previous.code + ((value + addend).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    step = state.counter + 1
                }
            }
            // Written even when the length was not positive, so callers always find a String in
            // out[0] when decode returns normally.
            out[0] = builder.toString()
        }

        // Builds a method name from nameBytes and stores it in out[0]
        private fun buildName(first: Int, second: Int, third: Int, out: Array<Any?>) {
            // Writes into an array of size 1 - 4 * first. index starts at -1 and is incremented
            // before each write.
            val source = nameBytes
            // position and value come from third and second. When first is 0 the array holds one
            // byte, and the loop returns right after writing it.
            var position = third * 2 + 4
            var value = second * 4 + 114
            val scaled = first * 4
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            var index = -1
            // With a null source, the starting value is recomputed from last and position, and
            // position moves up by one.
            if (source == null) {
                var next = position
                next++
                value = last + -position
                position = next
                index = -1
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                // Stops after writing the slot at last. Each byte becomes a char through its
                // unsigned value, so codes fall in 0..255.
                if (index == last) {
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Before each further byte, the next source byte is subtracted from the running
                // value and position advances.
                val current = source!![position]
                position++
                value += -current
            }
        }
    }
}
