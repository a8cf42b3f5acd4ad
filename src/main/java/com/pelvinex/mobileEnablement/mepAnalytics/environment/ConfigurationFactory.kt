/*
 * Builds a new EnvironmentConfiguration from a given one, passing its eight supplied fields
 * through and filling the other seven with strings from decodeString and one value derived from a
 * random UUID. decodeString maps characters from charTable through static methods it finds by
 * reflection, takes a slice, and can then chain each character with the previous result, rotate,
 * reverse or shift the codes. Reflected methods are cached in ReflectionCache.methodCache under
 * fixed keys, and their names come from buildKeyString, which reads encodedBytes. The init block
 * must fill encodedBytes before buildKeyString runs, and several counter fields are object-level
 * state shared by every call.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.environment

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.IndexHolder
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import java.lang.reflect.Method
import java.util.Locale
import java.util.UUID

/**
 * Keeps its lookup bytes, a character table and several counters as object-level state, so each
 * call sees values left by earlier calls.
 */
object ConfigurationFactory {

    /**
     * Read by buildKeyString; it starts null and is replaced by initKeyBytes when the init block
     * runs.
     */
    private var encodedBytes: ByteArray? = null
    private var tableSize = 0

    /**
     * Kotlin runs an object's initializers in declaration order, so this block runs after the
     * encodedBytes initializer; above that declaration, the null initializer would overwrite what
     * initKeyBytes sets.
     */
    init {
        initKeyBytes()
    }

    private var decodeCounter = 0
    private var decodeState = 1
    private var buildState = 0
    private var buildCounter = 1
    /**
     * Source characters for decodeString; when it is non-null, every character is first mapped
     * through a reflected method before a slice is taken.
     */
    private var charTable: CharArray? = charArrayOf()

    @JvmStatic
    fun createConfiguration(config: EnvironmentConfiguration): EnvironmentConfiguration {
        // buildCounter starts at 1 and nothing in this object reassigns it, so step is 76, which
        // is even, and control reaches the plain return of buildConfiguration's result.
        val step = buildCounter + 75
        buildState = step % 128
        if (step % 2 != 0) {
            buildConfiguration(config)
            throw NullPointerException()
        }
        return buildConfiguration(config)
    }

    /**
     * Only reads the input's properties and returns a separate instance, so callers must use the
     * returned configuration.
     */
    private fun buildConfiguration(config: EnvironmentConfiguration): EnvironmentConfiguration {
        val baseUrl = config.baseUrl
        val appVersion = config.appVersion
        val vAppId = config.vAppId
        val externalAppId = config.externalAppId
        val packageName = config.packageName
        val sbox = config.sbox
        val keyAgreementJson = config.keyAgreementJson
        val keyAuthenticityJson = config.keyAuthenticityJson

        // Each decodeString call writes its result into slot 0 of a one-element array, which is
        // then cast to String; the Boolean argument turns on reversal of the decoded characters.
        val adobeAppIdOut = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), "", false, adobeAppIdOut)
        val adobeAppId = (adobeAppIdOut[0] as String).intern()
        val tokenUrlOut = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), "", false, tokenUrlOut)
        val tokenUrl = (tokenUrlOut[0] as String).intern()
        val deviceNameOut = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), "", false, deviceNameOut)
        val deviceName = (deviceNameOut[0] as String).intern()
        val platformOsOut = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), "", true, platformOsOut)
        val platformOs = (platformOsOut[0] as String).intern()
        val appNameOut = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), "", false, appNameOut)
        val appName = (appNameOut[0] as String).intern()
        // A fresh random UUID on every call, so sdkAppId differs between builds even for the same
        // input.
        val appId = UUID.randomUUID().toString()
            .uppercase(Locale.ROOT)
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), null, true, separatorOut)
        // Removes every occurrence of the decoded separator, matching case exactly because
        // ignoreCase is false; this is the only call that passes null data, so it skips the
        // per-position mixing stage.
        val sdkAppId = appId.replace((separatorOut[0] as String).intern(), "", false) + ""
        val notificationActionPrefixOut = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), "", true, notificationActionPrefixOut)
        val notificationActionPrefix = (notificationActionPrefixOut[0] as String).intern()

        val configuration = EnvironmentConfiguration(
            baseUrl = baseUrl,
            appVersion = appVersion,
            vAppId = vAppId,
            externalAppId = externalAppId,
            packageName = packageName,
            sbox = sbox,
            keyAgreementJson = keyAgreementJson,
            keyAuthenticityJson = keyAuthenticityJson,
            adobeAppId = adobeAppId,
            tokenUrl = tokenUrl,
            deviceName = deviceName,
            platformOs = platformOs,
            appName = appName,
            sdkAppId = sdkAppId,
            notificationActionPrefix = notificationActionPrefix
        )
        // Records a state value; with buildCounter at 1 this is 114.
        buildState = (buildCounter + 113) % 128
        return configuration
    }

    /**
     * Decodes an obfuscated string from [charTable] using the slice described by [params]
     * and stores the result in `out[0]`.
     */
    private fun decodeString(
        params: IntArray,
        data: String?,
        reverse: Boolean,
        out: Array<Any?>
    ) {
        // When data is given, its bytes act as one flag per output position in the mixing stage,
        // so data must be at least count bytes long.
        var dataBytes: ByteArray? = null
        if (data != null) {
            val step = decodeCounter + 57
            decodeState = step % 128
            dataBytes = (data as java.lang.String).getBytes("")
        }
        val idx = IndexHolder()
        // params supplies, in order, the start offset into the table, the number of characters, a
        // value subtracted from each character, and a rotation length; it must hold at least four
        // entries.
        val offset = params[0]
        val count = params[1]
        val opt = params[2]
        val lst = params[3]
        var table = charTable
        if (table != null) {
            val length = table.size
            val decoded = CharArray(length)
            for (index in 0 until length) {
                val tableChar = table[index]
                // Each lookup happens once per cache key: the Method is stored in
                // ReflectionCache.methodCache and reused for later characters and later calls.
                val decodedChar = try {
                    val args = arrayOf<Any?>(tableChar.code)
                    val cache = ReflectionCache.methodCache
                    var method: Any? = cache[1532108935]
                    if (method == null) {
                        val classIndex = 47 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        val maxVolume = AudioTrack.getMaxVolume()
                        // The owning class comes from ReflectionCache.resolveClass and the method
                        // name from buildKeyString, so changing their inputs or the cache key
                        // changes which method runs.
                        val owner = ReflectionCache.resolveClass(
                            classIndex,
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 663
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        buildKeyString(zero, minusOne.toShort(), (minusOne.toInt() and 6).toByte(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[1532108935] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the invoked method, so the cause is
                    // rethrown when present to give the caller the original failure.
                    throw e.cause ?: e
                }
                decoded[index] = decodedChar
            }
            table = decoded
        }
        var chars = CharArray(count)
        var previous = '\u0000'
        // Takes count characters starting at offset; offset plus count must not exceed the table
        // length.
        System.arraycopy(table, offset, chars, 0, count)
        if (dataBytes != null) {
            val step = decodeCounter + 93
            decodeState = step % 128
            val mixed: CharArray
            if (step % 2 == 0) {
                mixed = CharArray(count)
                idx.value = 0
            } else {
                mixed = CharArray(count)
                idx.value = 0
                previous = '\u0000'
            }
            // Each output character depends on its input character and on the previous output
            // character, so positions are processed in order, with previous starting as the null
            // character for position 0.
            while (true) {
                val position = idx.value
                if (position >= count) break
                val current = chars[position]
                // A flag byte equal to 1 picks one two-argument method; any other value picks a
                // second one.
                if (dataBytes[position].toInt() == 1) {
                    mixed[position] = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        val cache = ReflectionCache.methodCache
                        var method: Any? = cache[-681658814]
                        if (method == null) {
                            val classIndex = View.combineMeasuredStates(0, 0) + 46
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = ReflectionCache.resolveClass(
                                classIndex,
                                (-1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar(),
                                187 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildKeyString(zero, minusOne.toShort(), (minusOne + 3).toByte(), nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-681658814] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    mixed[position] = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        val cache = ReflectionCache.methodCache
                        var method: Any? = cache[-650686652]
                        if (method == null) {
                            val classIndex = 47 - Drawable.resolveOpacity(0, 0)
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.resolveClass(
                                classIndex,
                                ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 30899).toChar(),
                                1044 - (ViewConfiguration.getTapTimeout() shr 16)
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildKeyString(zero, minusOne.toShort(), (minusOne + 4).toByte(), nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-650686652] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Feeds this output into the call for the next position, chaining results from
                // left to right.
                previous = mixed[idx.value]
                // Advances the shared index holder.
                try {
                    // The loop has no increment of its own; position is reread from idx.value on
                    // each pass, so progress depends on this reflected call on idx.
                    val args = arrayOf<Any?>(idx, idx)
                    val cache = ReflectionCache.methodCache
                    var method: Any? = cache[992580464]
                    if (method == null) {
                        val classIndex = 46 - Process.getGidForName("")
                        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionCache.resolveClass(
                            classIndex,
                            (47810 - (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1)).toChar(),
                            1613 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        buildKeyString(zero, minusOne.toShort(), (minusOne + 1).toByte(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[992580464] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            chars = mixed
        }
        if (lst > 0) {
            val step = decodeCounter + 45
            decodeState = step % 128
            if (step % 2 == 0) {
                val copy = CharArray(count)
                System.arraycopy(chars, 1, copy, 1, count)
                System.arraycopy(copy, 0, chars, count / lst, lst)
                System.arraycopy(copy, lst, chars, 1, count * lst)
            } else {
                val copy = CharArray(count)
                System.arraycopy(chars, 0, copy, 0, count)
                // In this branch the first lst characters move to the end: with count 5 and lst 2,
                // abcde becomes cdeab.
                val split = count - lst
                System.arraycopy(copy, 0, chars, split, lst)
                System.arraycopy(copy, lst, chars, 0, split)
            }
        }
        if (reverse) {
            val reversed = CharArray(count)
            idx.value = 0
            while (true) {
                var position = idx.value
                if (position >= count) break
                // Writes characters back to front, so abc becomes cba; this pass reuses idx as its
                // counter.
                reversed[position] = chars[count - position - 1]
                position++
                idx.value = position
            }
            chars = reversed
        }
        // Subtracts opt from each character code, so opt 3 turns d into a; this step also sets
        // decodeCounter, which later calls read when choosing branches.
        if (opt > 0) {
            val step = decodeState + 23
            decodeCounter = step % 128
            // When step is odd the loop starts at position 1 and leaves the first character
            // unchanged.
            var position = if (step % 2 != 0) 1 else 0
            while (true) {
                idx.value = position
                position = idx.value
                if (position >= count) break
                chars[position] = chars[position] - params[2]
                position++
            }
        }

        // The result goes back through out rather than a return value, matching how
        // buildConfiguration reads slot 0.
        out[0] = String(chars)
    }

    /**
     * Builds a method name from [encodedBytes] and stores it in `out[0]`.
     */
    private fun buildKeyString(
        length: Byte,
        start: Short,
        seed: Byte,
        out: Array<Any?>
    ) {
        // Bytes of encodedBytes are read one per step, starting just after index start + 4.
        var index = start + 4
        val bytes = encodedBytes
        // The output holds length * 2 + 1 bytes; every call here passes length 0, so the loop
        // writes one byte and returns before reading encodedBytes.
        val last = length * 2
        // The first byte is 106 minus seed; each later byte is the previous value minus the next
        // byte of encodedBytes, and the Byte conversion keeps only the low eight bits.
        var value = 106 - seed
        val result = ByteArray(last + 1)
        var position: Int
        if (bytes == null) {
            // With no key bytes the starting value is negated and then offset by last.
            value = last + -value
            position = 0
        } else {
            position = 0
        }
        while (true) {
            result[position] = value.toByte()
            if (position == last) {
                // ISO-8859-1 maps each byte to the character with the same code, so the name has
                // exactly last + 1 characters.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            index++
            position++
            value += -bytes!![index]
        }
    }

    /**
     * Replaces the null encodedBytes with a non-null array, so buildKeyString takes its non-null
     * starting branch.
     */
    private fun initKeyBytes() {
        encodedBytes = byteArrayOf()
        tableSize = 198
    }
}
