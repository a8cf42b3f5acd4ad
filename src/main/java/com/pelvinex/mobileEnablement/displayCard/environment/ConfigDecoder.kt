/*
 * Builds an EnvironmentConfiguration for one session. It copies the connection fields of a base
 * configuration, fills five further string slots with text rebuilt by decode, and adds the in-app
 * manager's base environment and a provider for the session id. decode builds each string one
 * character at a time: each new character is the previous one shifted by a masked entry of the
 * data table. Its helper steps are found by reflection and kept in ReflectionCache.methodCache
 * under fixed ids, and decodeMethodName rebuilds helper method names from nameTable. The counters
 * pos, pos2, cursor and cursorNext are shared mutable state, stepped modulo 128 on each call with
 * no synchronization.
 */
package com.pelvinex.mobileEnablement.displayCard.environment

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState2
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.module.inAppCore.VisaInAppManager
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import java.lang.reflect.Method

/**
 * Stateless towards callers: the only entry point is withSession, and every other member supports
 * decode or the counters it steps.
 */
object ConfigDecoder {

    /**
     * Byte table read by decodeMethodName, which adds its entries one by one to a running byte
     * value to form a method name.
     */
    @JvmField
    val nameTable: ByteArray = byteArrayOf()

    @JvmField
    val nameTableMarker: Int = 182

    /**
     * 16-bit table that decode reads in place of data in its short-width branches.
     */
    private var shortData: ShortArray? = null
    /**
     * cursor and cursorNext step each other forward as (value + constant) % 128, so both always
     * stay in 0..127.
     */
    private var cursor: Int = 0
    private var cursorNext: Int = 1
    /**
     * pos and pos2 step each other like cursor and cursorNext. For example, pos 0 gives pos2 = (0
     * + 121) % 128 = 121.
     */
    private var pos: Int = 0
    private var pos2: Int = 1
    /**
     * The three keys are passed as arguments to the reflective helpers. key1 and key2 are also
     * XOR-masked into lengths and indexes.
     */
    private val key1: Int = 1379699793
    private val key2: Int = -268920139
    private val key3: Int = -324484120
    /**
     * Byte table that decode walks to produce every character after the first.
     */
    private var data: ByteArray = byteArrayOf()

    /**
     * Returns a new configuration for sessionId built from base. base is only read, and the result
     * comes from buildConfig.
     */
    @JvmStatic
    fun withSession(
        base: EnvironmentConfiguration,
        sessionId: String,
    ): EnvironmentConfiguration {
        // Steps pos2 from pos before building, then steps pos from pos2 afterwards, keeping both
        // in 0..127.
        val start = pos + 121
        pos2 = start % 128
        val parity = start % 2
        val configuration = buildConfig(base, sessionId)
        if (parity == 0) {
            44 / 0
        }
        val next = pos2 + 107
        pos = next % 128
        if (next % 2 != 0) {
            48 / 0
        }
        return configuration
    }

    /**
     * Assembles the configuration in the constructor's positional order. The eight base fields
     * come first, then the five decoded strings, the base environment, the session-id provider,
     * and channel passed by name.
     */
    private fun buildConfig(
        base: EnvironmentConfiguration,
        sessionId: String,
    ): EnvironmentConfiguration {
        val baseUrl = base.baseUrl
        val appVersion = base.appVersion
        val vAppId = base.vAppId
        val externalAppId = base.externalAppId
        val packageName = base.packageName
        val sbox = base.sbox
        val keyAgreementJson = base.keyAgreementJson
        val keyAuthenticityJson = base.keyAuthenticityJson
        // Each decoded value is interned, so equal decoded results share one String instance from
        // the pool.
        val firstEntry: String = decode(
            1111222628 - Color.green(0),
            (-1 - MotionEvent.axisFromString("")).toShort(),
            -115 - ViewConfiguration.getZoomControlsTimeout().let {
                // Maps the timeout to its sign (-1, 0 or 1), so this argument is -115 minus that
                // sign. The same pattern appears wherever a value is reduced by a three-way
                // comparison.
                if (it < 0L) -1
                else if (it == 0L) 0
                else 1
            },
            1097576597 - TypedValue.complexToFraction(0, 0.0f, 0.0f).let {
                if (it > 0.0f) 1
                else if (it == 0.0f) 0
                else -1
            },
            (KeyEvent.getModifierMetaStateMask().toByte() + 60).toByte()
        ).intern()
        val secondEntry: String = decode(
            TextUtils.lastIndexOf("", '0', 0, 0) + 1111222632,
            View.MeasureSpec.getMode(0).toShort(),
            TextUtils.indexOf("", '0', 0) - 114,
            1097576564 - ViewConfiguration.getGlobalActionKeyTimeout().let {
                if (it < 0L) -1
                else if (it == 0L) 0
                else 1
            },
            (-92 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toByte()
        ).intern()
        val thirdEntry: String = decode(
            1111222635 - Color.red(0),
            KeyEvent.normalizeMetaState(0).toShort(),
            (KeyEvent.getMaxKeyCode() shr 16) - 117,
            1097576579 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
            (TextUtils.getCapsMode("", 0, 0) - 77).toByte()
        ).intern()
        val fourthEntry: String = decode(
            1111222637 - Color.argb(0, 0, 0, 0),
            (ViewConfiguration.getZoomControlsTimeout().let {
                if (it < 0L) -1
                else if (it == 0L) 0
                else 1
            } - 1).toShort(),
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 117,
            1097576611 - Gravity.getAbsoluteGravity(0, 0),
            (-124 - Color.argb(0, 0, 0, 0)).toByte()
        ).intern()
        val fifthEntry: String = decode(
            1111222639 - (ViewConfiguration.getTouchSlop() shr 8),
            Color.green(0).toShort(),
            -109 - View.resolveSizeAndState(0, 0, 0),
            TextUtils.getOffsetAfter("", 0) + 1097576629,
            (TextUtils.indexOf("", '0') - 118).toByte()
        ).intern()
        // Read at build time, so a later change in the manager does not reach this configuration.
        val baseEnvironment = VisaInAppManager.getBaseEnvironment()
        // The provider captures sessionId and returns that same string on every call.
        val sessionIdProvider = { sessionId }
        val channel = base.channel
        val configuration = EnvironmentConfiguration(
            baseUrl, appVersion, vAppId, externalAppId, packageName, sbox,
            keyAgreementJson, keyAuthenticityJson, firstEntry, secondEntry, thirdEntry,
            fourthEntry, fifthEntry, baseEnvironment, sessionIdProvider,
            channel = channel
        )
        val next = pos + 93
        pos2 = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return configuration
    }

    // Rebuilds an encoded string from the key tables; helper methods are resolved
    // reflectively and cached by id.
    private fun decode(
        startIndex: Int,
        offset: Short,
        lengthSeed: Int,
        stateSeed: Int,
        mask: Byte,
    ): String {
        try {
            val decodeState = DecodeState2()
            val stringBuilder = StringBuilder()
            val firstKey = key1
            // The first reflective helper takes lengthSeed and key1 and yields the string length.
            // A result of -1 switches to the table-based length below.
            var length: Int = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = firstKey
                args[0] = lengthSeed
                val cache = ReflectionCache.methodCache
                // Looked up once per process and stored under this id. Later calls reuse the
                // cached Method without class loading.
                var method: Any? = cache[-841568476]
                if (method == null) {
                    val classSeed = KeyEvent.keyCodeFromString("") + 46
                    val classKey = (57932 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val type = ReflectionCache.loadClass(
                        classSeed, classKey,
                        2227 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                    ) as Class<*>
                    method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-841568476] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Reflection wraps helper failures. Rethrowing the cause makes callers see the
                // helper's own exception instead of the wrapper.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // useTable is 1 only when the helper returned -1. It later adds one to the starting
            // data index.
            val useTable: Int = if (length == -1) 1 else 0
            if (useTable != 0) {
                val step = cursor + 51
                cursorNext = step % 128
                var source: ByteArray?
                if (step % 2 == 0) {
                    source = data
                    19 / 0
                } else {
                    source = data
                }
                if (source != null) {
                    val size = source.size
                    val converted = ByteArray(size)
                    var index = 0
                    // Builds a converted copy of the source bytes, passing each byte through a
                    // reflective helper that must return a Byte.
                    while (index < size) {
                        val value = source[index]
                        val byteValue: Byte = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = ReflectionCache.methodCache
                            var method: Any? = cache[-2010715862]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    -16777169 - Color.rgb(0, 0, 0),
                                    (20770 - View.MeasureSpec.getMode(0)).toChar(),
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 1380
                                ) as Class<*>
                                val nameStart: Byte = -1
                                val nameLength = (nameStart + 1).toByte()
                                // The helper's method name is rebuilt from nameTable rather than
                                // held as a literal.
                                val name = decodeMethodName(
                                    nameStart.toShort(),
                                    nameLength.toShort(),
                                    (nameLength + 1).toByte().toInt()
                                )
                                method = type.getMethod(name, Int::class.javaPrimitiveType)
                                cache[-2010715862] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        converted[index] = byteValue
                        index++
                    }
                    source = converted
                }
                if (source != null) {
                    val table = data
                    val secondKey = key2
                    // The same cached helper as the length lookup, now applied to startIndex and
                    // key2, gives the position in data to read the length from.
                    val tableIndex: Int = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = secondKey
                        args[0] = startIndex
                        val cache = ReflectionCache.methodCache
                        var method: Any? = cache[-841568476]
                        if (method == null) {
                            val classSeed = View.MeasureSpec.makeMeasureSpec(0, 0) + 46
                            val classKey = (57932 - KeyEvent.getDeadChar(0, 0)).toChar()
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val type = ReflectionCache.loadClass(
                                classSeed, classKey,
                                2227 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
                            ) as Class<*>
                            method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-841568476] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // The table byte and key1 are both XOR-masked and summed, then truncated to a
                    // byte. The length therefore lies in -128..127, and any result of 0 or below
                    // yields an empty string.
                    length = ((table[tableIndex].toLong() xor 0x4eed8ec0523c8c29L).toInt().toByte() +
                            (key1.toLong() xor 0x4eed8ec0523c8c29L).toInt()).toByte().toInt()
                } else {
                    // The 16-bit variant of the same rule, truncated to a Short.
                    length = ((shortData!![startIndex + (key2.toLong() xor 0x4eed8ec0523c8c29L).toInt()].toLong()
                            xor 0x4eed8ec0523c8c29L).toInt().toShort() +
                            (key1.toLong() xor 0x4eed8ec0523c8c29L).toInt()).toShort().toInt()
                }
            }
            // Nothing is decoded unless length is positive, and the empty builder is then
            // returned.
            if (length > 0) {
                val step = cursor + 25
                cursorNext = step % 128
                val indexBase: Int
                val indexExtra: Int
                if (step % 2 == 0) {
                    // The two formulas for the start index depend on the parity of the cursor
                    // step.
                    indexBase = startIndex * length - 4 - (key2 + 5687358861103369257L).toInt()
                    indexExtra = if ((useTable xor 1) != 0) 0 else 1
                } else {
                    indexBase = startIndex + length - 2 + (key2.toLong() xor 0x4eed8ec0523c8c29L).toInt()
                    indexExtra = if (useTable == 0) 0 else 1
                }
                // In both branches indexExtra equals useTable, so the walk starts one entry
                // further on when the table-based length was used.
                decodeState.dataIndex = indexBase + indexExtra
                val thirdKey = key3
                // The third helper receives the state, stateSeed, key3 and the builder, and must
                // set currentChar. Its result is cast to StringBuilder, so any other return type
                // fails with ClassCastException.
                val appended: Any? = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = stringBuilder
                    args[2] = thirdKey
                    args[1] = stateSeed
                    args[0] = decodeState
                    val cache = ReflectionCache.methodCache
                    var method: Any? = cache[-1310012902]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            46 - View.MeasureSpec.getSize(0),
                            (View.resolveSizeAndState(0, 0, 0) + 12174).toChar(),
                            TextUtils.indexOf("", "", 0) + 1800
                        ) as Class<*>
                        val nameStart: Byte = -1
                        val nameLength = (nameStart + 1).toByte()
                        val name = decodeMethodName(nameStart.toShort(), nameLength.toShort(), nameLength.toInt())
                        method = type.getMethod(
                            name,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[-1310012902] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                (appended as StringBuilder).append(decodeState.currentChar)
                // Each later character is derived from previousChar, so this seeding must come
                // before the loop.
                decodeState.previousChar = decodeState.currentChar
                // Builds an XOR-masked copy of data. Only whether it is non-null is used
                // afterwards, to set hasBytes.
                var bytes: ByteArray? = data
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        decoded[index] = (bytes[index].toLong() xor 0x4eed8ec0523c8c29L).toInt().toByte()
                    }
                    bytes = decoded
                }
                // hasBytes chooses between the byte table and the 16-bit table for every later
                // character.
                val hasBytes: Int
                if (bytes != null) {
                    val next = cursor + 75
                    cursorNext = next % 128
                    hasBytes = 1
                } else {
                    hasBytes = 0
                }
                // counter runs from 1 to length - 1, and the first character comes from the
                // helper. For length 3, counters 1 and 2 add two characters, for three in total.
                var counter = 1
                while (true) {
                    decodeState.counter = counter
                    if (decodeState.counter >= length) {
                        break
                    }
                    if (hasBytes != 0) {
                        val next = cursorNext + 59
                        cursor = next % 128
                        val nextChar: Char
                        if (next % 2 != 0) {
                            val table = data
                            val index = decodeState.dataIndex
                            decodeState.dataIndex = 0
                            val value = (table[index] % 5687358861103369257L).toInt().toByte()
                            nextChar = (decodeState.previousChar.code shr
                                    ((value / offset).toByte().toInt() or mask.toInt())).toChar()
                        } else {
                            // Reads data at dataIndex and then moves the index back by one, so the
                            // table is walked from the end towards the start. The masked byte,
                            // offset and mask are combined and added to the previous character's
                            // code.
                            val value = (data[decodeState.dataIndex--].toLong() xor 0x4eed8ec0523c8c29L).toInt().toByte()
                            nextChar = (decodeState.previousChar.code +
                                    ((value + offset).toByte().toInt() xor mask.toInt())).toChar()
                        }
                        decodeState.currentChar = nextChar
                    } else {
                        // The same chained step using 16-bit entries from shortData, with the sum
                        // truncated to a Short before the XOR.
                        val value = (shortData!![decodeState.dataIndex--].toLong() xor 0x4eed8ec0523c8c29L).toInt().toShort()
                        decodeState.currentChar = (decodeState.previousChar.code +
                                ((value + offset).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    // The new character becomes the base for the next one, so an error in one
                    // entry shifts every character after it.
                    stringBuilder.append(decodeState.currentChar)
                    decodeState.previousChar = decodeState.currentChar
                    counter = decodeState.counter + 1
                }
            }
            // Holds the characters appended by the loop. For a length of 0 or less this is the
            // empty string.
            return (stringBuilder.toString())
        } catch (th: Throwable) {
            throw th
        }
    }

    /**
     * Rebuilds a method name of lengthFactor * 3 + 1 bytes. The first byte is derived from
     * initialFactor, and each later byte is the running sum plus the next nameTable entry.
     */
    private fun decodeMethodName(
        tableStart: Short,
        lengthFactor: Short,
        initialFactor: Int,
    ): String {
        // Reading starts at tableStart + 5, because tableIndex is incremented before each read.
        var tableIndex = tableStart + 4
        val table: ByteArray? = nameTable
        var value = 118 - initialFactor * 4
        // For example, a lengthFactor of 0 gives a one-byte name. The loop then returns after its
        // first write without reading the table.
        val size = lengthFactor * 3 + 1
        val nameBytes = ByteArray(size)
        var position: Int
        if (table == null) {
            value = size + tableIndex
            position = 0
        } else {
            position = 0
        }
        while (true) {
            val next = position + 1
            // The running value is an Int, and only its low 8 bits are stored.
            nameBytes[position] = value.toByte()
            if (next == size) {
                // This String constructor sets each char's high byte to 0, so every byte maps to
                // the character with the same unsigned code.
                return java.lang.String(nameBytes, 0).toString()
            }
            // The sum carries over from byte to byte, so each table entry is a difference from the
            // previous name byte and not a character of its own.
            tableIndex++
            value += table!![tableIndex]
            position = next
        }
    }
}
