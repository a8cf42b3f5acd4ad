/*
 * Builds an HTTP authorization value made of a scheme and an HMAC-signed JWS that describes one
 * request. Callers fill a Builder through chained setters. They then either call build for an
 * immutable AuthenticatedMessage snapshot, or call toAuthorizationHeader. That method assembles a
 * JWS header and a claim set, signs them with the authenticity key and puts the scheme in front.
 * Fixed strings used along the way are restored at run time by private helpers. These helpers call
 * methods looked up by reflection and cached in ReflectionCache.methodCache under integer keys.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nimbusds.jose.JOSEObjectType
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.MACSigner
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState
import com.pelvinex.mobileEnablement.displayCard.cipher.DigraphState
import com.pelvinex.mobileEnablement.displayCard.jose.DigestCodec
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import java.util.Calendar
import java.util.Locale

/**
 * Immutable snapshot of a Builder: each property is read from the builder once, at construction,
 * so later setter calls on the same builder do not change it. The authenticity key array is shared
 * by reference, not copied, so changes to that array's contents stay visible here.
 */
class AuthenticatedMessage(builder: Builder) {
    val authenticityKey: ByteArray? = builder.authenticityKey
    val deviceSubjectId: String = builder.deviceSubjectId
    val appInstanceId: String = builder.appInstanceId
    val accessToken: String? = builder.accessToken
    val refreshToken: String? = builder.refreshToken
    val requestMethod: String = builder.requestMethod
    val requestUrl: String = builder.requestUrl
    val requestQueryUrl: String? = builder.requestQueryUrl
    val requestBody: String? = builder.requestBody
    val scheme: String = builder.scheme

    /**
     * Mutable collector for one request. Setters return the same instance so they can be chained,
     * and nothing is validated until a value is read.
     */
    class Builder {
        /**
         * The lateinit fields (subject, app instance, method, URL and scheme) throw
         * UninitializedPropertyAccessException if read before being set. build reads all five;
         * toAuthorizationHeader reads all of them except deviceSubjectId, so it works without
         * setSubjectId.
         */
        internal lateinit var deviceSubjectId: String
        internal lateinit var appInstanceId: String
        internal var accessToken: String? = null
        internal var authenticityKey: ByteArray? = null
        internal var refreshToken: String? = null
        internal lateinit var requestMethod: String
        internal lateinit var requestUrl: String
        internal var requestQueryUrl: String? = null
        internal var requestBody: String? = null
        internal lateinit var scheme: String

        fun setSubjectId(deviceSubjectId: String): Builder {
            this.deviceSubjectId = deviceSubjectId
            return this
        }

        fun setAppInstanceId(appInstanceId: String): Builder {
            this.appInstanceId = appInstanceId
            return this
        }

        fun setRequestMethod(requestMethod: String): Builder {
            this.requestMethod = requestMethod
            return this
        }

        fun setRequestUrl(requestUrl: String): Builder {
            this.requestUrl = requestUrl
            return this
        }

        fun setRequestQueryUrl(requestQueryUrl: String?): Builder {
            this.requestQueryUrl = requestQueryUrl
            return this
        }

        fun setRequestBody(requestBody: String?): Builder {
            this.requestBody = requestBody
            return this
        }

        fun setAccessToken(accessToken: String?): Builder {
            this.accessToken = accessToken
            return this
        }

        fun setScheme(scheme: String): Builder {
            this.scheme = scheme
            return this
        }

        /**
         * Takes a non-null value, so once a refresh token is set it cannot be cleared again
         * through this builder. While it is set, the confirmation claim switches its token type
         * hint.
         */
        fun setRefreshToken(refreshToken: String): Builder {
            this.refreshToken = refreshToken
            return this
        }

        /**
         * Like the refresh token, the key can be set but not cleared. toAuthorizationHeader throws
         * if this was never called.
         */
        fun setAuthenticityKey(authenticityKey: ByteArray): Builder {
            this.authenticityKey = authenticityKey
            return this
        }

        /**
         * Throws if any lateinit field is unset, because the AuthenticatedMessage constructor
         * reads every one of them.
         */
        fun build(): AuthenticatedMessage {
            return AuthenticatedMessage(this)
        }

        /**
         * Produces the header value in a fixed order: header, claim set, unsigned JWS, key check,
         * HMAC signature, compact serialization, then the scheme prefix plus a restored suffix. A
         * missing key throws only after the header and claims have been built and logged.
         */
        fun toAuthorizationHeader(): String {
            val header = createAMHeader()

            // The log prefix is restored by decodeDigraphs, and its length and shift arguments are
            // computed from platform calls at run time.
            Logger.log(decodeDigraphs("", TextUtils.getOffsetAfter("", 0) + 13, (53 - (ViewConfiguration.getTapTimeout() shr 16)).toByte()).intern() + header)
            // Claims are built from the builder's current fields, so setter calls made after this
            // method returns have no effect on the token already produced.
            val claimSet = createAMClaimSet(appInstanceId, requestMethod, requestUrl, requestQueryUrl, requestBody, accessToken, refreshToken)
            val jws = JWSObject(header, Payload(claimSet.toString()))
            val authenticityKey = this.authenticityKey
            // A null key throws a plain Exception, whose message is restored by decodeKeyed,
            // instead of signing.
            return if (authenticityKey == null) {
                throw Exception(decodeKeyed(19 - Drawable.resolveOpacity(0, 0), View.MeasureSpec.getSize(0).toChar(), 26 - ImageFormat.getBitsPerPixel(0)).intern())
            } else {
                // MACSigner uses the key bytes directly as the HMAC secret for the HS256 algorithm
                // named in the header; the library rejects secrets shorter than 256 bits with a
                // key length exception.
                val macSigner = MACSigner(authenticityKey)
                jws.sign(macSigner)
                // Compact serialization gives header, payload and signature as three base64url
                // parts joined by dots.
                val jwsToken = jws.serialize()
                // The result is the scheme, one space, the token, and then a restored suffix
                // appended with no separator.
                val title = "$scheme $jwsToken" + decodeDigraphs("", View.MeasureSpec.getMode(0) + 27, (81 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toByte()).intern()
                title
            }
        }

        /**
         * Header for HMAC-SHA256. The typ value comes from JOSE_AUTHENTICATED_MESSAGE, and the kid
         * value is restored by decodeDigraphs.
         */
        private fun createAMHeader(): JWSHeader {
            return JWSHeader.Builder(JWSAlgorithm.HS256)
                .type(JOSEObjectType(AuthenticatedMessage.JOSE_AUTHENTICATED_MESSAGE))
                .keyID(decodeDigraphs("", 1 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0), (62 - ExpandableListView.getPackedPositionGroup(0L)).toByte()).intern())
                .build()
        }

        /**
         * Gathers the claims for one request. The audience, confirmation and authorization parts
         * are always present. Query parameters and the body are added only when present. Method,
         * path, issuer, issuer kind, subject and time claims follow, and appId fills the issuer,
         * issuer kind and subject alike.
         */
        private fun createAMClaimSet(appId: String, requestMethod: String, requestUrl: String, queryUrl: String?, requestBody: String?, accessToken: String?, refreshToken: String?): AMClaimSet {
            // A single Calendar snapshot supplies iat, exp and nbf so the three agree. For
            // example, 120999 ms gives iat 120, exp 179 and nbf "120", because integer division
            // drops the milliseconds and 59 is added for exp.
            val instance = Calendar.getInstance()
            val builder = AMClaimSet.Builder()
            builder.setAud(arrayOf(AuthenticatedMessage.SERVICE_PROVIDER_AUD))
            builder.setConfirmationClaim(createConfirmationClaim(appId, accessToken, refreshToken))
            builder.setAuthorization(this.createAuthorizationParams())
            val queryParams = getQueryStringParams(queryUrl)
            if (queryParams != null) {
                builder.setQueryParamList(queryParams)
            }
            // A null or empty body adds neither body nor body hash, so a GET with no payload
            // carries no hash claim.
            if (!requestBody.isNullOrEmpty()) {
                builder.setBody(requestBody).setBodyHash(DigestCodec.hashString(requestBody))
            }
            // The jti value reads the clock again, in milliseconds rather than seconds, so it is
            // not tied to the Calendar snapshot above.
            builder.addMethod(requestMethod).addPath(requestUrl).setIss(appId).setIssKnd(appId).setSub(appId).setIssuedAt(instance.timeInMillis / 1000).setExpiry(instance.timeInMillis / 1000 + 59).setNbf((instance.timeInMillis / 1000).toString()).setJti((System.currentTimeMillis()).toString())
            return builder.build()
        }

        /**
         * The hint starts from TokenTypeHint.A and becomes TokenTypeHint.R whenever a refresh
         * token is present, even if an access token is also set. Either way it is lowercased with
         * the default locale, and the access token is passed on unchanged, possibly null.
         */
        private fun createConfirmationClaim(appId: String, accessToken: String?, refreshToken: String?): ConfirmationClaim {
            var tokenType = ConfirmationClaim.TokenTypeHint.A.toString().lowercase(Locale.getDefault())
            if (refreshToken != null) {
                tokenType = ConfirmationClaim.TokenTypeHint.R.toString().lowercase(Locale.getDefault())
            }
            return ConfirmationClaim.Builder(appId, tokenType, accessToken).build()
        }

        /**
         * Builds an Auth whose scheme is SCHEME_POP and whose AUTH-type name/value parameters hold
         * exactly one pair, CREDENTIAL_TYPE mapped to AUTHENTICATED_MESSAGE. The result is logged
         * before being returned.
         */
        private fun createAuthorizationParams(): Auth {
            val authBuilder = Auth.Builder()
            authBuilder.scheme = AuthenticatedMessage.SCHEME_POP
            val paramsBuilder = Params.Builder(Params.Type.AUTH, Params.IncludeType.NAME_VALUE)
            paramsBuilder.putKeyAndValue(AuthenticatedMessage.CREDENTIAL_TYPE, AuthenticatedMessage.AUTHENTICATED_MESSAGE)
            val params = authBuilder.setParams(paramsBuilder.build()).build()
            Logger.log(decodeKeyed(46 - View.MeasureSpec.getMode(0), (8501 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toChar(), 11 - KeyEvent.normalizeMetaState(0)).intern() + params)
            return params
        }

        /**
         * Returns null for a null or empty query string; createAMClaimSet then leaves the query
         * parameter claim out.
         */
        private fun getQueryStringParams(paramsStr: String?): Params? {
            return if (!paramsStr.isNullOrEmpty()) {
                val builder = Params.Builder(Params.Type.QUERY_STRING, Params.IncludeType.NAME_VALUE)
                // The split pattern is restored at run time. A limit of 0 means no limit, and
                // dropLastWhile removes trailing empty pieces, which Kotlin's Regex.split keeps.
                val strArray = Regex(decodeKeyed(58 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L), (25203 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(), 1 + Color.blue(0)).intern())
                    .split(paramsStr, 0)
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                for (param in strArray) {
                    // Only the first occurrence of the separator divides a piece. For a piece made
                    // of k, separator, v, separator, w, the key is k and the value keeps the rest,
                    // including the second separator.
                    val index = param.indexOf(decodeDigraphs("", 1 + (ViewConfiguration.getTouchSlop() shr 8), (Color.alpha(0) + 66).toByte()).intern())
                    // A piece with no separator becomes a key with an empty value rather than
                    // being skipped.
                    val key = if (index < 0) param else param.substring(0, index)
                    val value = if (index < 0) "" else param.substring(index + 1)
                    builder.putKeyAndValue(key, value)
                }

                val params = builder.build()
                Logger.log(decodeDigraphs("", 14 + (ViewConfiguration.getTapTimeout() shr 16), (11 + Color.argb(0, 0, 0, 0)).toByte()).intern() + params)
                params
            } else {
                null
            }
        }

        private companion object {
            // Bytes from which the names of reflectively called methods are rebuilt
            private val memberNameBytes: ByteArray? = byteArrayOf()
            /**
             * Square table of characters. Each call passes every entry through a reflective method
             * into a local copy; this field itself is never replaced.
             */
            private val digraphTable: CharArray? = charArrayOf()
            /**
             * Mapped through the same reflective method as the table entries to give the row
             * length used for every row and column calculation.
             */
            private val digraphWidth = '\u5077'
            /**
             * Read at offset plus position by decodeKeyed, so offset plus length must stay within
             * its size.
             */
            private val keyedTable = charArrayOf()
            /**
             * Passed unchanged as the third argument of the mixing method for every character
             * decoded by decodeKeyed.
             */
            private val longKey = -8685611874214947224L

            // Restores an obfuscated string that was encoded in character pairs over a square table
            private fun decodeDigraphs(s: String?, length: Int, shift: Byte): String {
                val source = s?.toCharArray()
                val state = DigraphState()
                var table = digraphTable
                // When the table is present, every entry is mapped through the cached method into
                // a new array before any pair is looked up. If the field were null, table stays
                // null, and later accesses would fail on table!!.
                if (table != null) {
                    val size = table.size
                    val unmasked = CharArray(size)
                    for (index in 0 until size) {
                        val entry = table[index]
                        unmasked[index] = try {
                            val cache = ReflectionCache.methodCache
                            // The Method is resolved once under its integer key and then reused.
                            // The width lookup below uses the same key, so whichever site runs
                            // first fills the cache for the other.
                            var method = cache[-1023054478]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(45 - ImageFormat.getBitsPerPixel(0), (12173 - TextUtils.lastIndexOf("", '0', 0)).toChar(), TextUtils.lastIndexOf("", '0', 0) + 1801) as Class<*>
                                method = type.getMethod(reflectMemberName(-1, 10, 0), Int::class.javaPrimitiveType)
                                cache[-1023054478] = method
                            }
                            (method as Method).invoke(null, entry.code) as Char
                        } catch (e: Throwable) {
                            // Reflection wraps exceptions thrown by the target in
                            // InvocationTargetException; rethrowing the cause gives callers the
                            // original exception.
                            throw e.cause ?: e
                        }
                    }
                    table = unmasked
                }
                // The row length is converted to an Int and used as the divisor and multiplier for
                // every table index below.
                val width = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1023054478]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(46 - Drawable.resolveOpacity(0, 0), (12173 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(), ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1801) as Class<*>
                        method = type.getMethod(reflectMemberName(-1, 10, 0), Int::class.javaPrimitiveType)
                        cache[-1023054478] = method
                    }
                    (method as Method).invoke(null, digraphWidth.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }.code
                // Output has exactly length characters, and each position is filled either by the
                // odd-tail rule or by the pair loop before the final mask is applied.
                val result = CharArray(length)
                val pairsEnd: Int
                // With an odd length, the last character is handled alone by subtracting shift.
                // For example, length 7 gives pairsEnd 6, so result[6] comes from source[6] and
                // pairs cover indices 0 to 5.
                if (length % 2 != 0) {
                    pairsEnd = length - 1
                    result[pairsEnd] = (source!![pairsEnd].code - shift).toChar()
                } else {
                    pairsEnd = length
                }
                // Pairs are read two at a time, and state.index advances by 2 at the end of each
                // pass. state carries both characters to the reflective lookups, which fill in its
                // row and column fields.
                if (pairsEnd > 1) {
                    state.index = 0
                    while (state.index < pairsEnd) {
                        val first = source!![state.index]
                        state.first = first
                        val second = source[state.index + 1]
                        state.second = second
                        // Two equal characters bypass the table; each is only shifted down by
                        // shift.
                        if (first == second) {
                            result[state.index] = (first.code - shift).toChar()
                            result[state.index + 1] = (second.code - shift).toChar()
                        } else {
                            // The cached method receives the state and the width and returns a
                            // value that is compared with the second column that the state holds
                            // afterwards.
                            val cache = ReflectionCache.methodCache
                            val located = try {
                                var method = cache[1403117218]
                                if (method == null) {
                                    val type = ReflectionCache.loadClass((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 46, (46913 - SystemClock.uptimeMillis().compareTo(0L)).toChar(), 1091 - (ViewConfiguration.getTouchSlop() shr 8)) as Class<*>
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    method = type.getMethod(reflectMemberName(-1, 14, 0), objectType, objectType, intType, objectType, objectType, intType, objectType, objectType, intType, objectType, objectType, intType, objectType)
                                    cache[1403117218] = method
                                }
                                (method as Method).invoke(null, state, state, width, state, state, width, state, state, width, state, state, width, state) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondColumn = state.secondColumn
                            // When the returned value matches the second column, a second
                            // reflective call computes the first table index directly. The second
                            // index is row times width plus column.
                            if (located == secondColumn) {
                                val firstIndex = try {
                                    var method = cache[1557327310]
                                    if (method == null) {
                                        val type = ReflectionCache.loadClass(53 - TextUtils.indexOf("", '0', 0, 0), (6094 - TextUtils.indexOf("", "")).toChar(), 334 - ImageFormat.getBitsPerPixel(0)) as Class<*>
                                        val objectType = Any::class.java
                                        val intType = Int::class.javaPrimitiveType
                                        method = type.getMethod(reflectMemberName(-1, 5, 0), objectType, objectType, intType, intType, objectType, objectType, intType, intType, objectType, intType, objectType)
                                        cache[1557327310] = method
                                    }
                                    (method as Method).invoke(null, state, state, width, width, state, state, width, width, state, width, state) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                // Flat index into the square table; for example, width 5, row 2
                                // and column 3 give 13.
                                val secondIndex = state.secondRow * width + state.secondColumn
                                result[state.index] = table!![firstIndex]
                                result[state.index + 1] = table[secondIndex]
                            } else {
                                val firstRow = state.firstRow
                                val secondRow = state.secondRow
                                // Same row: both columns move one step left and wrap around. With
                                // width 5, column 0 becomes 4 and column 3 becomes 2, because
                                // adding width - 1 before the modulo keeps the value non-negative.
                                if (firstRow == secondRow) {
                                    state.firstColumn = (state.firstColumn + width - 1) % width
                                    state.secondColumn = (secondColumn + width - 1) % width
                                    result[state.index] = table!![firstRow * width + state.firstColumn]
                                    result[state.index + 1] = table[secondRow * width + state.secondColumn]
                                } else {
                                    // Different rows: each character keeps its own row and takes
                                    // the other's column, so the two results are the opposite
                                    // corners of the rectangle the pair spans.
                                    result[state.index] = table!![firstRow * width + secondColumn]
                                    result[state.index + 1] = table[secondRow * width + state.firstColumn]
                                }
                            }
                        }
                        state.index += 2
                    }
                }
                // Every output character, including the odd tail and the equal pairs, is XORed
                // with the same fixed constant as the last step.
                for (index in 0 until length) {
                    result[index] = (result[index].code xor 0x359a).toChar()
                }
                return String(result)
            }

            // Restores an obfuscated string from the keyed table, one mixed long value per character
            private fun decodeKeyed(offset: Int, key: Char, length: Int): String {
                val state = DecodeState()
                val values = LongArray(length)
                state.index = 0
                // The loop does not advance state.index itself; the reflective call made with
                // state at the end of each pass must advance it, or the loop never ends.
                while (state.index < length) {
                    val position = state.index
                    // keyedTable is read at offset plus position, and the entry's code goes
                    // through one cached method to become a Long.
                    val entry = keyedTable[offset + position]
                    val cache = ReflectionCache.methodCache
                    val mapped = try {
                        var method = cache[1645692776]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(47 - Color.blue(0), (Gravity.getAbsoluteGravity(0, 0) + 47809).toChar(), 1613 - (ViewConfiguration.getJumpTapTimeout() shr 16)) as Class<*>
                            method = type.getMethod(reflectMemberName(-1, 2, 0), Int::class.javaPrimitiveType)
                            cache[1645692776] = method
                        }
                        (method as Method).invoke(null, entry.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val index = state.index.toLong()
                    // The mapped value is combined with the position, longKey and the key
                    // character's code by a second cached method, and the result is stored per
                    // position.
                    val mixed = try {
                        var method = cache[622065320]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(47 - TextUtils.getCapsMode("", 0, 0), (TextUtils.indexOf("", '0', 0, 0) + 26300).toChar(), (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1753) as Class<*>
                            val longType = Long::class.javaPrimitiveType
                            method = type.getMethod(reflectMemberName(-1, 0, 0), longType, longType, longType, Int::class.javaPrimitiveType)
                            cache[622065320] = method
                        }
                        (method as Method).invoke(null, mapped, index, longKey, key.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[position] = mixed
                    // Cache key 274625570 is shared with the second loop, so that loop reuses the
                    // Method resolved here; the call is passed the state twice.
                    try {
                        var method = cache[274625570]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(48 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L), (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(), 2600 - TextUtils.lastIndexOf("", '0', 0)) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                            cache[274625570] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Each stored Long is cut to Int and then to Char, which keeps only its low 16
                // bits; for example, 0x10041 becomes 0x0041.
                val chars = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    // As in the first loop, state.index advances only through the cached call
                    // below.
                    chars[state.index] = values[state.index].toInt().toChar()
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[274625570]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(SystemClock.elapsedRealtimeNanos().compareTo(0L) + 46, (android.os.Process.getElapsedCpuTime().compareTo(0L) - 1).toChar(), 2602 - SystemClock.uptimeMillis().compareTo(0L)) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                            cache[274625570] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(chars)
            }

            // Rebuilds the name of a reflectively called method from memberNameBytes
            private fun reflectMemberName(start: Int, valueSeed: Int, sizeFactor: Int): String {
                // Produces last + 1 bytes, where last is sizeFactor times 3. The first byte is 121
                // - valueSeed, and each later byte subtracts the next table entry from the running
                // value, reading from start + 5 onward. With sizeFactor 0 it returns after one
                // byte without touching the table.
                var position = start + 4
                val last = sizeFactor * 3
                var value = 121 - valueSeed
                val bytes = memberNameBytes
                val out = ByteArray(last + 1)
                // With no table, the starting value becomes position - last instead of coming from
                // valueSeed.
                if (bytes == null) {
                    value = position + -last
                }
                // ISO-8859-1 maps each byte to exactly one character, so the name has as many
                // characters as bytes produced.
                var index = 0
                while (true) {
                    out[index] = value.toByte()
                    if (index == last) {
                        return String(out, Charsets.ISO_8859_1)
                    }
                    position++
                    index++
                    value += -bytes!![position]
                }
            }
        }
    }

    companion object {
        // Bytes from which the names of reflectively called methods are rebuilt
        private val nameBytes: ByteArray? = byteArrayOf()
        /**
         * Passed unchanged as the second argument of the per-character method in decodeRotated.
         */
        private val charKey = -377411461

        /**
         * Each constant is restored once, when the companion object is initialized, by
         * decodeRotated with arguments computed from platform calls, and then interned.
         * SERVICE_PROVIDER_AUD becomes the single audience entry, and JOSE_AUTHENTICATED_MESSAGE
         * becomes the JWS typ.
         */
        val SERVICE_PROVIDER_AUD: String = decodeRotated("", 21 - ViewConfiguration.getScrollFriction().compareTo(0.0f), 226 - TextUtils.getTrimmedLength(""), true, 17 - TextUtils.indexOf("", '0')).intern()
        val CREDENTIAL_TYPE: String = decodeRotated("", Color.alpha(0) + 2, View.MeasureSpec.getMode(0) + 238, true, 2 - View.MeasureSpec.getMode(0)).intern()
        val AUTHENTICATED_MESSAGE: String = decodeRotated("", 22 + ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L), 206 + TextUtils.getCapsMode("", 0, 0), false, 21 + (ViewConfiguration.getFadingEdgeLength() shr 16)).intern()
        val SCHEME_POP: String = decodeRotated("", 3 - (android.os.Process.myTid() shr 22), 210 - Color.blue(0), false, 3 + (ViewConfiguration.getDoubleTapTimeout() shr 16)).intern()
        val JOSE_AUTHENTICATED_MESSAGE: String = decodeRotated("", 30 + CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0), 228 + ViewConfiguration.getScrollFriction().compareTo(0.0f), true, 16 - Color.argb(0, 0, 0, 0)).intern()

        // Restores an obfuscated string by shifting, rotating and optionally reversing its characters
        private fun decodeRotated(s: String?, length: Int, offset: Int, reverse: Boolean, rotation: Int): String {
            val source = s?.toCharArray()
            val cursor = CharCursor()
            var result = CharArray(length)
            cursor.index = 0
            // Per character: add offset to the source code, map the result through a cached method
            // with charKey, and store it. The loop counter lives in cursor and advances only
            // through the second cached call, which receives the cursor twice.
            while (cursor.index < length) {
                val position = cursor.index
                cursor.value = source!![position]
                // The addition wraps inside the 16-bit Char range, because toChar keeps only the
                // low 16 bits.
                val shifted = (offset + cursor.value.code).toChar()
                result[position] = shifted
                val cache = ReflectionCache.methodCache
                val decoded = try {
                    var method = cache[-2080689191]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(KeyEvent.getDeadChar(0, 0) + 48, (TextUtils.indexOf("", '0', 0, 0) + 51597).toChar(), ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 2131) as Class<*>
                        method = type.getMethod(reflectName(0, -1, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-2080689191] = method
                    }
                    (method as Method).invoke(null, shifted.code, charKey) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[position] = decoded
                // This cached method, under key 1654512762, is the only thing that moves
                // cursor.index forward here and in the reversing loop below.
                try {
                    var method = cache[1654512762]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(45 - ImageFormat.getBitsPerPixel(0), (13274 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(), 711 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)) as Class<*>
                        method = type.getMethod(reflectName(0, -1, 1), Any::class.java, Any::class.java)
                        cache[1654512762] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Rotates left by rotation places. With "abcde" and rotation 2, the first two
            // characters move to positions 3 and 4 and the rest move to the front, giving "cdeab".
            // A rotation larger than length makes arraycopy throw.
            if (rotation > 0) {
                cursor.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                // The copy is taken first because both arraycopy calls write into result while
                // reading the original order.
                System.arraycopy(copy, 0, result, length - cursor.shift, cursor.shift)
                System.arraycopy(copy, cursor.shift, result, 0, length - cursor.shift)
            }
            // Reversing runs after rotation, so "cdeab" from the example above becomes "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                // Position i takes the character from length - i - 1; again the index advances
                // only through the cached call.
                while (cursor.index < length) {
                    reversed[cursor.index] = result[length - cursor.index - 1]
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[1654512762]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(android.os.Process.getGidForName("") + 47, (13274 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(), ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 709) as Class<*>
                            method = type.getMethod(reflectName(0, -1, 1), Any::class.java, Any::class.java)
                            cache[1654512762] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }

            return String(result)
        }

        // Rebuilds the name of a reflectively called method from nameBytes
        private fun reflectName(sizeFactor: Int, start: Int, valueSeed: Int): String {
            // Mirrors reflectMemberName but adds table entries instead of subtracting them. The
            // first byte is 105 - valueSeed * 3, and the byte count is 1 - 4 * sizeFactor, so only
            // sizeFactor 0 or below gives a valid array; sizeFactor -1 yields five bytes.
            var value = 105 - valueSeed * 3
            val bytes = nameBytes
            val scaled = sizeFactor * 4
            var position = start + 4
            val out = ByteArray(1 - scaled)
            val last = 0 - scaled
            // With no table, position is added to the starting value. With sizeFactor 0 the loop
            // returns after one byte and never reads the table.
            if (bytes == null) {
                value += position
            }
            var index = 0
            // Reads start from start + 5, because position is incremented before each read, and
            // the loop stops once index reaches last.
            while (true) {
                out[index] = value.toByte()
                if (index == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                position++
                index++
                value += bytes!![position]
            }
        }
    }
}
