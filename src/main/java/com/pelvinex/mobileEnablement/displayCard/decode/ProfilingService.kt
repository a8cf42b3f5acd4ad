/*
 * Sends a nonce request as a JSON POST to the environment's base URL and parses the reply as a
 * GetNonceResponse through a Gson type token. Before sending, it copies the default headers and
 * sets one header whose name and value are both built at call time by xorDecode. xorDecode steps a
 * Cursor2 across its input and, on each step, calls four helper methods found through
 * ReflectionCache. It stores each Method under a fixed integer key, so the lookup runs only once
 * per key. The helper method names come from decodeName, which builds them from nameBytes and
 * nameSeed in the companion object.
 */
package com.pelvinex.mobileEnablement.displayCard.decode

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.api.GetNonceRequest
import com.pelvinex.mobileEnablement.displayCard.api.GetNonceResponse
import com.pelvinex.mobileEnablement.displayCard.cipher.Cursor2
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.JsonUtil
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method
import kotlin.math.sign

class ProfilingService(
    configuration: EnvironmentConfiguration, dataProvider: HttpConfiguration
): BaseService(
    configuration, dataProvider
) {
    /**
     * Serializes the request with JsonUtil and returns whatever NetworkResult dataProvider.post
     * yields. The expected body type comes from ProfilingServiceTypeToken.
     */
    suspend fun postProfile(getNonceRequest: GetNonceRequest): NetworkResult<GetNonceResponse> {
        // The header name and value are each computed by xorDecode, with keys taken from platform
        // calls made at this moment. intern() makes equal results share one String instance.
        val headers: Headers = defaultHeaders.newBuilder()
            .set(
                xorDecode("", ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 11348).toChar(), "", "\u0000\u0000\u0000\u0000", 1 - SystemClock.uptimeMillis().sign).intern(),
                xorDecode("", TextUtils.getOffsetBefore("", 0).toChar(), "", "\u0000\u0000\u0000\u0000", ViewConfiguration.getWindowTouchSlop() shr 8).intern()
            ).build()

        // The endpoint is the base URL alone, with no path appended.
        return dataProvider.post(
            Endpoint("${environmentConfig.baseUrl}"),
            headers,
            Content(JsonUtil.convertObjectToJson(getNonceRequest)),
            ProfilingServiceTypeToken().type
        )
    }
companion object {
    // Table and seed from which the reflective method names are built
    private val nameBytes: ByteArray? = byteArrayOf()
    /**
     * nameSeed is narrowed to a byte for every decodeName call. The four lookups add 0, 2, 1 and 3
     * to it as the first argument, which changes only the starting value of each name.
     */
    private const val nameSeed = 0

    /**
     * Each of these three keys is xored with the same 64-bit mask when an output char is built.
     * The int and char keys are truncated after masking, so only their low bits reach the result.
     */
    private const val longKey = 5134744328741246760L
    private const val intKey = 252892968
    private const val charKey = '\uac07'

    /**
     * Returns a string as long as inputString. Two working arrays start as copies of keyString and
     * originalString: the key array's first char is xored with xorKey, and the original array's
     * third char is shifted by xorKey2. Those writes require keyString to have at least 1 char and
     * originalString at least 3.
     */
    private fun xorDecode(inputString: String, xorKey: Char, keyString: String, originalString: String, xorKey2: Int): String {
        val originalCharArray: CharArray = originalString.toCharArray()
        val keyCharArray: CharArray = keyString.toCharArray()
        val paddedKeyCharArray: CharArray = inputString.toCharArray()
        val internalState = Cursor2()
        val modifiedKeyCharArray = CharArray(keyCharArray.size)
        val modifiedOriginalCharArray = CharArray(originalCharArray.size)
        System.arraycopy(keyCharArray, 0, modifiedKeyCharArray, 0, modifiedKeyCharArray.size)
        System.arraycopy(originalCharArray, 0, modifiedOriginalCharArray, 0, modifiedOriginalCharArray.size)
        modifiedKeyCharArray[0] = (modifiedKeyCharArray[0].code xor xorKey.code).toChar()
        modifiedOriginalCharArray[2] = (modifiedOriginalCharArray[2].code + xorKey2).toChar()
        val intermediateArray = CharArray(paddedKeyCharArray.size)
        // position must start at 0 because it indexes inputString's chars and the output array
        // directly.
        internalState.position = 0

        while (internalState.position < paddedKeyCharArray.size) {
            // A missing entry is resolved by reflection and put back under the same key, so later
            // passes and later calls reuse the cached Method.
            val methods = ReflectionCache.methodCache
            // The first helper's int selects which char of the original working array feeds this
            // step.
            val xorPrimaryKey: Int = try {
                var method = methods[-1473382485]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        55 - ExpandableListView.getPackedPositionType(0L),
                        (View.combineMeasuredStates(0, 0) + 21486).toChar(),
                        389 - TextUtils.indexOf("", "", 0)
                    ) as Class<*>
                    val seed = nameSeed.toByte()
                    method = type.getMethod(decodeName(seed, seed.toInt(), seed.toInt()), Any::class.java)
                    methods.put(-1473382485, method)
                }
                (method as Method).invoke(null, internalState) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException. Rethrowing the cause surfaces the helper's own
                // exception, and the wrapper is thrown itself when it has no cause.
                throw e.cause ?: e
            }
            // The second helper's int selects the slot that this step overwrites in both working
            // arrays.
            val secondaryKey: Int = try {
                var method = methods[1393177060]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 46,
                        (53967 - ExpandableListView.getPackedPositionForChild(0, 0).sign).toChar(),
                        1475 - SystemClock.uptimeMillis().sign
                    ) as Class<*>
                    val seed = nameSeed.toByte()
                    method = type.getMethod(decodeName((nameSeed + 2).toByte(), seed.toInt(), seed.toInt()), Any::class.java)
                    methods.put(1393177060, method)
                }
                (method as Method).invoke(null, internalState) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // position % 4 cycles through the first four key slots, so position 5 uses slot 1.
            val otpRound1 = modifiedKeyCharArray[internalState.position % 4].code * 32718
            val encryptedChar1 = modifiedOriginalCharArray[xorPrimaryKey]
            // The third helper takes the cursor plus two ints, and its return value is unused.
            try {
                var method = methods[1562233641]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        TextUtils.lastIndexOf("", '0', 0) + 47,
                        (3735 - MotionEvent.axisFromString("")).toChar(),
                        Color.green(0) + 998
                    ) as Class<*>
                    val seed = nameSeed.toByte()
                    method = type.getMethod(
                        decodeName((nameSeed + 1).toByte(), seed.toInt(), seed.toInt()),
                        Any::class.java, Int::class.java, Int::class.java
                    )
                    methods.put(1562233641, method)
                }
                (method as Method).invoke(null, internalState, otpRound1, encryptedChar1.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // This reads the key slot chosen by secondaryKey before that same slot is overwritten
            // below, so these reads must stay ahead of the writes.
            val otpRound2 = modifiedKeyCharArray[secondaryKey].code * 32718
            val encryptedChar2 = modifiedOriginalCharArray[xorPrimaryKey]
            // The fourth helper takes two ints only and returns the char written back into the
            // original working array.
            val nextChar: Char = try {
                var method = methods[-114504661]
                if (method == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val type = ReflectionCache.loadClass(
                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 46,
                        packedPositionForGroup.sign.toChar(),
                        TextUtils.indexOf("", "", 0, 0) + 1137
                    ) as Class<*>
                    val seed = nameSeed.toByte()
                    method = type.getMethod(
                        decodeName((nameSeed + 3).toByte(), seed.toInt(), seed.toInt()),
                        Int::class.java, Int::class.java
                    )
                    methods.put(-114504661, method)
                }
                (method as Method).invoke(null, otpRound2, encryptedChar2.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Both working arrays change at the same index, so later steps read the values
            // produced here.
            modifiedOriginalCharArray[secondaryKey] = nextChar
            val cipherChar = internalState.cipherChar
            modifiedKeyCharArray[secondaryKey] = cipherChar
            // The output index is read only after all four helpers have run, and the cursor
            // advances from that same value.
            val position = internalState.position
            // The cipher char is xored with the input char and the folded keys in Long arithmetic,
            // then truncated to a char, keeping only the low 16 bits.
            intermediateArray[position] = ((cipherChar.code xor paddedKeyCharArray[position].code).toLong() xor
                    (longKey xor 0x474246C30F12D728L) xor
                    (intKey.toLong() xor 0x474246C30F12D728L).toInt().toLong() xor
                    (charKey.code.toLong() xor 0x474246C30F12D728L).toInt().toChar().code.toLong()).toInt().toChar()
            internalState.position = position + 1
        }

        return String(intermediateArray)
    }

    /**
     * Builds a name third*2+1 chars long as running sums: the first char is 73 - first, and each
     * later char adds the next nameBytes entry, starting at index second*3+4. For example, second
     * 0 and third 2 give 5 chars, using nameBytes[4] through nameBytes[7].
     */
    private fun decodeName(first: Byte, second: Int, third: Int): String {
        val length = third * 2 + 1
        val source = nameBytes
        var value = 73 - first
        var index = second * 3 + 4
        val result = ByteArray(length)
        if (source == null) {
            value += index++
        }
        var position = 0
        while (true) {
            val next = position + 1
            // The byte stored is truncated, while value keeps the full int sum for the next
            // addition.
            result[position] = value.toByte()
            if (next == length) {
                // Each byte becomes one char with a zero high byte
                return String(CharArray(length) { (result[it].toInt() and 0xFF).toChar() })
            }
            value += source!![index]
            index++
            position = next
        }
    }
}
}
