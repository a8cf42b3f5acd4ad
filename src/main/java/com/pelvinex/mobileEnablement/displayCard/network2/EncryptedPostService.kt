/*
 * Sends a platform description to a server as an encrypted POST and turns the encrypted reply into
 * an EncryptedNonce. postEncryptedData builds the request path from configuration values and from
 * segments made by the companion's decryptString. It then adds an authorization header computed
 * from that path, encrypts the body, posts it through the inherited dataProvider and decodes the
 * response. decryptString shifts characters and passes them through static methods found by
 * reflection and cached in ReflectionCache.methodCache; buildLookupString produces those method
 * names from the shared lookupBytes. The companion's init block fills lookupBytes and lookupSize
 * before any of this runs.
 */
package com.pelvinex.mobileEnablement.displayCard.network2

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.nonce.EncryptedNonce
import com.pelvinex.mobileEnablement.displayCard.nonce.PlatformInfo
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.decode
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Relies on environmentConfig, defaultHeaders and dataProvider from BaseService and keeps no
 * instance state of its own.
 */
class EncryptedPostService(
    environmentConfiguration: EnvironmentConfiguration,
    httpConfiguration: HttpConfiguration
) : BaseService(environmentConfiguration, httpConfiguration) {

    /**
     * The order matters: createAuthHeader is given requestPath, which excludes baseUrl, so the
     * path must be complete before the header is made.
     */
    suspend fun postEncryptedData(platformInfo: PlatformInfo):
            NetworkResult<EncryptedNonce> {
        val path = environmentConfig.apiProductPath
        // complexToFraction with data 0 gives 0.0f, so the sign expression below is 0 and the
        // length argument is 6.
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // Any fading-edge length below 65536 shifts to 0, giving an offset of 219.
        val fadingEdge = (ViewConfiguration.getFadingEdgeLength() shr 16) + 219
        // A positive CPU time makes compareTo return 1, so rotation is 3; zero gives 2.
        val cpuTime = android.os.Process.getElapsedCpuTime()
        // intern returns the pooled instance, so equal results share one String object.
        val pathSegment = decryptString(
            "",
            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 6,
            fadingEdge,
            false,
            cpuTime.compareTo(0L) + 2
        ).intern()
        val externalAppId = environmentConfig.externalAppId
        // With a packed value of 0, compareTo gives 0 and the length argument is 14.
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val pathSuffix = decryptString(
            "",
            14 - packedPosition.compareTo(0L),
            (ViewConfiguration.getPressedStateDuration() shr 16) + 236,
            true,
            (ViewConfiguration.getTouchSlop() shr 8) + 4
        ).intern()
        // Segments join in this order: product path, first segment, app id, suffix.
        val requestPath = "" + path + pathSegment + externalAppId + pathSuffix
        val endpoint = Endpoint(environmentConfig.baseUrl + requestPath)
        // Headers are added to a builder started from defaultHeaders rather than to defaultHeaders
        // directly.
        val builder = defaultHeaders.newBuilder()
        // A zero-length point gives 13 as length; lastIndexOf and indexOf on an empty string
        // return -1, giving offset 238 and rotation 4.
        val pointLength = PointF.length(0.0f, 0.0f)
        val headerName = decryptString(
            "",
            13 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
            TextUtils.lastIndexOf("", '0', 0) + 239,
            false,
            TextUtils.indexOf("", '0') + 5
        ).intern()
        // A small max key code shifts to 0, giving length 4; indexOf of "" in "" is 0, giving
        // offset 212; Color.alpha(0) is 0, giving rotation 2.
        val authMethod = decryptString(
            "",
            (KeyEvent.getMaxKeyCode() shr 16) + 4,
            212 - TextUtils.indexOf("", "", 0),
            false,
            Color.alpha(0) + 2
        ).intern()
        val headers = builder.add(headerName, createAuthHeader(authMethod, requestPath)).build()
        val content = encryptBody(platformInfo)
        // The anonymous TypeToken subclass captures the generic type so the post call can
        // deserialize into BaseEncDataModel.
        val type: Type = object : TypeToken<BaseEncDataModel>() {}.type
        return dataProvider.post<BaseEncDataModel>(endpoint, headers, content, type).decode(EncryptedNonce::class.java)
    }

    companion object {
        @JvmField
        var lookupBytes: ByteArray? = null
        @JvmField
        var lookupSize = 0
        private var decodeState = 0
        private var decodeStep = 1
        /**
         * Passed as the second int argument on every call to the first reflected method.
         */
        private var magicKey = -377411461

        /**
         * Runs when the companion first loads, so lookupBytes is set before buildLookupString
         * reads it.
         */
        init {
            initLookup()
        }

        // Shifts each char by the offset, mixes it through a reflectively resolved method,
        // then optionally rotates and reverses the result.
        private fun decryptString(text: String?, length: Int, offset: Int, reverse: Boolean, rotation: Int): String {
            // decodeState and decodeStep stay within 0..127; the returned characters depend only
            // on the arguments and the reflected methods.
            val entry = decodeStep + 35
            var step = entry % 128
            decodeState = step
            // With null text and a length above 0, the cs!! below throws NullPointerException; a
            // length of 0 returns an empty string.
            val cs = if (text != null) {
                step += 13
                decodeStep = step % 128
                text.toCharArray()
            } else {
                null
            }

            val cursor = CharCursor()
            // A negative length throws NegativeArraySizeException here.
            var cursor2 = CharArray(length)
            cursor.index = 0

            // cursor.index is never incremented in this method, so the loop ends only when the
            // reflected call advances it.
            while (cursor.index < length) {
                val index = cursor.index
                cursor.current = cs!![index]
                // For example, offset 219 and a char code of 10 give 229.
                val shifted = (offset + cursor.current.code).toChar()
                cursor2[index] = shifted
                val cache = ReflectionCache.methodCache
                val mixed = try {
                    // On a cache miss, the class and method are resolved once and stored under
                    // this key, so later calls skip reflection.
                    var method = cache[-2080689191]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val holder = ReflectionCache.findClass(
                            48 - View.MeasureSpec.getMode(0),
                            (packedPosition.compareTo(0L) + 51596).toChar(),
                            2131 - (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildLookupString(0, 0, 0, name)
                        // The method is invoked with a null receiver, so it must be static and
                        // take two ints.
                        method = holder.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-2080689191] = method
                    }
                    (method as Method).invoke(null, shifted.code, magicKey) as Char
                } catch (e: Throwable) {
                    // Reflective calls wrap thrown exceptions, so rethrowing the cause surfaces
                    // the original error; a throwable with no cause is rethrown as is.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                cursor2[index] = mixed
                try {
                    var method = cache[1654512762]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val holder = ReflectionCache.findClass(
                            TextUtils.getTrimmedLength("") + 46,
                            (elapsedRealtime.compareTo(0L) + 13273).toChar(),
                            710 - TextUtils.indexOf("", "", 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildLookupString(0, 0, 1, name)
                        method = holder.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1654512762] = method
                    }
                    // Advances the cursor
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }

            // Rotates left by rotation: length 6 and rotation 3 turn "abcdef" into "defabc". A
            // rotation larger than length makes arraycopy throw.
            if (rotation > 0) {
                cursor.rotation = rotation
                val cs3 = CharArray(length)
                System.arraycopy(cursor2, 0, cs3, 0, length)
                System.arraycopy(cs3, 0, cursor2, length - cursor.rotation, cursor.rotation)
                System.arraycopy(cs3, cursor.rotation, cursor2, 0, length - cursor.rotation)
            }

            // Reverses the buffer, so "defabc" becomes "cbafed"; rotation is applied first, so the
            // two steps do not commute.
            if (reverse) {
                decodeStep = (decodeState + 41) % 128
                val cs2 = CharArray(length)
                cursor.index = 0

                while (cursor.index < length) {
                    cs2[cursor.index] = cursor2[length - cursor.index - 1]
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[1654512762]
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            // This uses the same cache key as the forward loop, so the method is
                            // normally already cached by this point.
                            val holder = ReflectionCache.findClass(
                                46 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                (13274 - packedPosition.compareTo(0L)).toChar(),
                                710 - KeyEvent.keyCodeFromString("")
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildLookupString(0, 0, 1, name)
                            method = holder.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1654512762] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    decodeState = (decodeStep + 37) % 128
                }
                decodeStep = (decodeState + 43) % 128
                cursor2 = cs2
            }
            return String(cursor2)
        }

        /**
         * Sets an empty table and a size of 96; buildLookupString reads lookupBytes, and
         * lookupSize is not read here.
         */
        private fun initLookup() {
            lookupBytes = byteArrayOf()
            lookupSize = 96
        }

        // Builds a method name from the lookup bytes, starting at the given position.
        private fun buildLookupString(position: Byte, size: Short, seed: Short, result: Array<Any?>) {
            val bArr = lookupBytes
            val scaled = size * 4
            var source = 3 - position * 2
            var value = 105 - seed * 3
            val bArr2 = ByteArray(1 - scaled)
            val last = 0 - scaled
            var target = 0
            // When lookupBytes is null, value is offset by last, which is 0 for size 0 and leaves
            // it unchanged.
            if (bArr == null) {
                value = last + value
            }
            // For larger sizes, each step adds the next lookupBytes byte to the running value, so
            // the table holds differences between consecutive codes; reading past its end throws.
            while (true) {
                bArr2[target] = value.toByte()
                if (target == last) {
                    // Each byte maps to the char with the same low 8 bits
                    result[0] = String(bArr2, Charsets.ISO_8859_1)
                    return
                }
                source++
                target++
                value = bArr!![source] + value
            }
        }
    }

}
