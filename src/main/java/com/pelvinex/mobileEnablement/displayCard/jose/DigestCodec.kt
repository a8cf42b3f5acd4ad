package com.pelvinex.mobileEnablement.displayCard.jose

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.service.utils.Base64Codec
import java.lang.reflect.Method
import java.security.MessageDigest
import java.nio.charset.StandardCharsets

/**
 * Digests a UTF-8 string and encodes the digest with Base64Codec, and renders byte arrays as hex.
 * The digest algorithm name is not written out: decodeChars rebuilds it at run time, calling two
 * methods found by reflection and kept in ReflectionCache.methodCache, with decodeConstant
 * supplying those methods' names. The stateA to stateD counters are shared mutable fields, each
 * updated modulo 128 as the methods run. The init block calls initKey, so decodeSeed is set before
 * any call to decodeChars.
 */
object DigestCodec {
    /**
     * decodeConstant reads this table; it starts as an empty array and nothing in this object
     * reassigns it.
     */
    private var decodeTable: ByteArray? = byteArrayOf()
    private var decodeTableKey = 202
    private var stateC = 0
    private var stateA = 1
    private var stateB = 0
    private var stateD = 1
    private var decodeSeed = 0
    /**
     * toHex prepends this character to single-digit hex values so that each byte renders as two
     * characters; as a public JvmField, callers can change it.
     */
    @JvmField
    var hexPadChar = '0'

    init {
        initKey()
        val next = stateD + 13
        stateB = next % 128
        next % 2
    }

    fun hashString(str: String): String {
        val entry = stateB + 91
        stateD = entry % 128
        entry % 2
        // complexToFloat(0) is 0f, so the sign expression gives 0 and the offset is 175;
        // resolveOpacity(0, 0) returns 0, giving length 7, and Color.blue(0) is 0, giving rotation
        // 2.
        val complex = TypedValue.complexToFloat(0)
        val algorithm = decodeChars("", Drawable.resolveOpacity(0, 0) + 7,
                (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 175, true, 2 - Color.blue(0))
        // getInstance throws NoSuchAlgorithmException if the decoded name is not a supported
        // algorithm.
        val bytes = MessageDigest.getInstance(algorithm.intern()).apply {
            update(str.toByteArray(StandardCharsets.UTF_8))
        }.digest()
        val encoded = Base64Codec.encode(bytes,  10 + 1)
        // When stateB + 77 is even, a NullPointerException is raised instead of returning the
        // encoded digest.
        val exit = stateB + 77
        stateD = exit % 128
        if (exit % 2 == 0) {
            throw NullPointerException()
        }
        return encoded
    }

    fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder()
        // These counter updates do not affect the returned string.
        stateB = (stateD + 51) % 128
        stateB % 2
        for (b in bytes) {
            stateB = (stateD + 43) % 128
            stateB % 2
            // Masking with 255 turns a signed byte such as -1 into 255, so toHexString yields "ff"
            // rather than a sign-extended value; byte 10 yields "a", which is then padded to "0a".
            val hexString = java.lang.Integer.toHexString(b.toInt() and 255)
            if (hexString.length == 1) {
                sb.append(hexPadChar)
            }
            sb.append(hexString)
        }
        return sb.toString()
    }

    /**
     * decodeSeed becomes the second argument to the first reflected method for every character.
     */
    internal fun initKey() {
        decodeSeed = -377411445
    }

    // Rebuilds an obfuscated string: shifts each char, maps it through a reflectively
    // resolved method, then optionally rotates and reverses the result.
    private fun decodeChars(encoded: String?, length: Int, offset: Int, reverse: Boolean, rotation: Int): String {
        // A null encoded string fails at the !! below, and length must not exceed the source
        // length.
        val source = encoded?.toCharArray()
        val cursor = CharCursor()
        var chars = CharArray(length)
        cursor.index = 0
        while (cursor.index < length) {
            val position = cursor.index
            cursor.current = source!![position]
            // Example: offset 175 and a char with code 10 give code 185.
            val shifted = (offset + cursor.current.code).toChar()
            chars[position] = shifted
            val seed = decodeSeed
            val cache = ReflectionCache.methodCache
            val decoded = try {
                // Resolved once and stored under a fixed key, so later characters and calls skip
                // the reflective lookup.
                var method = cache[-2080689191]
                if (method == null) {
                    val owner = ReflectionCache.getClass(TextUtils.getOffsetAfter("", 0) + 48,
                            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 51596).toChar(),
                            View.MeasureSpec.getMode(0) + 2131) as Class<*>
                    val nameStart: Byte = 0
                    val nameOffset = (nameStart + 1).toByte()
                    val name = decodeConstant(nameStart.toInt(), nameOffset.toInt(), (-nameOffset).toByte())
                    method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-2080689191] = method
                }
                (method as Method).invoke(null, shifted.code, seed) as Char
            } catch (e: Throwable) {
                // Unwraps the InvocationTargetException so that the reflected method's own
                // exception propagates.
                throw e.cause ?: e
            }
            chars[position] = decoded
            try {
                var method = cache[1654512762]
                if (method == null) {
                    val owner = ReflectionCache.getClass(46 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (TextUtils.indexOf("", "", 0) + 13274).toChar(),
                            710 - ((Process.getThreadPriority(0) + 20) shr 6)) as Class<*>
                    val nameStart: Byte = 0
                    val nameOffset = nameStart
                    val name = decodeConstant(nameStart.toInt(), nameOffset.toInt(), (nameOffset - 1).toByte())
                    method = owner.getMethod(name, Any::class.java, Any::class.java)
                    cache[1654512762] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by rotation: with length 7 and rotation 2, copy[0..1] moves to the last two
        // slots and copy[2..6] to the front. A rotation larger than length makes arraycopy throw.
        if (rotation > 0) {
            cursor.shift = rotation
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            val tail = cursor.shift
            System.arraycopy(copy, 0, chars, length - tail, tail)
            val head = cursor.shift
            System.arraycopy(copy, head, chars, 0, length - head)
        }
        if (reverse) {
            val reversed = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val position = cursor.index
                val enter = stateC + 99
                stateA = enter % 128
                enter % 2
                // Mirrors the array, so position 0 takes the last character.
                reversed[position] = chars[length - position - 1]
                try {
                    val cache = ReflectionCache.methodCache
                    // This is the same cache key as in the first loop, so the method is normally
                    // already resolved here, and it again has to change cursor.index for this loop
                    // to end.
                    var method = cache[1654512762]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.getClass((ViewConfiguration.getKeyRepeatDelay() shr 16) + 46,
                                (13273 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar(),
                                711 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)) as Class<*>
                        val nameStart: Byte = 0
                        val nameOffset = nameStart
                        val name = decodeConstant(nameStart.toInt(), nameOffset.toInt(), (nameOffset - 1).toByte())
                        method = owner.getMethod(name, Any::class.java, Any::class.java)
                        cache[1654512762] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val leave = stateA + 23
                stateC = leave % 128
                leave % 2
            }
            chars = reversed
        }
        val result = String(chars)
        val done = stateA + 51
        stateC = done % 128
        done % 2
        return result
    }

    // Builds a short name from the decode table; each byte yields one char with a zero high byte.
    private fun decodeConstant(lengthKey: Int, startKey: Int, tableKey: Byte): String {
        // Output holds 1 - 2*lengthKey bytes. Every caller passes lengthKey 0, so one byte is
        // written and the loop returns before it reads the table.
        var value = startKey * 3 + 102
        val doubled = lengthKey * 2
        var tableIndex = tableKey + 4
        val table = decodeTable
        val out = ByteArray(1 - doubled)
        val last = 0 - doubled
        // A null table replaces the start value. The field is an empty array rather than null, so
        // this branch is skipped.
        if (table == null) {
            value = last + -tableIndex
        }
        var index = 0
        while (true) {
            out[index] = value.toByte()
            tableIndex++
            if (index == last) {
                // Each byte is widened with a zero high byte; for example, byte -1 becomes char
                // code 255.
                return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
            }
            index++
            value += -table!![tableIndex]
        }
    }
}
