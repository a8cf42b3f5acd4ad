package com.pelvinex.mobileEnablement.service

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import java.lang.reflect.Method
import java.util.UUID

@JvmField
var keyBytes: ByteArray? = null

@JvmField
var keyOffset: Int = 0

private var charTable: CharArray? = null
private var seedLong: Long = 0L
private var padChar: Char = '\u0000'
private var lookupTable: CharArray? = null
private var rollingIndexA = 0
private var rollingIndexB = 1
private var sequenceE = 0
private var sequenceJ = 1

@JvmField
val possible: String = run {
    initKeyBytes()
    initTables()
    val complexToFloat = TypedValue.complexToFloat(0)
    val offset = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
    val key = View.resolveSizeAndState(0, 0, 0).toChar()
    val length = 62 - Color.red(0)
    val out = arrayOfNulls<Any>(1)
    decodeLongs(offset, key, length, out)
    (out[0] as String).intern()
}

private val ANDROID: String = run {
    val offset = 62 - View.resolveSizeAndState(0, 0, 0)
    val key = ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 44526).toChar()
    val length = KeyEvent.keyCodeFromString("") + 7
    val out = arrayOfNulls<Any>(1)
    decodeLongs(offset, key, length, out)
    (out[0] as String).intern()
}

private val UNDEFINED: String = run {
    val elapsedRealtime = SystemClock.elapsedRealtime()
    val offset = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 68
    val key = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
    val elapsedRealtimeAgain = SystemClock.elapsedRealtime()
    val length = 10 - (if (elapsedRealtimeAgain < 0L) -1 else if (elapsedRealtimeAgain == 0L) 0 else 1)
    val out = arrayOfNulls<Any>(1)
    decodeLongs(offset, key, length, out)
    (out[0] as String).intern()
}

@JvmField
val SOFTWARE_VERSION_VDCA: String = run {
    val length = 7 - TextUtils.lastIndexOf("", '0')
    val key = (AndroidCharacter.getMirror('0').code + 7).toByte()
    val out = arrayOfNulls<Any>(1)
    decodeChars("", length, key, out)
    (out[0] as String).intern()
}

@JvmField
val SOFTWARE_ID_VDCA: String = run {
    val length = TextUtils.indexOf("", '0', 0, 0) + 5
    val key = ((ViewConfiguration.getWindowTouchSlop() shr 8) + 54).toByte()
    val out = arrayOfNulls<Any>(1)
    decodeChars("", length, key, out)
    (out[0] as String).intern()
}

@JvmField
val CR_POSTFIX_VDCA: String = run {
    val length = TextUtils.getTrimmedLength("") + 4
    val key = ((ViewConfiguration.getEdgeSlop() shr 16) + 16).toByte()
    val out = arrayOfNulls<Any>(1)
    decodeChars("", length, key, out)
    (out[0] as String).intern()
}

@JvmField
val API_AUTH_PATH_VDCA_CWS: String = run {
    val offset = 78 - ExpandableListView.getPackedPositionType(0L)
    val key = (View.getDefaultSize(0, 0) + 27698).toChar()
    val length = 15 - (ViewConfiguration.getFadingEdgeLength() shr 16)
    val out = arrayOfNulls<Any>(1)
    decodeLongs(offset, key, length, out)
    (out[0] as String).intern()
}

@JvmField
val API_AUTH_PATH_VDCA: String = run {
    val length = 11 - (ViewConfiguration.getLongPressTimeout() shr 16)
    val key = ((Process.myPid() shr 22) + 62).toByte()
    val out = arrayOfNulls<Any>(1)
    decodeChars("", length, key, out)
    (out[0] as String).intern()
}

@JvmField
val API_PRODUCT_PATH_VDCA: String = run {
    val offset = 92 - TextUtils.lastIndexOf("", '0')
    val key = View.MeasureSpec.getMode(0).toChar()
    val length = (ViewConfiguration.getEdgeSlop() shr 16) + 3
    val out = arrayOfNulls<Any>(1)
    decodeLongs(offset, key, length, out)
    (out[0] as String).intern()
}

@JvmField
val PRODUCT_CODE_DPS: String = run {
    val length = 51 - AndroidCharacter.getMirror('0').code
    val key = (24 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toByte()
    val out = arrayOfNulls<Any>(1)
    decodeChars("", length, key, out)
    val decoded = (out[0] as String).intern()
    val next = sequenceJ + 107
    sequenceE = next % 128
    decoded
}

fun generateCorrelationId(postFix: String): String {
    var id: String = UUID.randomUUID().toString()
    id = id.uppercase()
    val length = ((Process.getThreadPriority(0) + 20) shr 6) + 1
    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
    val key = (38 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toByte()
    val out = arrayOfNulls<Any>(1)
    decodeChars("", length, key, out)
    id = id.replace((out[0] as String).intern(), "")

    val result: String = id + "" + postFix
    val next = sequenceE + 105
    sequenceJ = next % 128
    if (next % 2 == 0) {
        throw NullPointerException()
    }
    return result
}

/**
 * Builds a 100-character id from randomly picked characters of a decoded string.
 */
fun generateDfpSessionId(): String {
    val start = sequenceJ + 119
    sequenceE = start % 128
    var sessionId = ""
    for (count in 1 until 101) {
        val random = Math.random()
        val lengthOffset = View.combineMeasuredStates(0, 0)
        val lengthKey = (AndroidCharacter.getMirror('0').code - 48).toChar()
        val lengthSize = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 62
        val lengthOut = arrayOfNulls<Any>(1)
        decodeLongs(lengthOffset, lengthKey, lengthSize, lengthOut)
        val charIndex = Math.floor(random * (lengthOut[0] as String).intern().length).toInt()
        val charOffset = (Process.getThreadPriority(0) + 20) shr 6
        val charKey = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
        val charSize = TextUtils.lastIndexOf("", '0', 0) + 63
        val charOut = arrayOfNulls<Any>(1)
        decodeLongs(charOffset, charKey, charSize, charOut)
        sessionId = sessionId + (charOut[0] as String).intern()[charIndex]
    }
    val end = sequenceE + 65
    sequenceJ = end % 128
    if (end % 2 == 0) {
        throw NullPointerException()
    }
    return sessionId
}

internal fun initKeyBytes() {
    keyBytes = byteArrayOf()
    keyOffset = 42
}

internal fun initTables() {
    charTable = charArrayOf()
    padChar = '\u5075'
    lookupTable = charArrayOf()
    seedLong = 3590629840871218118L
}

/**
 * Decodes a string from character pairs looked up in a square substitution table.
 */
private fun decodeChars(text: String, length: Int, key: Byte, out: Array<Any?>) {
    val textChars = text.toCharArray()
    val state = CipherState()
    var table = charTable
    if (table != null) {
        val tableLength = table.size
        val decodedTable = CharArray(tableLength)
        for (position in 0 until tableLength) {
            val tableChar = table[position]
            val decodedChar: Char = try {
                val args = arrayOf<Any?>(tableChar.code)
                val cache = ReflectionCache.cache
                var method = cache[-1023054478]
                if (method == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val holder = ReflectionCache.resolveClass(
                        (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 45,
                        ((ViewConfiguration.getTouchSlop() shr 8) + 12174).toChar(),
                        ImageFormat.getBitsPerPixel(0) + 1801
                    ) as Class<*>
                    val first = (keyOffset ushr 2).toByte()
                    val second = 0.toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(first.toInt(), second.toInt(), second.toInt(), nameOut)
                    method = holder.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[-1023054478] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            decodedTable[position] = decodedChar
        }
        table = decodedTable
    }

    val secretChar = padChar
    // side length of the square substitution table
    val gridChar: Char = try {
        val args = arrayOf<Any?>(secretChar.code)
        val cache = ReflectionCache.cache
        var method = cache[-1023054478]
        if (method == null) {
            val holder = ReflectionCache.resolveClass(
                46 - View.MeasureSpec.makeMeasureSpec(0, 0),
                ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 12174).toChar(),
                View.resolveSizeAndState(0, 0, 0) + 1800
            ) as Class<*>
            val first = (keyOffset ushr 2).toByte()
            val second = 0.toByte()
            val nameOut = arrayOfNulls<Any>(1)
            decodeMethodName(first.toInt(), second.toInt(), second.toInt(), nameOut)
            method = holder.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
            cache[-1023054478] = method
        }
        (method as Method).invoke(null, *args) as Char
    } catch (e: Throwable) {
        val cause = e.cause
        if (cause != null) {
            throw cause
        }
        throw e
    }
    val mapSize = gridChar.code

    val buffer = CharArray(length)

    val index: Int
    if (length % 2 != 0) {
        index = length - 1
        val element = textChars[index]
        val decoded = element.code - key
        buffer[index] = decoded.toChar()
    } else {
        index = length
    }

    if (index > 1) {
        val nextA = rollingIndexB + 33
        rollingIndexA = nextA % 128
        state.position = 0
        while (true) {
            val loopIndex = state.position
            if (loopIndex >= index) {
                break
            }
            val first = textChars[loopIndex]
            state.firstChar = first
            val second = textChars[loopIndex + 1]
            state.secondChar = second
            if (first == second) {
                val firstDecoded = first.code - key
                buffer[loopIndex] = firstDecoded.toChar()
                val secondDecoded = second.code - key
                buffer[loopIndex + 1] = secondDecoded.toChar()
                val nextB = rollingIndexA + 19
                rollingIndexB = nextB % 128
            } else {
                val pairResult: Int = try {
                    val args = arrayOf<Any?>(
                        state, state, mapSize, state, state, mapSize, state,
                        state, mapSize, state, state, mapSize, state
                    )
                    val cache = ReflectionCache.cache
                    var method = cache[1403117218]
                    if (method == null) {
                        val holder = ReflectionCache.resolveClass(
                            TextUtils.lastIndexOf("", '0', 0) + 47,
                            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 46912).toChar(),
                            1090 - KeyEvent.getModifierMetaStateMask().toByte()
                        ) as Class<*>
                        val zero = 0.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(14, zero.toInt(), zero.toInt(), nameOut)
                        val name = nameOut[0] as String
                        val intType = Int::class.javaPrimitiveType
                        val paramTypes = arrayOfNulls<Class<*>>(13)
                        paramTypes[0] = Any::class.java
                        paramTypes[1] = Any::class.java
                        paramTypes[2] = intType
                        paramTypes[3] = Any::class.java
                        paramTypes[4] = Any::class.java
                        paramTypes[5] = intType
                        paramTypes[6] = Any::class.java
                        paramTypes[7] = Any::class.java
                        paramTypes[8] = intType
                        paramTypes[9] = Any::class.java
                        paramTypes[10] = Any::class.java
                        paramTypes[11] = intType
                        paramTypes[12] = Any::class.java
                        method = holder.getMethod(name, *paramTypes)
                        cache[1403117218] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                val secondColumn = state.secondColumn
                if (pairResult == secondColumn) {
                    val columnResult: Int = try {
                        val args = arrayOf<Any?>(
                            state, state, mapSize, mapSize, state, state,
                            mapSize, mapSize, state, mapSize, state
                        )
                        val cache = ReflectionCache.cache
                        var method = cache[1557327310]
                        if (method == null) {
                            val holder = ReflectionCache.resolveClass(
                                TextUtils.getCapsMode("", 0, 0) + 54,
                                (6093 - MotionEvent.axisFromString("")).toChar(),
                                334 - TextUtils.lastIndexOf("", '0')
                            ) as Class<*>
                            val firstName = 5.toByte()
                            val secondName = (firstName - 5).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(firstName.toInt(), secondName.toInt(), secondName.toInt(), nameOut)
                            val name = nameOut[0] as String
                            val intType = Int::class.javaPrimitiveType
                            val paramTypes = arrayOfNulls<Class<*>>(11)
                            paramTypes[0] = Any::class.java
                            paramTypes[1] = Any::class.java
                            paramTypes[2] = intType
                            paramTypes[3] = intType
                            paramTypes[4] = Any::class.java
                            paramTypes[5] = Any::class.java
                            paramTypes[6] = intType
                            paramTypes[7] = intType
                            paramTypes[8] = Any::class.java
                            paramTypes[9] = intType
                            paramTypes[10] = Any::class.java
                            method = holder.getMethod(name, *paramTypes)
                            cache[1557327310] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    val mid = state.secondRow * mapSize + state.secondColumn
                    val current = state.position
                    buffer[current] = table!![columnResult]
                    buffer[current + 1] = table[mid]
                } else {
                    val firstRow = state.firstRow
                    val secondRow = state.secondRow
                    if (firstRow == secondRow) {
                        val differ = rollingIndexB + 61
                        rollingIndexA = differ % 128
                        state.firstColumn = (state.firstColumn + mapSize - 1) % mapSize
                        val firstColumn = state.firstColumn
                        state.secondColumn = (secondColumn + mapSize - 1) % mapSize
                        val shiftedSecondColumn = state.secondColumn
                        val current = state.position
                        buffer[current] = table!![firstRow * mapSize + firstColumn]
                        buffer[current + 1] = table[secondRow * mapSize + shiftedSecondColumn]
                    } else {
                        val secondIndex = secondRow * mapSize + state.firstColumn
                        val current = state.position
                        buffer[current] = table!![firstRow * mapSize + secondColumn]
                        buffer[current + 1] = table[secondIndex]
                    }
                }
            }
            state.position += 2
        }
    }

    var offsetIndex = 0
    while (offsetIndex < length) {
        val charAtOffset = buffer[offsetIndex]
        val xorKey = 0x359a
        val xorResult = charAtOffset.code xor xorKey
        buffer[offsetIndex] = xorResult.toChar()

        offsetIndex++
        val next = rollingIndexB + 67
        rollingIndexA = next % 128
    }

    val constructed = String(buffer)
    out[0] = constructed
}

/**
 * Decodes a string from the lookup table, mixing each character with the seed and key.
 */
private fun decodeLongs(offset: Int, key: Char, length: Int, out: Array<Any?>) {
    val state = DecodeState()
    val temp = LongArray(length)

    state.index = 0
    while (true) {
        val iIndex = state.index
        if (iIndex >= length) {
            break
        }
        val next = rollingIndexB + 61
        rollingIndexA = next % 128
        if (next % 2 != 0) {
            val lookupValue = lookupTable!![offset shr iIndex]
            val mixed: Long = try {
                val args = arrayOf<Any?>(lookupValue.code)
                val cache = ReflectionCache.cache
                var method = cache[1645692776]
                if (method == null) {
                    val holder = ReflectionCache.resolveClass(
                        47 - (ViewConfiguration.getScrollBarSize() shr 8),
                        (47809 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                        1613 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    ) as Class<*>
                    val first = (keyOffset and 7).toByte()
                    val second = (first - 2).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(first.toInt(), second.toInt(), second.toInt(), nameOut)
                    method = holder.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[1645692776] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val position = state.index.toLong()
            val seed = seedLong
            val decoded: Long = try {
                val args = arrayOf<Any?>(mixed, position, seed, key.code)
                val cache = ReflectionCache.cache
                var method = cache[622065320]
                if (method == null) {
                    val classOffset = Drawable.resolveOpacity(0, 0) + 47
                    val classKey = (26299 - Color.green(0)).toChar()
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val holder = ReflectionCache.resolveClass(
                        classOffset,
                        classKey,
                        1754 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                    ) as Class<*>
                    val first = 0.toByte()
                    val second = first
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(first.toInt(), second.toInt(), second.toInt(), nameOut)
                    val name = nameOut[0] as String
                    val longType = Long::class.javaPrimitiveType
                    val paramTypes = arrayOfNulls<Class<*>>(4)
                    paramTypes[0] = longType
                    paramTypes[1] = longType
                    paramTypes[2] = longType
                    paramTypes[3] = Int::class.javaPrimitiveType
                    method = holder.getMethod(name, *paramTypes)
                    cache[622065320] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            temp[iIndex] = decoded
            try {
                val args = arrayOf<Any?>(state, state)
                val cache = ReflectionCache.cache
                var method = cache[274625570]
                if (method == null) {
                    val classOffset = 47 - (Process.myTid() shr 22)
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    method = (ReflectionCache.resolveClass(
                        classOffset,
                        (1 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar(),
                        2601 - Color.argb(0, 0, 0, 0)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[274625570] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            continue
        }
        val lookupValue = lookupTable!![offset + iIndex]
        val mixed: Long = try {
            val args = arrayOf<Any?>(lookupValue.code)
            val cache = ReflectionCache.cache
            var method = cache[1645692776]
            if (method == null) {
                val holder = ReflectionCache.resolveClass(
                    47 - TextUtils.indexOf("", "", 0),
                    (47809 - KeyEvent.normalizeMetaState(0)).toChar(),
                    MotionEvent.axisFromString("") + 1614
                ) as Class<*>
                val first = (keyOffset and 7).toByte()
                val second = (first - 2).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                decodeMethodName(first.toInt(), second.toInt(), second.toInt(), nameOut)
                method = holder.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                cache[1645692776] = method
            }
            (method as Method).invoke(null, *args) as Long
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        val position = state.index.toLong()
        val seed = seedLong
        val decoded: Long = try {
            val args = arrayOf<Any?>(mixed, position, seed, key.code)
            val cache = ReflectionCache.cache
            var method = cache[622065320]
            if (method == null) {
                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                val holder = ReflectionCache.resolveClass(
                    46 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                    (26299 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                    TextUtils.getOffsetAfter("", 0) + 1753
                ) as Class<*>
                val first = 0.toByte()
                val second = first
                val nameOut = arrayOfNulls<Any>(1)
                decodeMethodName(first.toInt(), second.toInt(), second.toInt(), nameOut)
                val name = nameOut[0] as String
                val longType = Long::class.javaPrimitiveType
                val paramTypes = arrayOfNulls<Class<*>>(4)
                paramTypes[0] = longType
                paramTypes[1] = longType
                paramTypes[2] = longType
                paramTypes[3] = Int::class.javaPrimitiveType
                method = holder.getMethod(name, *paramTypes)
                cache[622065320] = method
            }
            (method as Method).invoke(null, *args) as Long
        } catch (e: Throwable) {
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        temp[iIndex] = decoded
        try {
            val args = arrayOf<Any?>(state, state)
            val cache = ReflectionCache.cache
            var method = cache[274625570]
            if (method == null) {
                method = (ReflectionCache.resolveClass(
                    ExpandableListView.getPackedPositionType(0L) + 47,
                    (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                    Color.argb(0, 0, 0, 0) + 2601
                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                cache[274625570] = method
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

    val result = CharArray(length)
    state.index = 0
    while (true) {
        val current = state.index
        if (current >= length) {
            break
        }
        result[current] = temp[current].toInt().toChar()
        try {
            val args = arrayOf<Any?>(state, state)
            val cache = ReflectionCache.cache
            var method = cache[274625570]
            if (method == null) {
                val classOffset = 46 - TextUtils.indexOf("", '0')
                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                method = (ReflectionCache.resolveClass(
                    classOffset,
                    (-1 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)).toChar(),
                    Drawable.resolveOpacity(0, 0) + 2601
                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                cache[274625570] = method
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

    val resultString = String(result)
    val next = rollingIndexB + 1
    rollingIndexA = next % 128
    if (next % 2 != 0) {
        throw NullPointerException()
    }
    out[0] = resultString
}

/**
 * Builds the name of a reflected method from the key bytes.
 */
private fun decodeMethodName(valueShift: Int, lengthFactor: Int, indexShift: Int, out: Array<Any?>) {
    val scaledLength = lengthFactor * 4
    var value = 121 - valueShift
    val bytes = keyBytes
    var index = 4 - indexShift * 3
    val result = ByteArray(1 - scaledLength)
    val last = 0 - scaledLength
    var position = 0
    if (bytes == null) {
        value = last + -index
        index++
    }
    while (true) {
        result[position] = value.toByte()
        val nextPosition = position + 1
        if (position == last) {
            out[0] = String(result, Charsets.ISO_8859_1)
            return
        }
        val delta = bytes!![index]
        index++
        position = nextPosition
        value += -delta
    }
}
