/*
 * Models a set of request claims and turns it into JSON. It carries the registered JWT claim names
 * (iss, sub, aud, iat, exp, nbf, jti) plus request details: host, method, path, query, header and
 * body parameters, authorization and a body hash. Callers fill a Builder, call build(), and the
 * constructor copies the builder's values into read-only fields; toString hands the object to
 * JsonUtil. The companion object holds static state set once when the class loads: name bytes, a
 * character table and key, and two default strings made by decode. decode and decodeName find
 * helper methods by reflection and keep them in ReflectionCache under integer keys.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState2
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.service.JsonUtil
import java.lang.reflect.Method

/**
 * Read-only snapshot of a Builder with no setters, so each value is fixed once the init block
 * runs. Claims the builder never set stay null, or 0 for the two Long times.
 */
class AMClaimSet(builder: Builder) {
    private val iss: String?
    @SerializedName("iss_knd")
    private val issKnd: String?
    private val sub: String?
    private val aud: Array<String?>?
    private val azp: String?
    private val iat: Long
    /**
     * iat and exp are primitive Longs, so an unset time serializes as 0 rather than null; nbf, by
     * contrast, is a nullable String.
     */
    private val exp: Long
    private val nbf: String?
    private val jti: String?
    @SerializedName("cnf")
    private val confirmationClaim: ConfirmationClaim?
    private val host: String?
    private val method: String?
    private val path: String?
    @SerializedName("query")
    private val queryParams: Params?
    @SerializedName("headers")
    private val headerParams: Params?
    @SerializedName("body")
    private val bodyParams: Params?
    @SerializedName("auth")
    private val authorization: Auth?
    @SerializedName("body_hash")
    private val bodyHash: String?

    override fun toString(): String {
        // The static instanceTurn/instanceRound counters move modulo 128 around the conversion but
        // do not affect the result. From the state left by class init (instanceTurn 1), round is
        // 84, then next is 84 + 119 = 203, so instanceTurn becomes 75.
        val round = instanceTurn + 83
        instanceRound = round % 128
        val parity = round % 2
        // JSON keys come from the field names or their SerializedName values, for example
        // confirmationClaim is written as "cnf" and bodyHash as "body_hash".
        val json: String = JsonUtil.convertObjectToJson(this)
        val next = instanceRound + 119
        instanceTurn = next % 128
        val nextParity = next % 2
        return json
    }

    /**
     * Mutable collector for claim values; every setter stores its argument and returns this same
     * builder so calls can be chained. The builder can be reused: each build() copies whatever it
     * holds at that moment.
     */
    class Builder {
        internal var iss: String? = null

        internal var issKnd: String? = null

        internal var sub: String? = null

        internal var aud: Array<String?>? = null

        /**
         * azp has a private setter and no Builder method assigns it, so in the shown code it stays
         * null and every built claim set has a null azp.
         */
        internal var azp: String? = null
            private set

        /**
         * Defaults to 0 when setIssuedAt is never called; the value is stored as given, with no
         * unit conversion.
         */
        internal var iat: Long = 0

        internal var exp: Long = 0

        internal var nbf: String? = null

        internal var jti: String? = null

        internal var confirmationClaim: ConfirmationClaim? = null

        internal var host: String? = null

        internal var method: String? = null

        internal var path: String? = null

        internal var queryParams: Params? = null

        internal var headerParams: Params? = null

        internal var bodyParams: Params? = null

        /**
         * The init block of AMClaimSet does not copy body, so a value passed to setBody never
         * reaches the built object or its JSON; only bodyHash and bodyParams do.
         */
        internal var body: String? = null

        internal var authorization: Auth? = null

        internal var bodyHash: String? = null

        /**
         * Parameters are non-null Kotlin types, so a Java caller passing null gets an exception
         * from Kotlin's parameter check before the field changes.
         */
        fun setIss(iss: String): Builder {
            this.iss = iss
            return this
        }

        fun setIssKnd(issKnd: String): Builder {
            this.issKnd = issKnd
            return this
        }

        fun setSub(sub: String): Builder {
            this.sub = sub
            return this
        }

        /**
         * Set audience of claim set object.
         *
         * @param aud - Audience array.
         * @return Builder object
         */
        fun setAud(aud: Array<String?>): Builder {
            // Stores the caller's array reference, not a copy. Later changes to that array show up
            // in this builder and in any AMClaimSet already built from it.
            this.aud = aud
            return this
        }

        fun setIssuedAt(iat: Long): Builder {
            this.iat = iat
            return this
        }

        fun setExpiry(expiry: Long): Builder {
            this.exp = expiry
            return this
        }

        fun setNbf(nbf: String): Builder {
            this.nbf = nbf
            return this
        }

        fun setJti(jti: String): Builder {
            this.jti = jti
            return this
        }

        fun setConfirmationClaim(confirmationClaim: ConfirmationClaim): Builder {
            this.confirmationClaim = confirmationClaim
            return this
        }

        /**
         * Despite the add prefix this replaces the value: calling addHost twice keeps only the
         * second host. addMethod and addPath behave the same way.
         */
        fun addHost(host: String): Builder {
            this.host = host
            return this
        }

        fun addMethod(method: String): Builder {
            this.method = method
            return this
        }

        fun addPath(path: String): Builder {
            this.path = path
            return this
        }

        /**
         * The Params object is kept by reference, as are the header and body parameter objects
         * below.
         */
        fun setQueryParamList(queryParams: Params): Builder {
            this.queryParams = queryParams
            return this
        }

        fun setHeaderParamList(headerParams: Params): Builder {
            this.headerParams = headerParams
            return this
        }

        fun setBodyParamList(bodyParams: Params): Builder {
            this.bodyParams = bodyParams
            return this
        }

        fun setBody(body: String): Builder {
            this.body = body
            return this
        }

        fun setAuthorization(authorization: Auth): Builder {
            this.authorization = authorization
            return this
        }

        fun setBodyHash(bodyHash: String): Builder {
            this.bodyHash = bodyHash
            return this
        }

        /**
         * Creates a new instance on each call, so two builds from the same builder give separate
         * objects whose fields share any referenced objects.
         */
        fun build(): AMClaimSet {
            return AMClaimSet(this)
        }
    }

    /**
     * Runs as the primary constructor body, taking each field from the builder except body, which
     * has no matching field.
     */
    init {
        iss = builder.iss
        issKnd = builder.issKnd
        sub = builder.sub
        aud = builder.aud
        azp = builder.azp
        iat = builder.iat
        exp = builder.exp
        nbf = builder.nbf
        jti = builder.jti
        confirmationClaim = builder.confirmationClaim
        host = builder.host
        method = builder.method
        path = builder.path
        queryParams = builder.queryParams
        headerParams = builder.headerParams
        bodyParams = builder.bodyParams
        authorization = builder.authorization
        bodyHash = builder.bodyHash
    }

    /**
     * Static state shared by all instances; the companion init fills it in order before any decode
     * result is used.
     */
    companion object {
        /**
         * JvmField makes these plain static fields for Java callers; decodeName reads nameBytes,
         * and decode derives a name length from nameSeed.
         */
        @JvmField
        var nameBytes: ByteArray? = null

        @JvmField
        var nameSeed = 0

        /**
         * Set only by initCipher; decode maps every table entry and the key through a reflected
         * helper before using them.
         */
        private var cipherTable: CharArray? = null
        private var cipherKey = '\u0000'
        private var decodeRound = 0
        private var decodeTurn = 0
        private var instanceRound = 0
        private var instanceTurn = 0

        /**
         * Assigned exactly once in the companion init from decode output and interned, so equal
         * strings elsewhere can share the same instance.
         */
        private val DEFAULT_MEDIA_TYPE: String
        private val DEFAULT_ALGORITHM: String

        /**
         * Order matters here: initNameBytes must come before any decode call, because the
         * reflective lookups inside decode call decodeName, which reads nameBytes; initCipher must
         * also precede decode, which reads cipherTable and cipherKey.
         */
        init {
            nameSeed = 0
            initNameBytes()
            decodeRound = 0
            decodeTurn = 1
            instanceRound = 0
            instanceTurn = 1
            initCipher()
            // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 as an Int, which is -16777216, so the
            // length is -16777186 + 16777216 = 30.
            val mediaTypeLength = -16777186 - Color.rgb(0, 0, 0)
            // Zero quarter-seconds converts to 0.0 degrees, so the sign term is 0 and the key byte
            // is 89.
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val mediaTypeKey = (89 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toByte()
            val mediaType = arrayOfNulls<Any>(1)
            decode("", mediaTypeLength, mediaTypeKey, mediaType)
            // decode writes a String into out[0] before it returns normally, so this cast holds
            // whenever decode does not throw.
            DEFAULT_MEDIA_TYPE = (mediaType[0] as String).intern()
            val uptime = SystemClock.uptimeMillis()
            // The sign of the uptime is added to 10; with a positive uptime the length is 11.
            val algorithmLength = (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 10
            val algorithmKey = (63 - TextUtils.indexOf("", "", 0, 0)).toByte()
            val algorithm = arrayOfNulls<Any>(1)
            decode("", algorithmLength, algorithmKey, algorithm)
            DEFAULT_ALGORITHM = (algorithm[0] as String).intern()
            // Leaves instanceRound at (1 + 31) % 128 = 32 after class init.
            val end = instanceTurn + 31
            instanceRound = end % 128
            val endParity = end % 2
        }

        /**
         * Decodes an obfuscated string of the given length into out[0], using the cipher table
         * and helper methods looked up by reflection.
         */
        private fun decode(s: String?, length: Int, key: Byte, out: Array<Any?>) {
            // Each call advances the shared decodeTurn/decodeRound counters modulo 128; several
            // branch choices below depend on their parity.
            val start = decodeTurn + 75
            decodeRound = start % 128
            val startParity = start % 2
            // chars is null only for a null s; any later access through chars!! then throws
            // NullPointerException, which happens for every length above 0.
            val chars = s?.toCharArray()
            // The state object carries the current pair position and characters, plus row and
            // column fields, between this loop and the reflected helpers, which take it as an
            // argument.
            val state = CipherState2()
            // When a table is present, every entry is mapped through a reflected int-to-char
            // helper into a fresh array; cipherTable itself is left unchanged, so each decode call
            // repeats the mapping.
            var table = cipherTable
            if (table != null) {
                val tableLength = table.size
                val decodedTable = CharArray(tableLength)
                var index = 0
                while (index < tableLength) {
                    val round = decodeRound + 57
                    decodeTurn = round % 128
                    if (round % 2 == 0) {
                        val source = table[index]
                        val decoded = try {
                            val args = arrayOf<Any?>(source.code)
                            val cache = ReflectionCache.cache
                            // The helper method is resolved once, stored in ReflectionCache.cache
                            // under this integer key, and reused by later calls without another
                            // class load.
                            var lookup: Any? = cache.get(-1023054478)
                            if (lookup == null) {
                                val helperClass = ReflectionCache.loadClass(
                                    KeyEvent.keyCodeFromString("") + 46,
                                    (TextUtils.indexOf("", "", 0, 0) + 12174).toChar(),
                                    1800 - KeyEvent.normalizeMetaState(0)
                                ) as Class<*>
                                // The method name comes from decodeName, with the seed, start and
                                // count taken from the size of nameBytes.
                                val nameLength = nameBytes!!.size.toByte()
                                val nameStart = (nameLength - 4).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameLength.toShort(), nameStart.toShort(), nameStart, name)
                                lookup = helperClass.getMethod(name[0] as String, Int::class.java)
                                cache.put(-1023054478, lookup)
                            }
                            (lookup as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Method.invoke wraps a helper's exception in
                            // InvocationTargetException; rethrowing the cause surfaces the
                            // helper's own exception, while errors without a cause, such as a
                            // failed lookup, are rethrown as they are.
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        decodedTable[index] = decoded
                        continue
                    }
                    val source = table[index]
                    val decoded = try {
                        val args = arrayOf<Any?>(source.code)
                        val cache = ReflectionCache.cache
                        var lookup: Any? = cache.get(-1023054478)
                        if (lookup == null) {
                            val helperClass = ReflectionCache.loadClass(
                                (Process.myTid() shr 22) + 46,
                                (12174 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                1800 - ExpandableListView.getPackedPositionGroup(0L)
                            ) as Class<*>
                            val nameLength = nameBytes!!.size.toByte()
                            val nameStart = (nameLength - 4).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameLength.toShort(), nameStart.toShort(), nameStart, name)
                            lookup = helperClass.getMethod(name[0] as String, Int::class.java)
                            cache.put(-1023054478, lookup)
                        }
                        (lookup as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    decodedTable[index] = decoded
                    index++
                }
                table = decodedTable
            }
            val keyChar = cipherKey
            // The key character goes through the same cached helper; its code is then used as the
            // table's row width in every row*width+column index below.
            val width = try {
                val args = arrayOf<Any?>(keyChar.code)
                val cache = ReflectionCache.cache
                var lookup: Any? = cache.get(-1023054478)
                if (lookup == null) {
                    val helperClass = ReflectionCache.loadClass(
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 46,
                        (12173 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                        1800 - (ViewConfiguration.getTapTimeout() shr 16)
                    ) as Class<*>
                    val nameLength = nameBytes!!.size.toByte()
                    val nameStart = (nameLength - 4).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameLength.toShort(), nameStart.toShort(), nameStart, name)
                    lookup = helperClass.getMethod(name[0] as String, Int::class.java)
                    cache.put(-1023054478, lookup)
                }
                (lookup as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // The output length is set by the length argument, not by s; if s is shorter, reading
            // chars throws ArrayIndexOutOfBoundsException.
            val result = CharArray(length)
            val pairedLength: Int
            // For an odd length the last character is handled alone by subtracting key, and pairs
            // cover the rest. With length 11 and key 63, pairedLength is 10 and result[10] =
            // chars[10] - 63.
            if (length % 2 != 0) {
                val round = decodeTurn + 3
                decodeRound = round % 128
                val parity = round % 2
                pairedLength = length - 1
                result[pairedLength] = (chars!![pairedLength].code - key).toChar()
            } else {
                pairedLength = length
            }
            // Characters are consumed two at a time from state.position, which advances by 2 at
            // the end of each pass.
            if (pairedLength > 1) {
                state.position = 0
                while (true) {
                    var position = state.position
                    if (position >= pairedLength) {
                        break
                    }
                    val round = decodeRound + 89
                    var turn = round % 128
                    decodeTurn = turn
                    val parity = round % 2
                    val firstChar = chars!![position]
                    state.firstChar = firstChar
                    val secondChar = chars[position + 1]
                    state.secondChar = secondChar
                    // A pair of identical characters is not looked up in the table; when the
                    // counter is even, each character is simply shifted down by key.
                    if (firstChar == secondChar) {
                        turn += 85
                        decodeRound = turn % 128
                        if (turn % 2 != 0) {
                            result[position] = (firstChar.code % key).toChar()
                            result[position shl 1] = (secondChar.code shl key.toInt()).toChar()
                        } else {
                            result[position] = (firstChar.code - key).toChar()
                            position++
                            result[position] = (secondChar.code - key).toChar()
                        }
                    } else {
                        // For differing characters, a 13-argument reflected helper receives state
                        // and width and returns a column. The code then reads firstRow, secondRow,
                        // firstColumn and secondColumn from state, which only the helpers can have
                        // set at this point.
                        val cache = ReflectionCache.cache
                        val mappedColumn = try {
                            val args = arrayOfNulls<Any>(13)
                            args[12] = state
                            args[11] = width.code
                            args[10] = state
                            args[9] = state
                            args[8] = width.code
                            args[7] = state
                            args[6] = state
                            args[5] = width.code
                            args[4] = state
                            args[3] = state
                            args[2] = width.code
                            args[1] = state
                            args[0] = state
                            // Resolved and cached under its own key, separate from the int-to-char
                            // helper.
                            var lookup: Any? = cache.get(1403117218)
                            if (lookup == null) {
                                val classId = 46 - TextUtils.indexOf("", "", 0)
                                val elapsed = SystemClock.elapsedRealtimeNanos()
                                val helperClass = ReflectionCache.loadClass(
                                    classId,
                                    ((if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 46911).toChar(),
                                    1091 - ((Process.getThreadPriority(0) + 20) shr 6)
                                ) as Class<*>
                                // Zero count and start make decodeName emit a single-byte name
                                // without reading nameBytes.
                                val nameLength: Byte = 0
                                val nameStart: Byte = nameLength
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameLength.toShort(), nameStart.toShort(), nameStart, name)
                                val methodName = name[0] as String
                                val intType = Int::class.java
                                lookup = helperClass.getMethod(
                                    methodName,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                cache.put(1403117218, lookup)
                            }
                            (lookup as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        val secondColumn = state.secondColumn
                        // When the returned column matches secondColumn, a second helper supplies
                        // the first table index, and the second index is computed directly.
                        if (mappedColumn == secondColumn) {
                            val firstIndex = try {
                                val args = arrayOfNulls<Any>(11)
                                args[10] = state
                                args[9] = width.code
                                args[8] = state
                                args[7] = width.code
                                args[6] = width.code
                                args[5] = state
                                args[4] = state
                                args[3] = width.code
                                args[2] = width.code
                                args[1] = state
                                args[0] = state
                                var lookup: Any? = cache.get(1557327310)
                                if (lookup == null) {
                                    val helperClass = ReflectionCache.loadClass(
                                        54 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                        (TextUtils.indexOf("", '0', 0, 0) + 6095).toChar(),
                                        335 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                                    ) as Class<*>
                                    // After initNameBytes, nameSeed is 239, and 239 and 0x19 gives
                                    // 9 as the name length.
                                    val nameLength = (nameSeed and 0x19).toByte()
                                    val nameStart: Byte = 0
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(nameLength.toShort(), nameStart.toShort(), nameStart, name)
                                    val methodName = name[0] as String
                                    val intType = Int::class.java
                                    lookup = helperClass.getMethod(
                                        methodName,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    cache.put(1557327310, lookup)
                                }
                                (lookup as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            // Row-major indexing: with width 5, secondRow 2 and secondColumn 3,
                            // the index is 2 * 5 + 3 = 13.
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            val current = state.position
                            result[current] = table!![firstIndex]
                            result[current + 1] = table!![secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // Same row: both columns move one step back, wrapping around
                                state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                                // Adding width before subtracting 1 keeps the value non-negative:
                                // with width 5, column 0 becomes (0 + 5 - 1) % 5 = 4 rather than
                                // -1.
                                val firstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + width.code - 1) % width.code
                                val shiftedSecondColumn = state.secondColumn
                                val current = state.position
                                result[current] = table!![firstRow * width.code + firstColumn]
                                result[current + 1] = table!![secondRow * width.code + shiftedSecondColumn]
                            } else {
                                // Different rows and columns: the columns are swapped
                                val secondIndex = secondRow * width.code + state.firstColumn
                                val current = state.position
                                result[current] = table!![firstRow * width.code + secondColumn]
                                result[current + 1] = table!![secondIndex]
                            }
                        }
                    }
                    // Advances to the next pair; the loop ends once position reaches pairedLength.
                    state.position += 2
                }
            }
            // The XOR with 0x359a is the final step and covers every output character, including
            // an odd trailing one.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            // The string spans the whole result array, so its length always equals the length
            // argument.
            out[0] = String(result)
        }

        /**
         * Must run before decode, which reads both values; decode's mapping applies to the table
         * and key on every call.
         */
        private fun initCipher() {
            cipherTable = charArrayOf()
            cipherKey = '\u5076'
        }

        /**
         * Builds a method name from the running sums of [nameBytes], starting at the given offset.
         */
        private fun decodeName(seed: Short, start: Short, count: Byte, out: Array<Any?>) {
            // Produces count*4 + 1 bytes: the first is seed + 107, and each following byte adds
            // nameBytes[offset] to the running value, with offset starting at start*2 + 4. For
            // example, count 2 and start 3 give 9 bytes, read from nameBytes starting at index 10.
            val last = count * 4
            var value = seed + 107
            val bytes = nameBytes
            var offset = start * 2 + 4
            val result = ByteArray(last + 1)
            var index: Int
            // With nameBytes null, only a count of 0 completes; any further step dereferences
            // bytes and throws NullPointerException.
            if (bytes == null) {
                var next = offset
                next++
                index = 0
                value = offset + last
                offset = next
            } else {
                index = 0
            }
            while (true) {
                // toByte keeps only the low 8 bits, so the running sum wraps: a value of 300 is
                // stored as 44.
                result[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one character, so the name has last + 1
                    // characters.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val step = bytes!![offset]
                offset++
                index = next
                value = step + value
            }
        }

        /**
         * Sets the bytes that decodeName sums over and the seed that decode masks with 0x19; it
         * runs first in the companion init.
         */
        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 239
        }
    }
}
