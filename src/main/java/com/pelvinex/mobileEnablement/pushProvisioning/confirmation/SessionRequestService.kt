/*
 * Sends an encrypted EncryptRequest to a path built from apiProductPath and externalAppId and
 * hands the reply to decode along with EncryptResponse's class. sendRequest delegates to
 * postRequest, which adds two headers whose names come from decryptString. One header carries
 * createAuthHeader for the resource and the other carries the environment's dfpSessionId.
 * decryptString works on two-char blocks, running 16 rounds per block in which each half is
 * updated from the other through a reflectively resolved step. Those steps are cached in
 * ReflectionCache.methodCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.confirmation

import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.decode
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.codec.CharBuffer2
import com.pelvinex.mobileEnablement.pushProvisioningService.model.encryption.EncryptRequest
import com.pelvinex.mobileEnablement.pushProvisioningService.model.encryption.EncryptResponse
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

import java.lang.reflect.Method

class SessionRequestService(environmentConfig: EnvironmentConfiguration, httpConfig: HttpConfiguration) :
    BaseService(environmentConfig, httpConfig) {

    /**
     * Public entry point, which passes the request through to postRequest unchanged.
     */
    suspend fun sendRequest(request: EncryptRequest) : NetworkResult<EncryptResponse> {
        return postRequest(request)
    }

    private suspend fun postRequest(request: EncryptRequest): NetworkResult<EncryptResponse> {
        // Only empty strings are added, so no separator appears. For example, "p/" and "42" give
        // "p/42", and any slash must already be in the configuration values.
        val resource = "" + environmentConfig.apiProductPath + "" +
                environmentConfig.externalAppId + ""
        // The signum of this fraction (1, 0 or -1) is added to 13 to form the first header name's
        // length argument.
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // The auth header signs the same resource string used in the URL. The request body is
        // encrypted by encryptBody, and SessionRequestTypeToken's type is what dataProvider.post
        // receives.
        return decode(
            dataProvider.post(
                Endpoint(environmentConfig.baseUrl + resource),
                defaultHeaders.newBuilder()
                    .add(
                        decryptString("", (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 13).intern(),
                        createAuthHeader(decryptString("", TextUtils.indexOf("", '0') + 5).intern(), resource)
                    )
                    .add(
                        decryptString("", (ViewConfiguration.getWindowTouchSlop() shr 8) + 12).intern(),
                        environmentConfig.dfpSessionId
                        )
                    .build(),
                encryptBody(request),
                SessionRequestTypeToken().type
            )
            , EncryptResponse::class.java)
    }

    private companion object {
        /**
         * The two MIX keys are each XOR-ed with the same 64-bit literal and cut to a 16-bit char
         * before use. The two ROUND keys are passed as ints to the round step.
         */
        private const val MIX_KEY_A = '\u3b55'
        private const val ROUND_KEY_B = '\u4ce6'
        private const val ROUND_KEY_A = '\u08c8'
        private const val MIX_KEY_B = '\u8f1f'

        // Decodes an obfuscated string two chars at a time in 16 rounds of reflectively resolved cipher steps.
        @JvmStatic
        private fun decryptString(encoded: String, length: Int): String {
            // The input is read in pairs, so an odd-length input makes input[pos + 1] throw.
            // length must not exceed the input size, or the final String constructor throws.
            val input: CharArray = encoded.toCharArray()
            val buffer = CharBuffer2()
            val output = CharArray(input.size)
            buffer.pos = 0
            val chunk = CharArray(2)
            // Nothing here advances buffer.pos; the loop ends only because the step invoked after
            // each block moves it.
            while (buffer.pos < input.size) {
                chunk[0] = input[buffer.pos]
                chunk[1] = input[buffer.pos + 1]
                // The key restarts for each block and drops by 40503 per round. After 16 rounds it
                // is 58224 - 16 × 40503 = -589824, which stays well inside Int range.
                var key = 58224

                for (keyIndex in 0..15) {
                    val high = chunk[1]
                    val low = chunk[0]
                    // The round mix is (v + key) xor ((v shl 4) + derived char), paired with v
                    // ushr 5 as the hash. The step combines these with the other half and a round
                    // key.
                    val mixed = (low.code + key) xor ((low.code shl 4) + (MIX_KEY_A.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val hash = low.code ushr 5
                    val newHigh = try {
                        // Both half-steps share this cache key, and each expects a static method
                        // taking four ints whose return value is cast to Char.
                        var method = ReflectionCache.methodCache[-1332471874]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                KeyEvent.getDeadChar(0, 0),
                                ((KeyEvent.getMaxKeyCode() shr 16) + 41506).toChar(),
                                49 - KeyEvent.getModifierMetaStateMask().toByte()
                            ) as Class<*>).getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            ReflectionCache.methodCache[-1332471874] = method
                        }
                        (method as Method).invoke(null, high.code, mixed, hash, ROUND_KEY_A.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // chunk[1] must be updated before the second half runs, because the second
                    // half's mix and hash are computed from newHigh.
                    chunk[1] = newHigh
                    val swap1Low = chunk[0]
                    val swap1Mixed = (newHigh.code + key) xor ((newHigh.code shl 4) + (MIX_KEY_B.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val swap1Hash = newHigh.code ushr 5
                    chunk[0] = try {
                        var method = ReflectionCache.methodCache[-1332471874]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                -1 - TextUtils.lastIndexOf("", '0'),
                                (41506 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                                50 - View.MeasureSpec.getMode(0)
                            ) as Class<*>).getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            ReflectionCache.methodCache[-1332471874] = method
                        }
                        (method as Method).invoke(null, swap1Low.code, swap1Mixed, swap1Hash, ROUND_KEY_B.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    key -= 40503
                }

                // The block is written back to the same two positions it was read from, so output
                // keeps the input's layout.
                output[buffer.pos] = chunk[0]
                output[buffer.pos + 1] = chunk[1]
                try {
                    // On a miss, the class comes from resolveClass and the public method taking
                    // (Object, Object) is fetched and cached. The buffer is then passed as both
                    // arguments.
                    var method = ReflectionCache.methodCache[-592173855]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        method = (ReflectionCache.resolveClass(
                            ViewConfiguration.getTapTimeout() shr 16,
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 41505).toChar(),
                            (ViewConfiguration.getTapTimeout() shr 16) + 50
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-592173855] = method
                    }
                    (method as Method).invoke(null, buffer, buffer)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Only the first length chars are returned, so any trailing chars of the last block
            // are dropped.
            return String(output, 0, length)
        }

    }
}
