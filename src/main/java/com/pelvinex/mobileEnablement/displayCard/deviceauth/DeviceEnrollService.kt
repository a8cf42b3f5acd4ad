/*
 * Posts a device enrollment request to an endpoint path assembled at call time and returns the
 * typed network result. enrollDevice builds the path by placing the configured auth path between
 * two strings produced by decodeString, joins it to the base URL and context path, serializes the
 * request to JSON and posts it through the inherited data provider along with a response type
 * token. decodeString finds helper methods by reflection and caches them in
 * ReflectionCache.methodCache under fixed integer ids. It then runs a 16-round block routine over
 * the input words, and buildKeyString supplies the reflective method names. The companion fields
 * are mutable state shared by every call.
 */
package com.pelvinex.mobileEnablement.displayCard.deviceauth

import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.BlockCipher
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.dms.model.DeviceEnrollRequest
import com.pelvinex.mobileEnablement.dms.model.DeviceEnrollResponse
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.JsonUtil
import com.pelvinex.mobileEnablement.service.buildEndpoint
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method

/**
 * Both constructor arguments go unchanged to BaseService, which provides environmentConfig,
 * dataProvider and defaultHeaders used below.
 */
class DeviceEnrollService(configuration: EnvironmentConfiguration, httpConfiguration: HttpConfiguration) :
    BaseService(configuration, httpConfiguration) {

    /**
     * Nothing here catches exceptions, so any failure from decodeString or its reflective calls
     * reaches the caller directly instead of arriving inside the NetworkResult.
     */
    suspend fun enrollDevice(request: DeviceEnrollRequest): NetworkResult<DeviceEnrollResponse> {

        // decodeString writes its result into slot 0 of this one-element array, and its second
        // argument is the number of decoded characters to keep.
        val prefix = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), (ViewConfiguration.getJumpTapTimeout() shr 16) + 5, prefix)
        // intern returns the canonical pooled String instance equal to the decoded text.
        val prefixText = (prefix[0] as String).intern()
        val apiAuthPath = environmentConfig.apiAuthPath
        val suffix = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), 19 - (ViewConfiguration.getScrollBarFadeDuration() shr 16), suffix)
        // The path is the decoded prefix, then the configured auth path, then the decoded suffix,
        // and no separators are added here.
        val SDK_DEVICE_ENROLL = prefixText + apiAuthPath + (suffix[0] as String).intern()
        val endpoint = buildEndpoint(
            environmentConfig.baseUrl,
            environmentConfig.contextPath,
            SDK_DEVICE_ENROLL
        )
        val body = JsonUtil.convertObjectToJson(request)
        val content = Content(body)
        // The TypeToken subclass captures DeviceEnrollResponse as a reflective Type, so the JSON
        // layer can deserialize into the generic result type.
        val type = DeviceEnrollResponseType().type
        val result = dataProvider.post<DeviceEnrollResponse>(endpoint, defaultHeaders, content, type)
        val next = counterA + 35
        counterB = next % 128
        next % 2
        return result
    }

    companion object {
        /**
         * Source words that decodeString passes one at a time through a reflectively resolved
         * int-to-int method. When this is null, that mapping loop is skipped.
         */
        private var encodedKeys: IntArray? = intArrayOf()
        private var index: Int = 0
        private var step: Int = 1
        private var counterB: Int = 0
        private var counterA: Int = 1

        @JvmField
        val keyBytes: ByteArray? = byteArrayOf()

        @JvmField
        val keyLength: Int = 144

        // Derives a reflective method name from keyBytes and stores it in result[0].
        private fun buildKeyString(shift: Short, offset: Byte, count: Byte, result: Array<Any?>) {
            val source = keyBytes
            // shift sets the starting value (shift*3 + 65), offset sets the read position (3 -
            // offset*3, incremented before each read) and count sets the output length (count*3 +
            // 1). For example, count 2 yields 7 bytes and reads 6 entries of keyBytes.
            var pos = 3 - offset * 3
            val size = count * 3 + 1
            var value = shift * 3 + 65
            val bytes = ByteArray(size)
            var written = 0
            // When keyBytes is null, the starting value is replaced by size minus the starting
            // position.
            if (source == null) {
                value = -pos + size
            }
            while (true) {
                pos++
                val next = written + 1
                bytes[written] = value.toByte()
                if (next == size) {
                    // The hibyte constructor sets each char's high byte to 0, so each byte becomes
                    // one char in the range 0 to 255.
                    result[0] = java.lang.String(bytes, 0)
                    return
                }
                val b = source!![pos]
                written = next
                // Each later byte is the previous value minus the next keyBytes entry, truncated
                // to a byte when stored.
                value = -b + value
            }
        }

        // Decrypts id block by block with the round keys and stores the first remainder chars in datat[0].
        private fun decodeString(id: IntArray, remainder: Int, datat: Array<Any?>) {
            val cipher = BlockCipher()
            val block = CharArray(4)
            // Each input int holds two 16-bit chars, so output has twice as many chars as id has
            // ints.
            val output = CharArray(id.size * 2)
            // The first pass maps every encodedKeys entry through the cached method. Its result,
            // held in keys, is used below only to size roundKeys.
            var keys = encodedKeys
            if (keys != null) {
                val next = index + 45
                step = next % 128
                next % 2
                val size = keys.size
                val decoded = IntArray(size)
                for (i in 0 until size) {
                    val key = keys[i]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        val cache = ReflectionCache.methodCache
                        // The Method is stored under a fixed id, so class resolution, name
                        // building and getMethod run only on a cache miss. Both key passes share
                        // the id -601562659.
                        var method = cache[-601562659]
                        if (method == null) {
                            val classId = 46 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val clazz = ReflectionCache.resolveClass(
                                classId,
                                (46913 - threadTime.compareTo(-1L)).toChar(),
                                packedPosition.compareTo(0L) + 1091
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildKeyString(0, 0, 0, name)
                            method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-601562659, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the target in
                        // InvocationTargetException, and rethrowing the cause surfaces the
                        // original. Other failures, such as a missing class or method, are
                        // rethrown as they are.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    decoded[i] = value
                }
                val after = step + 121
                index = after % 128
                after % 2
                keys = decoded
            }
            val length = keys!!.size
            val roundKeys = IntArray(length)
            // The second pass repeats the same mapping on encodedKeys, and its output becomes the
            // round keys. Both branches of the parity test build an identical array.
            var sourceKeys = encodedKeys
            if (sourceKeys != null) {
                val next = index + 91
                step = next % 128
                val decoded: IntArray
                val size: Int
                if (next % 2 == 0) {
                    size = sourceKeys.size
                    decoded = IntArray(size)
                } else {
                    size = sourceKeys.size
                    decoded = IntArray(size)
                }
                for (i in 0 until size) {
                    val key = sourceKeys[i]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        val cache = ReflectionCache.methodCache
                        var method = cache[-601562659]
                        if (method == null) {
                            val clazz = ReflectionCache.resolveClass(
                                46 - (ViewConfiguration.getEdgeSlop() shr 16),
                                (46912 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                                1090 - TextUtils.indexOf("", '0')
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildKeyString(0, 0, 0, name)
                            method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-601562659, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    decoded[i] = value
                }
                sourceKeys = decoded
            }
            // Copies length entries, where length comes from the first pass, so both passes must
            // produce arrays of at least that size.
            System.arraycopy(sourceKeys, 0, roundKeys, 0, length)
            cipher.position = 0
            // Each iteration reads id[pos] and id[pos + 1] and writes four chars. Nothing in this
            // loop changes cipher.position directly; it depends on the reflective two-argument
            // call at the end of each block.
            while (cipher.position < id.size) {
                val pos = cipher.position
                val word = id[pos]
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (id[pos + 1] shr 16).toChar()
                block[3] = id[pos + 1].toChar()
                // Each 32-bit word is split into high and low 16-bit chars and then rejoined,
                // giving the left and right halves of the block.
                cipher.left = (block[0].code shl 16) + block[1].code
                cipher.right = (block[2].code shl 16) + block[3].code
                // expandKey runs on roundKeys before the rounds and again after the output step.
                // roundKeys needs at least 18 entries, because the rounds use indices 0 to 15 and
                // the final step uses 16 and 17.
                BlockCipher.expandKey(roundKeys)
                for (round in 0 until 16) {
                    val next = index + 77
                    step = next % 128
                    next % 2
                    // In each round, left is xored with that round's key and mixed. The reflective
                    // four-argument method then combines the result with cipher state. After that
                    // the halves shift, so its value becomes the new right half and the old right
                    // becomes left.
                    cipher.left = cipher.left xor roundKeys[round]
                    val mixed = BlockCipher.mix(cipher.left)
                    val value = try {
                        val args = arrayOf<Any?>(cipher, mixed, cipher, cipher)
                        val cache = ReflectionCache.methodCache
                        var method = cache[1381120622]
                        if (method == null) {
                            val clazz = ReflectionCache.resolveClass(
                                54 - Gravity.getAbsoluteGravity(0, 0),
                                (TextUtils.getOffsetAfter("", 0) + 6094).toChar(),
                                View.MeasureSpec.getMode(0) + 335
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildKeyString(1, 0, 0, name)
                            method = clazz.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache.put(1381120622, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    cipher.left = cipher.right
                    cipher.right = value
                    val after = step + 107
                    index = after % 128
                    after % 2
                }
                val left = cipher.left
                val right = cipher.right
                // After 16 rounds the halves are swapped back, and each is xored with
                // roundKeys[16] or roundKeys[17].
                val newRight = left xor roundKeys[16]
                cipher.right = newRight
                val newLeft = right xor roundKeys[17]
                cipher.left = newLeft
                // ushr makes sure the high char comes from the top 16 bits without sign extension.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipher.expandKey(roundKeys)
                val outPos = cipher.position
                // Output chars go at twice the current position, matching two chars per input int.
                output[outPos * 2] = block[0]
                output[outPos * 2 + 1] = block[1]
                output[outPos * 2 + 2] = block[2]
                output[outPos * 2 + 3] = block[3]
                try {
                    // The same BlockCipher instance is passed as both arguments, so this static
                    // call works by changing its state.
                    val args = arrayOf<Any?>(cipher, cipher)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1536589100]
                    if (method == null) {
                        val clazz = ReflectionCache.resolveClass(
                            46 - TextUtils.indexOf("", ""),
                            (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                            (android.os.Process.myTid() shr 22) + 187
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildKeyString(19, 0, 0, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1536589100, method)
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
            // Only the first remainder chars are kept, so remainder must be between 0 and
            // output.size.
            datat[0] = String(output, 0, remainder)
        }
    }
}
