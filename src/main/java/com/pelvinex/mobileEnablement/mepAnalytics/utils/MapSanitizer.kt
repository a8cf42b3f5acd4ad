/*
 * Prepares an analytics event map for storage: each key is rewritten and cut to 40 characters, and
 * each value is sanitized like a key, truncated to 100 characters, or replaced by a placeholder.
 * Every literal the code compares against or substitutes comes from decodeString. decodeString
 * rebuilds text from the encodedChars table through helper methods found by reflection. Those
 * helpers are named by decodeMethodName and cached in ReflectionCache.methodCache. The cache is
 * shared, so each helper is resolved only on its first use and is reused by every later decode.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.utils

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method

object MapSanitizer {
    // Encoded character table and key read by decodeString.
    private val encodedChars = charArrayOf()
    private const val DECODE_KEY = -4567419184196907056L

    // Encoded bytes read by decodeMethodName.
    private val methodNameBytes = byteArrayOf()

    /**
     * Builds a new map and leaves the input untouched; keys pass through sanitizeValue, and values
     * follow the three branches below.
     */
    @JvmStatic
    fun sanitizeMap(map: Map<String, Any?>): Map<String, Any> {
        val sanitizedMap = mutableMapOf<String, Any>()
        for ((key, value) in map) {
            val sanitizedKey = sanitizeValue(key)

            // The special key is decoded again on every iteration, with its offset, key and length
            // arguments computed from platform calls.
            val keyFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val lengthFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val specialKey = decodeString(
                ExpandableListView.getPackedPositionType(0L),
                (if (keyFraction > 0.0f) 1 else if (keyFraction == 0.0f) 0 else -1).toChar(),
                5 - (if (lengthFraction > 0.0f) 1 else if (lengthFraction == 0.0f) 0 else -1),
            ).intern()

            // A null value becomes the non-empty text "null" through toString, so it is not
            // treated as empty. The reserved check uses equals on the raw value, so only a String
            // value can match it.
            val sanitizedValue = when {
                // The value of this key is sanitized like a key
                key == specialKey -> sanitizeValue(value.toString())
                // Non-empty values other than the reserved one are truncated to 100 characters
                value.toString().isNotEmpty() && value != reservedValue() -> value.toString().take(100)
                // Empty and reserved values are replaced by a placeholder
                else -> decodeString(
                    9 - (ViewConfiguration.getLongPressTimeout() shr 16),
                    (29027 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                    8 - KeyEvent.getModifierMetaStateMask().toByte(),
                ).intern()
            }
            // Two input keys that sanitize to the same text collide here: the later value
            // overwrites the earlier one, and the entry keeps its first insertion position.
            sanitizedMap[sanitizedKey] = sanitizedValue
        }
        return sanitizedMap
    }

    /**
     * Called only for entries whose value text is non-empty, because the && in sanitizeMap
     * short-circuits.
     */
    private fun reservedValue(): String {
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
        return decodeString(
            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 5,
            Color.argb(0, 0, 0, 0).toChar(),
            5 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
        ).intern()
    }

    /**
     * sanitizeMap also uses this for keys. It replaces every occurrence of one decoded string with
     * another, passes the result through normalizePrefix, and keeps at most 40 characters: a
     * 55-character result is cut to its first 40, and a 12-character one is kept whole.
     */
    @JvmStatic
    fun sanitizeValue(value: String): String {
        val target = decodeString(
            MotionEvent.axisFromString("") + 19,
            (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1,
        ).intern()
        val replacement = decodeString(
            19 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
            ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 28998).toChar(),
            Color.blue(0) + 1,
        ).intern()
        val dynamicPattern = value.replace(target, replacement)
        return normalizePrefix(dynamicPattern).take(40)
    }

    private fun normalizePrefix(value: String): String {
        val prefix = decodeString(
            19 - (Process.myPid() shr 22),
            (28998 - TextUtils.getOffsetAfter("", 0)).toChar(),
            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1,
        ).intern()
        return if (value.startsWith(prefix)) {
            value
        } else if (value.isNotEmpty() && !value[0].isLetter()) {
            "" + value
        } else {
            value
        }
    }

    // Rethrows the cause of a reflective call failure, or the failure itself when it has none.
    private inline fun <T> unwrapInvocation(block: () -> T): T {
        // Method.invoke wraps a helper's exception in InvocationTargetException, so rethrowing the
        // cause lets callers see the helper's own exception type. Lookup failures that carry no
        // cause pass through unchanged.
        try {
            return block()
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Decodes `length` characters of the encoded table starting at `offset`
    // through helper methods resolved by reflection.
    private fun decodeString(offset: Int, key: Char, length: Int): String {
        // Works in two passes: the first fills decoded with one Long per character, and the second
        // narrows each value to a Char. A length of 0 returns an empty string without touching
        // reflection, and a negative length fails at the LongArray allocation. offset + length
        // must not exceed the table size, or reading encodedChars throws
        // ArrayIndexOutOfBoundsException.
        val state = DecodeState()
        val decoded = LongArray(length)
        // Each loop ends only because the third helper call moves state.index forward every round.
        // The index is reset to 0 before each pass because one state object drives both loops.
        state.index = 0
        while (state.index < length) {
            // The position is captured before the helpers run, so the table read and the stored
            // slot use this round's index even after state.index changes.
            val position = state.index
            val encodedChar = encodedChars[offset + position]
            val cache = ReflectionCache.methodCache

            val charValue = unwrapInvocation {
                // Each helper is looked up once under a fixed integer key in the shared cache and
                // reused by later calls. It is invoked with a null receiver, so the resolved
                // method has to be static.
                var method = cache[1645692776]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val owner = ReflectionCache.resolveClass(
                        47 - (ViewConfiguration.getScrollBarSize() shr 8),
                        (47810 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1613,
                    ) as Class<*>
                    val resolved = owner.getMethod(decodeMethodName(0, 0, 0), Int::class.javaPrimitiveType)
                    cache[1645692776] = resolved
                    method = resolved
                }
                (method as Method).invoke(null, encodedChar.code) as Long
            }

            // The index is read before the advance and is one of four inputs to the combining
            // helper, along with the first helper's result, DECODE_KEY and the key character's
            // code.
            val stateIndex = state.index.toLong()
            val decodedValue = unwrapInvocation {
                var method = cache[622065320]
                if (method == null) {
                    val owner = ReflectionCache.resolveClass(
                        47 - (ViewConfiguration.getTouchSlop() shr 8),
                        (26299 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                        View.resolveSizeAndState(0, 0, 0) + 1753,
                    ) as Class<*>
                    val longType = Long::class.javaPrimitiveType
                    val resolved = owner.getMethod(
                        decodeMethodName(0, 0, 1),
                        longType,
                        longType,
                        longType,
                        Int::class.javaPrimitiveType,
                    )
                    cache[622065320] = resolved
                    method = resolved
                }
                (method as Method).invoke(null, charValue, stateIndex, DECODE_KEY, key.code) as Long
            }
            decoded[position] = decodedValue

            // Advances state.index
            unwrapInvocation {
                var method = cache[274625570]
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = ReflectionCache.resolveClass(
                        48 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                        TextUtils.indexOf("", "", 0, 0).toChar(),
                        2602 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                    ) as Class<*>
                    val resolved = owner.getMethod("", Any::class.java, Any::class.java)
                    cache[274625570] = resolved
                    method = resolved
                }
                (method as Method).invoke(null, state, state)
            }
        }

        val chars = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val position = state.index
            // toInt().toChar() keeps only the low 16 bits, so a decoded value of 0x10041 yields
            // the same character as 0x41.
            chars[position] = decoded[position].toInt().toChar()

            // Advances state.index
            unwrapInvocation {
                // Shares its cache key with the first pass, which has already filled the entry
                // whenever this loop runs, unless the cache changed in between.
                val cache = ReflectionCache.methodCache
                var method = cache[274625570]
                if (method == null) {
                    val owner = ReflectionCache.resolveClass(
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 47,
                        (-1 - MotionEvent.axisFromString("")).toChar(),
                        2601 - (ViewConfiguration.getTapTimeout() shr 16),
                    ) as Class<*>
                    val resolved = owner.getMethod("", Any::class.java, Any::class.java)
                    cache[274625570] = resolved
                    method = resolved
                }
                (method as Method).invoke(null, state, state)
            }
        }
        return String(chars)
    }

    // Decodes a reflective method name from methodNameBytes, one byte per character.
    private fun decodeMethodName(lengthSeed: Int, offsetSeed: Int, valueSeed: Int): String {
        // Reads forward from offsetSeed * 3 + 4 and produces 1 - lengthSeed * 3 bytes, so
        // lengthSeed must be 0 or negative; a lengthSeed of 1 asks for a ByteArray of size -2 and
        // throws. For example, a lengthSeed of -1 gives lastIndex 3 and four bytes: the first is
        // valueSeed * 2 + 119, and each later one is the previous value minus the next table byte.
        var sourceIndex = offsetSeed * 3 + 4
        val lastIndex = -(lengthSeed * 3)
        var value = valueSeed * 2 + 119
        val bytes = ByteArray(lastIndex + 1)
        bytes[0] = value.toByte()
        for (position in 1..lastIndex) {
            // value is an Int, so the running subtraction does not wrap here; toByte then keeps
            // only its low 8 bits.
            value -= methodNameBytes[sourceIndex++]
            bytes[position] = value.toByte()
        }
        // Masking with 0xFF maps each byte to a char in 0..255, so a byte of -1 becomes char 255.
        return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
    }
}
