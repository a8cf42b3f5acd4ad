/*
 * Sends an encrypted card-details request and returns the response decoded into VDCCardDetails.
 * fetchCardDetails builds the request path from environment settings and runtime-built segments,
 * signs that path into an auth header, encrypts the body, posts it expecting a BaseEncDataModel,
 * and decodes the result. The string helper in the companion object copies a slice of a shared
 * char table and maps each char through reflected methods cached in MethodLookup.methodCache. It
 * then optionally rotates, reverses and shifts the chars. Every call updates the shared counters
 * decoderCounter and decoderParity.
 */
package com.pelvinex.mobileEnablement.displayCardService.cardDetails

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.strings.decoder.DecodeCursor
import com.pelvinex.mobileEnablement.displayCardService.model.VDCCardDetails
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
import unnamed.MethodLookup

/**
 * Relies on environmentConfig, defaultHeaders and dataProvider inherited from BaseService; it
 * holds no state of its own beyond the companion object.
 */
class CardDetailsService(environmentConfiguration: EnvironmentConfiguration, httpConfiguration: HttpConfiguration) : BaseService(environmentConfiguration, httpConfiguration) {

    /**
     * cardDetailsRequest is typed Any because it is only handed to encryptBody; the returned
     * NetworkResult comes from the post call and then passes through decode.
     */
    suspend fun fetchCardDetails(cardDetailsRequest: Any): NetworkResult<VDCCardDetails> {
        // The same path string is used both for the URL and for the auth header, so the signed
        // value always matches the path actually requested.
        val cardDetailsPath = environmentConfig.apiProductPath + decodedString(true, intArrayOf(), null) + environmentConfig.externalAppId + decodedString(false, intArrayOf(), "")
        // The base URL is prepended only here; the header at the next step is computed over the
        // path without it.
        val endPoint = Endpoint(environmentConfig.baseUrl + cardDetailsPath)
        // newBuilder copies defaultHeaders, so the two added entries extend the shared defaults
        // without altering them for other requests.
        val headers = defaultHeaders.newBuilder()
            .add(decodedString(true, intArrayOf(), ""), createAuthHeader(decodedString(false, intArrayOf(), ""), cardDetailsPath))
            .add(decodedString(true, intArrayOf(), ""), environmentConfig.dfpSessionId)
            .build()
        val httpContent = encryptBody(cardDetailsRequest)
        // The Gson type token keeps BaseEncDataModel as a concrete Type at runtime; despite its
        // name, cardDetails holds this Type rather than card data.
        val cardDetails = EncDataModelTypeToken().type
        // The response is first parsed as BaseEncDataModel, and decode then turns it into
        // VDCCardDetails.
        return dataProvider.post<BaseEncDataModel>(endPoint, headers, httpContent, cardDetails).decode(VDCCardDetails::class.java)
    }

    companion object {
        /**
         * decoderCounter and decoderParity are rewritten with % 128 on each decode, so they stay
         * in 0..127.
         */
        private var decoderCounter = 0
        private var decoderParity = 1
        /**
         * Nullable and initially empty; when non-null, every char is remapped into a local copy,
         * and this field itself is never reassigned.
         */
        private var encodedChars: CharArray? = charArrayOf()

        /**
         * Uses a one-element array as an output slot; the result is interned so equal strings
         * share one instance.
         */
        private fun decodedString(reverse: Boolean, params: IntArray, flags: String?): String {
            val out = arrayOfNulls<Any>(1)
            decodeString(reverse, params, flags, out)
            return (out[0] as String).intern()
        }

        /**
         * Rebuilds an encoded string from the shared character table and stores it in out[0].
         * params holds offset, length, shift and rotation; flags selects the per-character transform.
         */
        @Suppress("DIVISION_BY_ZERO", "UNUSED_EXPRESSION")
        private fun decodeString(reverse: Boolean, params: IntArray, flags: String?, out: Array<Any?>) {
            var data: Any? = flags
            val step = decoderCounter + 73
            var next = step % 128
            decoderParity = next
            // A non-null flags string becomes a byte mask that picks the per-position transform
            // below; null flags skips the mask stage entirely.
            if (flags != null) {
                next += 79
                decoderCounter = next % 128
                if (next % 2 != 0) {
                    data = flags.toByteArray(charset(""))
                    85 / 0
                } else {
                    data = flags.toByteArray(charset(""))
                }
            }
            val mask = data as ByteArray?
            val cursor = DecodeCursor()
            // params must hold at least four ints, or indexing throws
            // ArrayIndexOutOfBoundsException.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = encodedChars
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (i in 0 until size) {
                    val ch = table[i]
                    val value = try {
                        val args = arrayOf<Any?>(ch.code)
                        val cache = MethodLookup.methodCache
                        // The reflected method is resolved once and stored in the shared cache
                        // under a fixed key, so later calls skip the class lookup.
                        var method = cache[-1689879199]
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            method = (MethodLookup.loadClass(
                                6 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                -1 - ImageFormat.getBitsPerPixel(0)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[-1689879199] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps errors thrown by the target in
                        // InvocationTargetException; rethrowing the cause surfaces the real
                        // exception, and any other failure is rethrown unchanged.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    decoded[i] = value
                }
                // Only the local table is replaced, so the next call maps the original
                // encodedChars again.
                table = decoded
            }
            var chars = CharArray(length)
            // offset + length must not exceed the table size, or arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(table, offset, chars, 0, length)
            // A mask byte of 1 at a position selects one two-argument transform, and any other
            // byte selects a second one. Both receive the current char and the previous output
            // char, so each result depends on the one before it. The mask must be at least length
            // bytes long.
            if (mask != null) {
                val result = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                while (cursor.position < length) {
                    val pos = cursor.position
                    if (mask[pos] == 1.toByte()) {
                        val current = chars[pos]
                        val value = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val cache = MethodLookup.methodCache
                            var method = cache[-248511391]
                            if (method == null) {
                                val target = MethodLookup.loadClass(
                                    TextUtils.indexOf("", '0', 0, 0) + 8,
                                    (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                                    ViewConfiguration.getPressedStateDuration() shr 16
                                ) as Class<*>
                                method = target.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-248511391] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        result[pos] = value
                    } else {
                        val current = chars[pos]
                        val value = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val cache = MethodLookup.methodCache
                            var method = cache[1733441134]
                            if (method == null) {
                                val target = MethodLookup.loadClass(
                                    Color.argb(0, 0, 0, 0) + 7,
                                    (Color.rgb(0, 0, 0) + 16777216).toChar(),
                                    ExpandableListView.getPackedPositionType(0L)
                                ) as Class<*>
                                method = target.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[1733441134] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        result[pos] = value
                    }
                    // Feeds the char just produced into the next position's transform, chaining
                    // the outputs.
                    previous = result[cursor.position]
                    // The loop has no other increment, so it only ends if this reflected call
                    // moves cursor.position forward.
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = MethodLookup.methodCache
                        var method = cache[773528815]
                        if (method == null) {
                            method = (MethodLookup.loadClass(
                                7 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                ExpandableListView.getPackedPositionType(0L).toChar(),
                                TextUtils.indexOf("", "", 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[773528815] = method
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
                chars = result
            }
            // Rotates left by rotation, e.g. length 5, rotation 2: "abcde" becomes "cdeab".
            // rotation must not exceed length.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
                decoderCounter = (decoderParity + 111) % 128
            }
            // Reverses the chars in place order, e.g. "abc" becomes "cba".
            if (reverse) {
                decoderParity = (decoderCounter + 47) % 128
                val reversed = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    reversed[cursor.position] = chars[length - cursor.position - 1]
                    cursor.position++
                }
                chars = reversed
            }
            // Which branch runs depends on the parity of decoderCounter + 39. The subtract branch
            // lowers a char by params[2] and advances, e.g. 'd' with shift 3 becomes 'a'. The
            // other branch adds params[3] without advancing index.
            if (shift > 0) {
                decoderParity = (decoderCounter + 87) % 128
                var index = 0
                while (true) {
                    cursor.position = index
                    index = cursor.position
                    if (index >= length) {
                        break
                    }
                    val parityStep = decoderCounter + 39
                    decoderParity = parityStep % 128
                    if (parityStep % 2 == 0) {
                        chars[index] += params[3]
                        continue
                    }
                    chars[index] -= params[2]
                    index++
                }
            }
            // The result is handed back through out[0], which decodedString reads and casts to
            // String.
            out[0] = String(chars)
        }
    }

}
