/*
 * Sends an encrypted provisioning request to a path built from the environment configuration and
 * hands the reply to decode along with EncryptPayloadResponse's class. encryptPayload builds one
 * resource string and uses it for both the endpoint URL and the auth header. It adds one header
 * whose name, and the first argument to createAuthHeader, come from decryptString. decryptString
 * keeps its per-position state in a DecodeState6 and looks up its transform steps by reflection.
 * Each looked-up Method is cached in ReflectionCache.methodCache under a fixed int key, so the
 * lookup happens only on a cache miss.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.confirmation

import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.decode
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.codec.DecodeState6
import com.pelvinex.mobileEnablement.pushProvisioningService.model.provision.ProvisionUrlRequest
import com.pelvinex.mobileEnablement.pushProvisioningService.model.encryption.EncryptPayloadResponse
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

import java.lang.reflect.Method

class PayloadEncryptService(environmentConfig: EnvironmentConfiguration, httpConfig: HttpConfiguration) :
    BaseService(environmentConfig, httpConfig) {

    suspend fun encryptPayload(payload: ProvisionUrlRequest): NetworkResult<EncryptPayloadResponse> {
        // For apiProductPath "p" and externalAppId "42" this gives "p/apps/42/vcehEncryptPayload".
        // The same string is signed by createAuthHeader, so the URL and the auth header stay
        // consistent only while both use this value.
        val resource = environmentConfig.apiProductPath + "/" + ((("apps" + "/") +
                environmentConfig.externalAppId) + "/" + ("vcehEncryptPayload"))
        // The header name and the auth scheme argument are each interned after decryption, so
        // equal results share one pooled String. The body goes through encryptBody before posting,
        // and EncryptPayloadTypeToken's type is what dataProvider.post receives.
        return decode(dataProvider.post(Endpoint(environmentConfig.baseUrl + resource),
            defaultHeaders.newBuilder()
                .add(decryptString("", 22511 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).intern(), createAuthHeader(decryptString("", (android.os.Process.myPid() shr 22) + 22567).intern(), resource))
                .build(),
            encryptBody(payload),
            EncryptPayloadTypeToken().type), EncryptPayloadResponse::class.java)
    }

    private companion object {
        /**
         * Read only after being XOR-ed with a second literal when each cipher value is stored, so
         * changing either literal changes every decoded char.
         */
        private const val CIPHER_SEED = -2393881990180066204L

        // Decodes an obfuscated string using cipher steps resolved and cached via reflection.
        @JvmStatic
        private fun decryptString(encoded: String, key: Int): String {
            // Each input char is transformed into a Long in the first pass, and the second pass
            // turns those Longs back into chars. Both passes walk positions through
            // decodeState.pos.
            val input: CharArray = encoded.toCharArray()
            val decodeState = DecodeState6()
            decodeState.key = key
            val cipherBuffer = LongArray(input.size)
            decodeState.pos = 0
            // Nothing in this loop changes pos, so the loop ends only because the reflectively
            // invoked step called after each char advances decodeState.pos.
            while (decodeState.pos < input.size) {
                val pos = decodeState.pos
                val current = input[pos]
                val mixed = try {
                    // On a miss, the class comes from ReflectionCache.resolveClass with three
                    // computed arguments. The public method taking (int, Object, Object) is then
                    // fetched and cached, and later calls skip the lookup.
                    var method = ReflectionCache.methodCache[2118262480]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        method = (ReflectionCache.resolveClass(
                            android.os.Process.myPid() shr 22,
                            (41506 - TextUtils.indexOf("", "", 0)).toChar(),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 50
                        ) as Class<*>).getMethod("", Int::class.java, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[2118262480] = method
                    }
                    (method as Method).invoke(null, current.code, decodeState, decodeState) as Long
                } catch (e: Throwable) {
                    // Reflective calls wrap the target's exception. Rethrowing the cause surfaces
                    // the real failure, and the Throwable is rethrown as it is when it has no
                    // cause.
                    throw e.cause ?: e
                }
                cipherBuffer[pos] = mixed xor (CIPHER_SEED xor 0x5f0fa6fe9cebb634L)
                try {
                    // This cache key is shared with the second pass, so whichever pass runs first
                    // resolves the step and the other reuses it.
                    var method = ReflectionCache.methodCache[-1497967375]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            View.combineMeasuredStates(0, 0),
                            (41506 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                            50 - TextUtils.getTrimmedLength("")
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-1497967375] = method
                    }
                    (method as Method).invoke(null, decodeState, decodeState)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass needs every cipher value first, which is why conversion waits until
            // the first loop has filled cipherBuffer.
            val chars = CharArray(input.size)
            // The first loop leaves pos at the end of the input, so it must be reset or this loop
            // would not run.
            decodeState.pos = 0
            while (decodeState.pos < input.size) {
                val pos = decodeState.pos
                // toInt().toChar() keeps only the low 16 bits. For example, a stored value of
                // 0x10041 becomes 'A' (0x41).
                chars[pos] = cipherBuffer[pos].toInt().toChar()
                try {
                    var method = ReflectionCache.methodCache[-1497967375]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val maxVolume1 = AudioTrack.getMaxVolume()
                        method = (ReflectionCache.resolveClass(
                            -1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 41505).toChar(),
                            51 - (if (maxVolume1 > 0.0f) 1 else if (maxVolume1 == 0.0f) 0 else -1)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-1497967375] = method
                    }
                    (method as Method).invoke(null, decodeState, decodeState)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars)
        }

    }
}
