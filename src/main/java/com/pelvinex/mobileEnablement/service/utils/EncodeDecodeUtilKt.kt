/*
 * Supplies Base64, URL-safe Base64 and URL-encoding helpers on top of Base64Codec, with charset
 * names and error messages rebuilt at run time by decryptString instead of appearing as literals.
 * A public call adjusts the shared rotorStep and rotorIndex counters modulo 128. It asks
 * decryptString for any string it needs through a one-element output array, then runs the codec.
 * The helpers that catch failures wrap the cause in IllegalArgumentException, and most of them
 * first log a second rebuilt message. decryptString depends on the values initTables stores during
 * file-class initialisation, calls static methods resolved by reflection and kept in
 * ReflectionCache.methodCache, and uses decodeName to rebuild some of their names from keyTable.
 */
@file:JvmName("EncodeDecodeUtilKt")

package com.pelvinex.mobileEnablement.service.utils

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState2
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.io.UnsupportedEncodingException
import java.lang.reflect.Method
import java.net.URLEncoder
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

/**
 * decodeName reads this as a sequence of signed steps, and its element at index 1 supplies the
 * arguments for both reflective names that decryptString rebuilds.
 */
@JvmField
val keyTable: ByteArray? = ByteArray(0)

@JvmField
val keySeed: Int = 72

/**
 * Byte table behind decryptString: each entry is XORed with seedXor to give per-character offsets
 * and, in one case, the length; when it is null decryptString reads shortTable instead.
 */
private var dataTable: ByteArray? = null
/**
 * Passed unchanged as an argument to the reflective call that produces the first character in
 * decryptString.
 */
private var cacheKey: Int = 0
/**
 * XORed with seedXor and added to table indices, so every table position depends on both this
 * value and the caller's start.
 */
private var seedOffset: Int = 0
/**
 * 16-bit counterpart of dataTable, read only when dataTable is null.
 */
private var shortTable: ShortArray? = null
/**
 * Passed to the first reflective call in decryptString and, after XOR with seedXor, added to a
 * length recovered from the tables.
 */
private var seedKey: Int = 0
private var counterA: Int = 0
private var counterB: Int = 0
/**
 * rotorStep and rotorIndex are mod-128 counters that each public function derives from one
 * another, so the order of earlier calls determines their current values.
 */
private var rotorStep: Int = 0
private var rotorIndex: Int = 1

// Runs once when the file class is loaded
private val staticInit: Unit = run {
    counterA = 0
    counterB = 1
    rotorStep = 0
    rotorIndex = 1
    // initTables has to run here: calling any function in this file first triggers this
    // initialiser, and decryptString reads seedKey, seedOffset, cacheKey and dataTable.
    initTables()
    SystemClock.uptimeMillis()
    Color.blue(0)
    ViewConfiguration.getKeyRepeatDelay()
    Process.getElapsedCpuTime()
    TextUtils.getTrimmedLength("")
    ViewConfiguration.getMaximumDrawingCacheSize()
    TextUtils.getOffsetAfter("", 0)
    ViewConfiguration.getKeyRepeatDelay()
    SystemClock.elapsedRealtime()
    TypedValue.complexToFraction(0, 0.0f, 0.0f)
    // With rotorIndex just set to 1, check is 122, so rotorStep becomes 122 and the even test lets
    // initialisation finish without throwing.
    val check = rotorIndex + 121
    rotorStep = check % 128
    if (check % 2 != 0) {
        throw NullPointerException()
    }
}

/**
 * Stores the key values and the byte table in one place; staticInit calls it, and all of
 * decryptString's table lookups depend on these assignments.
 */
private fun initTables() {
    seedKey = 1379699806
    seedOffset = -1332350993
    cacheKey = 1502416888
    dataTable = ByteArray(0)
}

/**
 * Converts the text to bytes in a charset whose name decryptString rebuilds, then Base64-encodes
 * them with Base64Codec flag value 11.
 */
fun encodeToBase64Url(dataToEncode: String): String {
    // After initialisation rotorStep is 122, so counter is 241 and rotorIndex becomes 113. At the
    // end, 113 + 9 = 122 is even, so rotorStep returns to 122 and the call returns.
    val counter = rotorStep + 119
    rotorIndex = counter % 128
    val encoded: String = try {
        val start = 492215354 - TextUtils.indexOf("", "")
        val complexToFloat = TypedValue.complexToFloat(0)
        val step = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toShort()
        val pos = ExpandableListView.getPackedPositionType(0L) - 120
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val seedArg = elapsedRealtime.compareTo(0L) - 196182909
        val mask = (ViewConfiguration.getEdgeSlop() shr 16).toByte()
        // decryptString writes its output into this one-element array rather than returning it.
        val result = arrayOfNulls<Any>(1)
        decryptString(start, step, pos, seedArg, mask, result)
        // Charset.forName throws for a name it does not know, and the catch below turns that into
        // IllegalArgumentException.
        val charset: Charset = Charset.forName((result[0] as String).intern())
        val bytes = dataToEncode.toByteArray(charset)
        Base64Codec.encodeToString(bytes, 11)
    } catch (e: Exception) {
        val start = 492215359 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val step = (121 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toShort()
        val pos = (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 120
        val seedArg = KeyEvent.keyCodeFromString("") - 196182890
        val mask = View.MeasureSpec.getMode(0).toByte()
        val result = arrayOfNulls<Any>(1)
        decryptString(start, step, pos, seedArg, mask, result)
        Logger.log((result[0] as String).intern())
        val start2 = 492215359 - View.MeasureSpec.getMode(0)
        val step2 = (Color.alpha(0) + 121).toShort()
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val pos2 = -119 - elapsedCpuTime.compareTo(0L)
        val seedArg2 = TextUtils.lastIndexOf("", '0', 0) - 196182889
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val mask2 = (zoomControlsTimeout.compareTo(0L) - 1).toByte()
        val result2 = arrayOfNulls<Any>(1)
        decryptString(start2, step2, pos2, seedArg2, mask2, result2)
        // The original exception is kept as the cause, so callers see both the rebuilt message and
        // the underlying failure.
        throw IllegalArgumentException((result2[0] as String).intern(), e)
    }
    val end = rotorIndex + 9
    rotorStep = end % 128
    if (end % 2 != 0) {
        throw NullPointerException()
    }
    return encoded
}

/**
 * Base64-encodes raw bytes, and the parity of rotorStep + 45 chooses the Base64Codec flag. From
 * the state after initialisation, 122 + 45 = 167 is odd, so flag 11 is used and rotorIndex becomes
 * 39.
 */
fun encodeToBase64Url(dataToEncode: ByteArray): String {
    val counter = rotorStep + 45
    rotorIndex = counter % 128
    try {
        return if (counter % 2 == 0) {
            Base64Codec.encodeToString(dataToEncode, 85)
        } else {
            Base64Codec.encodeToString(dataToEncode, 11)
        }
    } catch (e: Exception) {
        val start = TextUtils.lastIndexOf("", '0', 0) + 492215360
        val step = (Color.argb(0, 0, 0, 0) + 121).toShort()
        val pos = -72 - AndroidCharacter.getMirror('0').code
        val seedArg = -196182890 - KeyEvent.keyCodeFromString("")
        val mask = TextUtils.getOffsetBefore("", 0).toByte()
        val result = arrayOfNulls<Any>(1)
        decryptString(start, step, pos, seedArg, mask, result)
        Logger.log((result[0] as String).intern())
        val start2 = 492215359 - KeyEvent.getDeadChar(0, 0)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val step2 = ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 120).toShort()
        val pos2 = AndroidCharacter.getMirror('0').code - 168
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val seedArg2 = packedPositionForGroup.compareTo(0L) - 196182890
        val mask2 = TextUtils.indexOf("", "").toByte()
        val result2 = arrayOfNulls<Any>(1)
        decryptString(start2, step2, pos2, seedArg2, mask2, result2)
        throw IllegalArgumentException((result2[0] as String).intern(), e)
    }
}

/**
 * Percent-encodes the text with URLEncoder under a charset name rebuilt by decryptString; unlike
 * the Base64 helpers, it logs nothing before rethrowing.
 */
fun encodeToUrlString(dataToEncode: String): String {
    val counter = rotorIndex + 125
    rotorStep = counter % 128
    val encoded: String = try {
        val start = 492215353 - TextUtils.indexOf("", '0', 0)
        val step = (ViewConfiguration.getScrollBarSize() shr 8).toShort()
        val pos = View.combineMeasuredStates(0, 0) - 120
        val seedArg = -196182908 - ExpandableListView.getPackedPositionType(0L)
        val mask = Color.alpha(0).toByte()
        val result = arrayOfNulls<Any>(1)
        decryptString(start, step, pos, seedArg, mask, result)
        // URLEncoder.encode with a charset name throws UnsupportedEncodingException for an unknown
        // name, and that lands in the catch below.
        URLEncoder.encode(dataToEncode, (result[0] as String).intern())
    } catch (e: Exception) {
        val uptimeMillis = SystemClock.uptimeMillis()
        val start = uptimeMillis.compareTo(0L) + 492215406
        val step = (-48 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toShort()
        val pos = -120 - TextUtils.getOffsetBefore("", 0)
        val seedArg = Color.argb(0, 0, 0, 0) - 196182890
        val mask = Drawable.resolveOpacity(0, 0).toByte()
        val result = arrayOfNulls<Any>(1)
        decryptString(start, step, pos, seedArg, mask, result)
        throw IllegalArgumentException((result[0] as String).intern(), e)
    }
    // rotorStep is overwritten here, so the value stored at the start of the call lasts only for
    // the duration of that call.
    val end = rotorIndex + 7
    rotorStep = end % 128
    return encoded
}

/**
 * Standard Base64 encoding with Base64Codec flag 3. No charset is needed, so it neither calls
 * decryptString nor catches anything, and codec exceptions reach the caller directly.
 */
fun encodeToBase64String(dataToEncode: ByteArray): String {
    val counter = rotorIndex + 19
    rotorStep = counter % 128
    val encoded: String = Base64Codec.encodeToString(dataToEncode, 3)
    val end = rotorStep + 67
    rotorIndex = end % 128
    return encoded
}

/**
 * Turns the text into bytes in a rebuilt charset and decodes them as Base64 with flag 3, the same
 * flag encodeToBase64String uses.
 */
fun decodeFromBase64String(dataToDecode: String): ByteArray {
    val counter = rotorStep + 21
    rotorIndex = counter % 128
    val decoded: ByteArray = try {
        val start = 492215354 - Color.argb(0, 0, 0, 0)
        val minVolume = AudioTrack.getMinVolume()
        val step = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toShort()
        val complexToFloat = TypedValue.complexToFloat(0)
        val pos = -120 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
        val seedArg = TextUtils.indexOf("", '0') - 196182907
        val mask = TextUtils.getOffsetBefore("", 0).toByte()
        val result = arrayOfNulls<Any>(1)
        decryptString(start, step, pos, seedArg, mask, result)
        val charset: Charset = Charset.forName((result[0] as String).intern())
        val bytes = dataToDecode.toByteArray(charset)
        Base64Codec.decode(bytes, 3)
    } catch (e: UnsupportedEncodingException) {
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val start = zoomControlsTimeout.compareTo(0L) + 492215448
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val step = (elapsedCpuTime.compareTo(0L) + 64).toShort()
        val pos = TextUtils.lastIndexOf("", '0') - 119
        val seedArg = -196182891 - TextUtils.lastIndexOf("", '0', 0, 0)
        val mask = TextUtils.getOffsetAfter("", 0).toByte()
        val result = arrayOfNulls<Any>(1)
        decryptString(start, step, pos, seedArg, mask, result)
        Logger.log((result[0] as String).intern())
        val start2 = 492215448 - ImageFormat.getBitsPerPixel(0)
        val step2 = (TextUtils.getOffsetBefore("", 0) + 65).toShort()
        val pos2 = KeyEvent.getModifierMetaStateMask().toByte() - 119
        val seedArg2 = Color.red(0) - 196182890
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val mask2 = (elapsedRealtimeNanos.compareTo(0L) - 1).toByte()
        val result2 = arrayOfNulls<Any>(1)
        decryptString(start2, step2, pos2, seedArg2, mask2, result2)
        throw IllegalArgumentException((result2[0] as String).intern(), e)
    }
    val end = rotorIndex + 7
    rotorStep = end % 128
    return decoded
}

/**
 * Decodes Base64 text with flag 11 and reads the bytes as UTF-8. Unlike the other helpers, it
 * leaves rotorIndex untouched and sets rotorStep only at the end.
 */
fun decodeFromBase64String_2(dataToDecode: String?): String? {
    val decodedText: String = try {
        val decoded: ByteArray = Base64Codec.decodeString(dataToDecode, 11)
        val charset: Charset = StandardCharsets.UTF_8
        // Building a String from a Charset object does not throw on malformed bytes; invalid
        // sequences become replacement characters.
        String(decoded, charset)
    } catch (e: UnsupportedEncodingException) {
        val start = (Process.myPid() shr 22) + 492215449
        val step = (AndroidCharacter.getMirror('0').code + 17).toShort()
        val pos = ExpandableListView.getPackedPositionGroup(0L) - 120
        val seedArg = -196182891 - TextUtils.indexOf("", '0', 0)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val mask = (zoomControlsTimeout.compareTo(0L) - 1).toByte()
        val result = arrayOfNulls<Any>(1)
        decryptString(start, step, pos, seedArg, mask, result)
        Logger.log((result[0] as String).intern())
        val start2 = TextUtils.getOffsetBefore("", 0) + 492215449
        val step2 = (113 - AndroidCharacter.getMirror('0').code).toShort()
        val minVolume = AudioTrack.getMinVolume()
        val pos2 = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) - 120
        val seedArg2 = -196182890 - TextUtils.getOffsetBefore("", 0)
        val mask2 = (KeyEvent.getModifierMetaStateMask().toByte() + 1).toByte()
        val result2 = arrayOfNulls<Any>(1)
        decryptString(start2, step2, pos2, seedArg2, mask2, result2)
        throw IllegalArgumentException((result2[0] as String).intern(), e)
    }
    val end = rotorIndex + 35
    rotorStep = end % 128
    return decodedText
}

// Rebuilds a protected string from the tables and stores it in out[0]
private fun decryptString(start: Int, step: Short, pos: Int, seedArg: Int, mask: Byte, out: Array<Any?>) {
    // XOR key applied to table entries and seeds. Every result is narrowed with toInt, so only its
    // low 32 bits matter, and only its low 8 or 16 bits once narrowed to Byte or Short.
    val seedXor = 0x4eed8ec0523c8c29L
    // Holds the running read index, the previous and current characters and the loop counter, and
    // is shared with the reflective call that produces the first character.
    val localState = DecodeState2()
    val sb = StringBuilder()
    val idx = seedKey

    // The character count comes from a reflectively invoked static method taking pos and seedKey.
    // Its Method is looked up once, stored in ReflectionCache.methodCache under a fixed id, and
    // reused on later calls.
    var length: Int = try {
        val args = arrayOfNulls<Any>(2)
        args[1] = idx
        args[0] = pos
        val cache = ReflectionCache.methodCache
        var method = cache[-841568476]
        if (method == null) {
            val clazz = ReflectionCache.loadClass(
                (Process.myPid() shr 22) + 46,
                (57932 - View.MeasureSpec.getMode(0)).toChar(),
                2225 - ImageFormat.getBitsPerPixel(0)
            ) as Class<*>
            method = clazz.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            cache.put(-841568476, method)
        }
        (method as Method).invoke(null, *args) as Int
    } catch (t: Throwable) {
        // Method.invoke wraps exceptions thrown by the target, so the cause is rethrown when
        // present to surface the real failure.
        throw t.cause ?: t
    }

    val wrapped: Int
    // A result of -1 means the length must be read from the tables instead. wrapped records this
    // case and is later added to the start index.
    if (length == -1) {
        counterB = (counterA + 49) % 128
        wrapped = 1
    } else {
        counterB = (counterA + 77) % 128
        wrapped = 0
    }

    if (wrapped != 0) {
        counterB = (counterA + 71) % 128
        // Each byte of dataTable is mapped through a reflectively resolved one-argument method
        // into a new array of the same size.
        var table = dataTable
        if (table != null) {
            val len = table.size
            val result = ByteArray(len)
            for (i in 0 until len) {
                val b = table[i]
                val value: Byte = try {
                    val args = arrayOf<Any?>(b.toInt())
                    val cache = ReflectionCache.methodCache
                    var method = cache[-2010715862]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            47 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            (20770 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            View.MeasureSpec.getMode(0) + 1380
                        ) as Class<*>
                        // decodeName rebuilds the method name from keyTable[1] and that value
                        // minus one, so the name depends on keyTable's contents.
                        val first = keyTable!![1]
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), second.toInt(), second.toInt(), name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-2010715862, method)
                    }
                    (method as Method).invoke(null, *args) as Byte
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                result[i] = value
            }
            table = result
        }
        // table is non-null exactly when dataTable is, so the else branch reads the length from
        // shortTable when there is no byte table.
        if (table != null) {
            val keys = dataTable
            val offset = seedOffset
            // A second call through the same cached two-int method, this time with start and
            // seedOffset, yields the index of the entry holding the length.
            val keyIndex: Int = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = offset
                args[0] = start
                val cache = ReflectionCache.methodCache
                var method = cache[-841568476]
                if (method == null) {
                    val first = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 46
                    val second = (Gravity.getAbsoluteGravity(0, 0) + 57932).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    val clazz = ReflectionCache.loadClass(
                        first,
                        second,
                        2227 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                    ) as Class<*>
                    method = clazz.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-841568476, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            // The length is the stored byte after XOR plus the unmasked seedKey, narrowed to a
            // signed byte. It therefore lies in -128..127, and a non-positive result yields no
            // characters.
            length = ((keys!![keyIndex].toLong() xor seedXor).toInt().toByte() +
                (seedKey.toLong() xor seedXor).toInt()).toByte().toInt()
        } else {
            // Same recovery from 16-bit entries; the sum is narrowed to Short, giving
            // -32768..32767.
            length = ((shortTable!![start + (seedOffset.toLong() xor seedXor).toInt()].toLong() xor seedXor)
                .toInt().toShort() + (seedKey.toLong() xor seedXor).toInt()).toShort().toInt()
            counterB = (counterA + 3) % 128
        }
    }

    // When length is zero or negative, nothing is appended and out[0] receives an empty string.
    if (length > 0) {
        // Reading starts at start + length - 2, plus the unmasked seedOffset, plus one when the
        // length came from the tables. The index then moves backwards one entry per character.
        localState.index = start + length - 2 + (seedOffset.toLong() xor seedXor).toInt() + wrapped
        val key = cacheKey
        // The code after this call appends localState.current and casts the result to
        // StringBuilder. The invoked method is therefore expected to leave the first character in
        // the state and return the builder.
        val target: Any? = try {
            val args = arrayOfNulls<Any>(4)
            args[3] = sb
            args[2] = key
            args[1] = seedArg
            args[0] = localState
            val cache = ReflectionCache.methodCache
            var method = cache[-1310012902]
            if (method == null) {
                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val clazz = ReflectionCache.loadClass(
                    46 - packedPositionForGroup.compareTo(0L),
                    (12175 - zoomControlsTimeout.compareTo(0L)).toChar(),
                    elapsedRealtime.compareTo(0L) + 1799
                ) as Class<*>
                // This lookup passes keyTable[1] minus one for all three decodeName arguments, a
                // different pattern from the one used for the byte-mapping method.
                val first = (keyTable!![1] - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(first.toInt(), first.toInt(), first.toInt(), name)
                method = clazz.getMethod(
                    name[0] as String,
                    Any::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Any::class.java
                )
                cache.put(-1310012902, method)
            }
            (method as Method).invoke(null, *args)
        } catch (t: Throwable) {
            throw t.cause ?: t
        }

        (target as StringBuilder).append(localState.current)
        localState.previous = localState.current

        // f selects the source of offsets: 1 reads dataTable as bytes, and 0 reads shortTable as
        // 16-bit values.
        var poolSnapshot = dataTable
        if (poolSnapshot != null) {
            val len = poolSnapshot.size
            val res = ByteArray(len)
            for (i in 0 until len) {
                res[i] = (poolSnapshot[i].toLong() xor seedXor).toInt().toByte()
            }
            poolSnapshot = res
        }
        val f = if (poolSnapshot != null) 1 else 0

        // The loop runs counter from 1 up to length - 1, so with the first character the output
        // has exactly length characters. For length 3 it reads two entries, at index and index -
        // 1.
        var k = 1
        while (true) {
            localState.counter = k
            if (localState.counter >= length) {
                break
            }
            if (f != 0) {
                val nextByte = (dataTable!![localState.index--].toLong() xor seedXor).toInt().toByte()
                // Each character is the previous one plus an offset: the entry plus step, narrowed
                // to a signed byte, then XORed with the sign-extended mask. For example, previous
                // 'A' (65), entry plus step 3 and mask 0 give 68, 'D'. toChar keeps the low 16
                // bits, so sums wrap.
                localState.current = (localState.previous.code + ((nextByte + step).toByte().toInt() xor mask.toInt())).toChar()
            } else {
                val nextShort = (shortTable!![localState.index--].toLong() xor seedXor).toInt().toShort()
                // Works the same as the byte path but keeps 16 bits of the offset before the mask
                // is applied.
                localState.current = (localState.previous.code + ((nextShort + step).toShort().toInt() xor mask.toInt())).toChar()
            }
            sb.append(localState.current)
            localState.previous = localState.current
            k = localState.counter + 1
        }
    }

    out[0] = sb.toString()
}

// Builds a reflective method name from keyTable and stores it in out[0]
private fun decodeName(first: Int, second: Int, third: Int, out: Array<Any?>) {
    val table = keyTable
    // pos = 4 - 2·second and value = 118 - 4·first, and the array has 1 - 4·third bytes, so third
    // must be zero or negative for a valid size.
    var pos = 4 - second * 2
    val span = third * 4
    var value = 118 - first * 4
    // Example: first 0, second 0 and third -1 give pos 4, span -4, a 5-byte array and last index
    // 4.
    val chars = ByteArray(1 - span)
    val last = 0 - span
    var index: Int
    if (table == null) {
        value = pos + last
        pos++
        index = 0
    } else {
        index = 0
    }
    // Each byte is the running value narrowed to 8 bits, and each later byte adds keyTable[pos]
    // for the next pos. In the example, chars[1] is 118 + keyTable[4] and chars[2] adds
    // keyTable[5].
    while (true) {
        chars[index] = value.toByte()
        if (index == last) {
            // Each byte becomes the char with the same low eight bits
            out[0] = String(chars, Charsets.ISO_8859_1)
            return
        }
        index++
        value += table!![pos]
        pos++
    }
}
