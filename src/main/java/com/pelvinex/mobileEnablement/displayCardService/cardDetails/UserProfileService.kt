/*
 * Fetches a user profile by posting an encrypted request body to a path built from the
 * environment's product path, the external app id and text produced by decrypt. An auth header is
 * computed over that relative path, and a second header carries the session id. The response is
 * parsed as BaseEncDataModel and then decoded into VDCUserProfile. The companion's decrypt turns
 * string literals into text with a 16-round transform over pairs of chars, calling round functions
 * that are looked up by reflection and cached in ReflectionCache.methods. Its counter fields are
 * shared by every instance.
 */
package com.pelvinex.mobileEnablement.displayCardService.cardDetails

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration

import com.cipher.runtime.CipherCursor
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.displayCardService.model.VDCUserProfile
import com.pelvinex.mobileEnablement.displayCardService.model.VDCUserProfileRequest
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.decode
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

import java.lang.reflect.Method

import kotlin.math.sign

import unnamed.ReflectionCache

class UserProfileService(
  environmentConfig: EnvironmentConfiguration,
  httpConfig: HttpConfiguration
) : BaseService(environmentConfig, httpConfig) {

    suspend fun fetchUserProfile(requestBody: VDCUserProfileRequest): NetworkResult<VDCUserProfile> {
        requestTurn = (requestStep + 11) % 128
        val apiProductPathEngContext = environmentConfig.apiProductPath
        // The second argument to each decrypt call is how many chars of the decoded result are
        // kept.
        val pathEngContext = "" + apiProductPathEngContext +
            decrypt("", 7 - SystemClock.elapsedRealtime().sign).intern() +
            environmentConfig.externalAppId +
            decrypt("", (ViewConfiguration.getWindowTouchSlop() shr 8) + 12).intern()
        // Only the endpoint gets baseUrl in front; createAuthHeader below receives the path alone,
        // so the header is computed over the relative path.
        val endpoint = Endpoint(environmentConfig.baseUrl + pathEngContext)

        val headers = defaultHeaders.newBuilder()
            .add(
                decrypt("", Color.alpha(0) + 13).intern(),
                createAuthHeader(decrypt("", Color.alpha(0) + 4).intern(), pathEngContext)
            )
            .add(decrypt("", Drawable.resolveOpacity(0, 0) + 12).intern(), environmentConfig.dfpSessionId)
            .build()

        val type = BaseEncDataModelType().type
        // post gets the encrypted body and the captured Type so it can parse the wrapper. decode
        // then converts that BaseEncDataModel into VDCUserProfile, and its result is what this
        // method returns.
        return dataProvider.post<BaseEncDataModel>(
            endpoint,
            headers,
            encryptBody(requestBody),
            type
        ).decode(VDCUserProfile::class.java)
    }

  /**
   * Type for BaseEncDataModel. Type-Erasure workaround.
   */
  private class BaseEncDataModelType : TypeToken<BaseEncDataModel>()

  private companion object {
    /**
     * Each key is XORed with this mask, then cut down by toInt().toChar(), so only the mask's low
     * 16 bits affect the result.
     */
    private const val KEY_MASK = -0x18626D0A8820E400L

    /**
     * Every update to these counters is taken mod 128, so they stay in 0..127. None of them feeds
     * into the decoded chars.
     */
    private var decryptStep = 0
    private var decryptTurn = 1
    private var requestStep = 0
    private var requestTurn = 1

    /**
     * roundKey1 and roundKey3 are masked and mixed into the values passed to the round function;
     * roundKey2 and roundKey4 are passed to it unmasked.
     */
    private val roundKey1 = '\u44cf'
    private val roundKey2 = '\u0b79'
    private val roundKey3 = '\u5d00'
    private val roundKey4 = '\ud9dc'

    /**
     * Decodes an obfuscated string literal in two-char blocks of 16 rounds each,
     * using reflectively resolved round functions, and keeps the first [length] chars.
     */
    private fun decrypt(encrypted: String, length: Int): String {
        val source = encrypted.toCharArray()
        decryptStep = (decryptTurn + 21) % 128
        val cursor = CipherCursor()
        val result = CharArray(source.size)
        cursor.position = 0
        val block = CharArray(2)
        // Each pass reads two chars, so the source length must be even; an odd length makes
        // source[position + 1] throw ArrayIndexOutOfBoundsException. With empty input the loop is
        // skipped.
        while (cursor.position < source.size) {
            val step = decryptStep
            decryptTurn = (step + 57) % 128
            block[0] = source[cursor.position]
            block[1] = source[cursor.position + 1]
            decryptTurn = (step + 123) % 128
            // sum drops by 40503 each round; for example, after round one it is 58224 - 40503 =
            // 17721, and after all 16 rounds it is -589824, well inside Int range.
            var sum = 58224
            for (round in 0 until 16) {
                val right = block[1]
                val left = block[0]
                val leftMix = (left.code + sum) xor
                    ((left.code shl 4) + (roundKey1.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val leftShift = left.code ushr 5
                val cache = ReflectionCache.methods
                val newRight = try {
                    // Both round calls use the same cache key, so the method is resolved at most
                    // once and every later lookup finds it.
                    var method = cache[1668106492]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            7 - (ViewConfiguration.getTouchSlop() shr 8),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            TextUtils.indexOf("", '0') + 1
                        ) as Class<*>).getMethod("", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)
                        cache[1668106492] = method
                    }
                    (method as Method).invoke(null, right.code, leftMix, leftShift, roundKey2.code) as Char
                } catch (e: Throwable) {
                    // Reflective invoke wraps the callee's exception, so its cause is rethrown to
                    // surface the original error; an exception without a cause is rethrown
                    // unchanged.
                    throw e.cause ?: e
                }
                // The new right char is stored before the second half runs, because rightMix and
                // rightShift must be computed from the updated value.
                block[1] = newRight
                val currentLeft = block[0]
                val rightMix = (newRight.code + sum) xor
                    ((newRight.code shl 4) + (roundKey3.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val rightShift = newRight.code ushr 5
                val newLeft = try {
                    var method = cache[1668106492]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            7 - (ViewConfiguration.getTouchSlop() shr 8),
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                            TextUtils.getOffsetAfter("", 0)
                        ) as Class<*>).getMethod("", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)
                        cache[1668106492] = method
                    }
                    (method as Method).invoke(null, currentLeft.code, rightMix, rightShift, roundKey4.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLeft
                sum -= 40503
            }
            val position = cursor.position
            // The result is the same size as the source, so each transformed pair goes back at the
            // index it was read from.
            result[position] = block[0]
            result[position + 1] = block[1]
            // Advances the cursor to the next block.
            try {
                // A separate cache key keeps this two-argument method apart from the round
                // function.
                val cache = ReflectionCache.methods
                var method = cache[1927468829]
                if (method == null) {
                    method = (ReflectionCache.resolveClass(
                        Color.blue(0) + 7,
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                        ViewConfiguration.getDoubleTapTimeout() shr 16
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[1927468829] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            decryptStep = (decryptTurn + 7) % 128
        }
        // length must be between 0 and the source length, or the String constructor throws
        // IndexOutOfBoundsException.
        return String(result, 0, length)
    }
  }
}
