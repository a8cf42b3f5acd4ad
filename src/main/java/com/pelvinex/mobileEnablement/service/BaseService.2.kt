package com.pelvinex.mobileEnablement.service

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState3
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import java.lang.reflect.Method

@JvmField
var lookupBytes: ByteArray? = ByteArray(0)

@JvmField
var lookupMarker = 78

private var decodeCounter = 0
private var decodeToggle = 1
private var flowCounter = 0
private var flowToggle = 1

private val keyMask = -736471111660026564L

fun buildEndpoint(vararg segments: String?): Endpoint {
    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
    val firstKey = 41879 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
    val firstPattern = Regex(decodeString("", firstKey).intern())
    val secondKey = 26633 - View.resolveSizeAndState(0, 0, 0)
    val secondPattern = Regex(decodeString("", secondKey).intern())

    // keep only non-empty segments
    val kept = ArrayList<String>()
    for (index in 0 until segments.size) {
        val step = flowCounter + 77
        flowToggle = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val segment = segments[index]
        if (segment != null && segment.length != 0) {
            kept.add(segment)
        } else {
            val next = flowToggle + 77
            flowCounter = next % 128
        }
    }

    // strip both patterns from every segment
    val cleaned = ArrayList<String>(kept.size)
    val iterator = kept.iterator()
    val step = flowToggle + 7
    flowCounter = step % 128
    while (iterator.hasNext()) {
        val segment = iterator.next()
        val check = flowToggle + 53
        flowCounter = check % 128
        if (check % 2 != 0) {
            firstPattern.replaceFirst(segment, "")
            throw NullPointerException()
        }
        cleaned.add(secondPattern.replaceFirst(firstPattern.replaceFirst(segment, ""), ""))
    }

    val fraction2 = TypedValue.complexToFraction(0, 0.0f, 0.0f)
    val separatorKey = (if (fraction2 > 0.0f) 1 else if (fraction2 == 0.0f) 0 else -1) + 24533
    val path = cleaned.joinToString(decodeString("", separatorKey).intern())
    return Endpoint(path)
}

// Decodes an obfuscated string literal through reflectively resolved helpers.
private fun decodeString(encoded: String, key: Int): String {
    val chars = encoded.toCharArray()
    val state = DecodeState3()
    state.seed = key
    val length = chars.size
    val decoded = LongArray(length)

    // stage 1
    state.index = 0
    while (state.index < chars.size) {
        val position = state.index
        val current = chars[position]
        val cache = ReflectionCache.methodCache
        val value: Long = try {
            var method = cache[1447744431]
            if (method == null) {
                val owner = ReflectionCache.resolveClass(
                    46 - TextUtils.lastIndexOf("", '0', 0),
                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                    ExpandableListView.getPackedPositionType(0L) + 1427
                ) as Class<*>
                val first: Byte = 0
                val second = (first + 1).toByte()
                method = owner.getMethod(
                    lookupName(first, second, (second - 1).toByte()),
                    Int::class.javaPrimitiveType,
                    Any::class.java, Any::class.java
                )
                cache[1447744431] = method
            }
            (method as Method).invoke(null, current.code, state, state) as Long
        } catch (ex: Throwable) {
            throw ex.cause ?: ex
        }
        decoded[position] = value xor (keyMask xor 0xB000BEA0ECE844E6UL.toLong())

        try {
            var method = cache[-764595836]
            if (method == null) {
                val owner = ReflectionCache.resolveClass(
                    (ViewConfiguration.getScrollBarSize() shr 8) + 47,
                    (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                    756 - TextUtils.getOffsetBefore("", 0)
                ) as Class<*>
                val first: Byte = 0
                val second = first
                method = owner.getMethod(lookupName(first, second, second), Any::class.java, Any::class.java)
                cache[-764595836] = method
            }
            (method as Method).invoke(null, state, state)
        } catch (ex: Throwable) {
            throw ex.cause ?: ex
        }

        val tick = decodeCounter + 27
        decodeToggle = tick % 128
    }

    // stage 2
    val result = CharArray(length)
    state.index = 0
    val step = decodeToggle + 67
    decodeCounter = step % 128
    while (state.index < chars.size) {
        val position = state.index
        val check = decodeCounter + 41
        decodeToggle = check % 128
        if (check % 2 == 0) {
            result[position] = decoded[position].toInt().toChar()
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[-764595836]
                if (method == null) {
                    val owner = ReflectionCache.resolveClass(
                        47 - Color.argb(0, 0, 0, 0),
                        TextUtils.getTrimmedLength("").toChar(),
                        755 - TextUtils.indexOf("", '0')
                    ) as Class<*>
                    val first: Byte = 0
                    val second = first
                    method = owner.getMethod(lookupName(first, second, second), Any::class.java, Any::class.java)
                    cache[-764595836] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (ex: Throwable) {
                throw ex.cause ?: ex
            }
            12 / 0
            continue
        }
        result[position] = decoded[position].toInt().toChar()
        try {
            val cache = ReflectionCache.methodCache
            var method = cache[-764595836]
            if (method == null) {
                val owner = ReflectionCache.resolveClass(
                    46 - TextUtils.lastIndexOf("", '0'),
                    (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 756
                ) as Class<*>
                val first: Byte = 0
                val second = first
                method = owner.getMethod(lookupName(first, second, second), Any::class.java, Any::class.java)
                cache[-764595836] = method
            }
            (method as Method).invoke(null, state, state)
        } catch (ex: Throwable) {
            throw ex.cause ?: ex
        }
    }
    return String(result)
}

// Builds a reflective member name from lookupBytes.
private fun lookupName(first: Byte, second: Byte, third: Byte): String {
    val doubled = third * 2
    val source = lookupBytes
    var offset = 4 - first * 3
    var value = 115 - second * 3
    val bytes = ByteArray(1 - doubled)
    val last = 0 - doubled
    var pos: Int
    if (source == null) {
        value = -offset + last
        offset++
        pos = 0
    } else {
        pos = 0
    }
    while (true) {
        bytes[pos] = value.toByte()
        if (pos == last) {
            // each byte becomes one char with a zero high byte
            return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
        }
        pos++
        val next = source!![offset]
        offset++
        value = -next + value
    }
}
