/*
 * Implements CardDataStore on top of a MessageSecurity transport. Session reads and writes go
 * straight to the transport's session, and request keys come from an AuthenticatedMessage builder
 * that the transport signs. Object conversions pass a JSON form of the object through transport
 * encode, decode or hash before wrapping or parsing it. Some strings, such as the message scheme
 * and a log prefix, are built at run time by decode instead of being written as literals. State is
 * kept in the companion, so every instance shares keyBytes, keySize, the decode cursors and the
 * stateIndex and stateFlag counters, which each public method steps modulo 128.
 */
package com.pelvinex.mobileEnablement.dms.security

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import com.pelvinex.mobileEnablement.displayCard.cipher.IndexHolder
import com.pelvinex.mobileEnablement.displayCard.crypto2.CardDataStore
import com.pelvinex.mobileEnablement.displayCard.crypto2.KeyBlock
import com.pelvinex.mobileEnablement.displayCard.crypto2.Lease
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.dms.model.AuthenticatedMessage
import com.pelvinex.mobileEnablement.dms.model.BaseEncARMDataModel
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.dms.model.BaseRequestModel
import com.pelvinex.mobileEnablement.service.JsonUtil
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Logger

import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Every CardDataStore operation delegates to transport; this class adds message assembly, JSON
 * conversion and model wrapping around it.
 */
class SecureRequestBuilder(private val authProvider: KeyBlock, private val transport: MessageSecurity) : CardDataStore {
    companion object {
        @JvmField
        var keyBytes: ByteArray? = null
        @JvmField
        var keySize = 0
        /**
         * cursorA and cursorB are stepped modulo 128 inside decode, so after any update they hold
         * values from 0 to 127, and they keep those values across calls.
         */
        private var cursorA = 0
        private var cursorB = 1
        /**
         * Counters shared by every instance; each public method adds a constant to one of them and
         * stores the result modulo 128 in the other.
         */
        private var stateIndex = 0
        private var stateFlag = 1
        /**
         * Source characters for decode; each call first maps the whole array and then takes the
         * slice that hints select.
         */
        private var encodedChars: CharArray? = charArrayOf()

        /**
         * Runs once, when the companion is first initialized, so keyBytes and keySize hold their
         * starting values before decode or decodeName can run.
         */
        init {
            initKeys()
        }

        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySize = 6
        }

        // Rebuilds a string from encodedChars using the given hints and mask.
        private fun decode(hints: IntArray, mask: String?, reverse: Boolean, out: Array<Any?>) {
            val maskBytes = mask?.toByteArray(Charsets.ISO_8859_1)
            val holder = IndexHolder()
            // hints holds four ints in this order: the slice start and the slice length within
            // encodedChars, a value later subtracted from each character, and a rotation count.
            val start = hints[0]
            val length = hints[1]
            val shift = hints[2]
            val rotation = hints[3]
            var source = encodedChars
            // When encodedChars is set, each of its characters goes through a reflected
            // one-argument method before slicing, so the slice indices refer to the mapped array,
            // which has the same size.
            if (source != null) {
                val size = source.size
                val mapped = CharArray(size)
                for (position in 0 until size) {
                    val current = source[position]
                    // invoke is called with a null receiver, so the resolved method has to be
                    // static; its return value is cast to Char.
                    val mappedChar = try {
                        val args = arrayOf<Any?>(current.code)
                        val cache = ReflectionCache.methodCache
                        // The Method is resolved only once per cache key: the first call loads the
                        // owner class and builds the method name with decodeName, and later calls
                        // reuse the entry in ReflectionCache.methodCache.
                        var method = cache[1532108935]
                        if (method == null) {
                            val offset = TextUtils.indexOf("", '0') + 48
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val owner = ReflectionCache.loadClass(
                                offset,
                                ((if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) - 1).toChar(),
                                (KeyEvent.getMaxKeyCode() shr 16) + 663
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first.toInt(), second.toInt(), (second + 1).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[1532108935] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions from the invoked method in
                        // InvocationTargetException, so the underlying cause is rethrown when
                        // there is one; other failures propagate unchanged.
                        throw e.cause ?: e
                    }
                    mapped[position] = mappedChar
                }
                source = mapped
            }
            // Copies length characters starting at start; a start or length outside the array
            // makes arraycopy throw IndexOutOfBoundsException.
            var chars = CharArray(length)
            System.arraycopy(source, start, chars, 0, length)
            // With a mask, characters are rebuilt one at a time. A mask byte of 1 selects one
            // reflected two-argument method and any other value selects a different one. Both
            // methods receive the current character and the previously produced one, so each
            // output depends on the one before it. The mask is read as ISO-8859-1 bytes and must
            // be at least length bytes long.
            if (maskBytes != null) {
                val decoded = CharArray(length)
                holder.index = 0
                // previous starts as the null character, so the first position is transformed
                // against code zero.
                var previous = '\u0000'
                // The loop never increments holder.index itself; it ends only when the reflected
                // method invoked with the holder moves index to length or beyond.
                while (true) {
                    val position = holder.index
                    if (position >= length) {
                        break
                    }
                    if (maskBytes[position].toInt() == 1) {
                        val next = cursorA + 5
                        cursorB = next % 128
                        if (next % 2 == 0) {
                            val current = chars[position]
                            val mappedChar = try {
                                val args = arrayOf<Any?>(current.code, previous.code)
                                val cache = ReflectionCache.methodCache
                                var method = cache[-681658814]
                                if (method == null) {
                                    val offset = TextUtils.getOffsetBefore("", 0) + 46
                                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                    val uptime = SystemClock.uptimeMillis()
                                    val owner = ReflectionCache.loadClass(
                                        offset,
                                        ((if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) - 1).toChar(),
                                        (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 186
                                    ) as Class<*>
                                    val first = keyBytes!!.size.toByte()
                                    val second = (first - 5).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(first.toInt(), second.toInt(), (second + 1).toByte().toInt(), name)
                                    method = owner.getMethod(
                                        name[0] as String,
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType
                                    )
                                    cache[-681658814] = method
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[position] = mappedChar
                            throw NullPointerException()
                        }
                        val current = chars[position]
                        val mappedChar = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache[-681658814]
                            if (method == null) {
                                val offset = TextUtils.indexOf("", '0', 0) + 47
                                val maxVolume = AudioTrack.getMaxVolume()
                                val owner = ReflectionCache.loadClass(
                                    offset,
                                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar(),
                                    186 - TextUtils.lastIndexOf("", '0', 0, 0)
                                ) as Class<*>
                                val first = keyBytes!!.size.toByte()
                                val second = (first - 5).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(first.toInt(), second.toInt(), (second + 1).toByte().toInt(), name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-681658814] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = mappedChar
                    } else {
                        val current = chars[position]
                        val mappedChar = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache[-650686652]
                            if (method == null) {
                                val offset = (ViewConfiguration.getTouchSlop() shr 8) + 47
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val owner = ReflectionCache.loadClass(
                                    offset,
                                    ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 30898).toChar(),
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 1044
                                ) as Class<*>
                                val first = (keySize - 3).toByte()
                                val second = (first - 4).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(first.toInt(), second.toInt(), (second + 1).toByte().toInt(), name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-650686652] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = mappedChar
                    }
                    // previous is read at the current index before the holder call below moves the
                    // index on.
                    previous = decoded[holder.index]
                    try {
                        val args = arrayOf<Any?>(holder, holder)
                        val cache = ReflectionCache.methodCache
                        var method = cache[992580464]
                        if (method == null) {
                            val offset = 47 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            val key = (47808 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val owner = ReflectionCache.loadClass(
                                offset,
                                key,
                                1614 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)
                            ) as Class<*>
                            // The owner class and the name for this lookup depend on keySize; the
                            // method takes two Object parameters and receives the same holder for
                            // both.
                            val first = keySize.toByte()
                            val second: Byte = -1
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first.toInt(), second.toInt(), (second + 1).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[992580464] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The masked output replaces the slice only after every position has been
                // produced.
                chars = decoded
            }
            var index = 0
            // Rotates left by rotation places. For "abcde" with length 5 and rotation 2, split is
            // 3, so the first two characters move to positions 3 and 4 and the rest move to the
            // front, giving "cdeab". A rotation larger than length makes split negative and
            // arraycopy throw.
            if (rotation > 0) {
                val next = cursorA + 99
                cursorB = next % 128
                val rotated = CharArray(length)
                // A copy is needed because both arraycopy calls must read the original order while
                // writing into chars.
                System.arraycopy(chars, 0, rotated, 0, length)
                val split = length - rotation
                System.arraycopy(rotated, 0, chars, split, rotation)
                System.arraycopy(rotated, rotation, chars, 0, split)
            }
            // Reverses the characters into a new array; continuing the example, "cdeab" becomes
            // "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    holder.index = index
                    index = holder.index
                    if (index >= length) {
                        break
                    }
                    reversed[index] = chars[length - index - 1]
                    index++
                }
                val next = cursorB + 13
                cursorA = next % 128
                chars = reversed
            }
            // Subtracts hints[2] from every character code, so with a shift of 3 'd' becomes 'a'.
            // toChar keeps the low 16 bits, so codes below the shift wrap around within the char
            // range.
            if (shift > 0) {
                val next = cursorB + 121
                cursorA = next % 128
                var position = 0
                while (true) {
                    holder.index = position
                    position = holder.index
                    if (position >= length) {
                        break
                    }
                    val step = cursorA + 123
                    cursorB = step % 128
                    chars[position] = (chars[position].code - hints[2]).toChar()
                    position++
                }
            }
            // The result goes into out[0] instead of being returned; callers read it back and cast
            // it to String.
            out[0] = String(chars)
        }

        // Rebuilds a reflected method name from keyBytes.
        private fun decodeName(seed: Int, offset: Int, count: Int, out: Array<Any?>) {
            // The first byte is seed + 100. Each later byte is the previous value plus one
            // keyBytes entry, truncated to a byte: the second adds keyBytes[offset + 5], the third
            // adds keyBytes[offset + 6], and so on.
            var index = offset + 4
            var value = seed + 100
            val source = keyBytes
            // The result holds 1 - 2*count bytes, and the loop stops after writing position
            // -2*count, so count must be zero or negative; count 0 gives a single byte and count
            // -2 gives five.
            val doubled = count * 2
            val result = ByteArray(1 - doubled)
            val last = 0 - doubled
            var position = 0
            // Without keyBytes, the first byte comes from offset and count instead of seed.
            if (source == null) {
                value = index + last
            }
            while (true) {
                index++
                result[position] = value.toByte()
                if (position == last) {
                    // Bytes map to characters as unsigned Latin-1 codes from 0 to 255, so negative
                    // byte values become codes 128 and up.
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
                    return
                }
                position++
                value = source!![index] + value
            }
        }
    }

    /**
     * Returns the current session's durationMillis, or 0 when the transport holds no session.
     */
    override fun getTimestamp(): Long {
        val session = transport.getSession()
        if (session != null) {
            val next = stateFlag + 35
            stateIndex = next % 128
            if (next % 2 != 0) {
                session.durationMillis
                throw ArithmeticException("/ by zero")
            }
            return session.durationMillis
        }
        val next = stateFlag + 5
        stateIndex = next % 128
        return 0L
    }

    /**
     * Returns the session's label, or null when there is no session.
     */
    override fun getSessionId(): String? {
        val session = transport.getSession()
        if (session != null) {
            val next = stateFlag + 19
            stateIndex = next % 128
            if (next % 2 != 0) {
                session.label
                throw NullPointerException()
            }
            return session.label
        }
        val next = stateIndex + 53
        stateFlag = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return null
    }

    /**
     * Logs a decoded prefix followed by the session's string form, which reads "null" when no
     * session is held, then returns that same session object.
     */
    override fun getListener(): Lease? {
        val session = transport.getSession()
        val logger = Logger
        val hints = intArrayOf()
        val decoded = arrayOfNulls<Any>(1)
        decode(hints, "", true, decoded)
        logger.log((decoded[0] as String).intern() + session)
        val next = stateIndex + 115
        stateFlag = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return session
    }

    /**
     * Replaces the transport's session; a null lease is passed through unchanged.
     */
    override fun setListener(lease: Lease?) {
        val next = stateIndex + 91
        stateFlag = next % 128
        if (next % 2 == 0) {
            transport.setSession(lease)
            throw NullPointerException()
        }
        transport.setSession(lease)
        val after = stateFlag + 99
        stateIndex = after % 128
    }

    /**
     * Builds and signs the message through buildMessage and returns its authorization header
     * string.
     */
    override fun createRequestKey(method: String, url: String, uri: String, body: String?, accessToken: String?): String {
        val next = stateFlag + 9
        stateIndex = next % 128
        if (next % 2 == 0) {
            return buildMessage(method, url, uri, body, accessToken).toAuthorizationHeader()
        }
        buildMessage(method, url, uri, body, accessToken).toAuthorizationHeader()
        throw NullPointerException()
    }

    /**
     * Assembles the request fields, the scheme, the signature and the optional token, in that
     * order.
     */
    fun buildMessage(method: String, url: String, uri: String, body: String?, accessToken: String?): AuthenticatedMessage.Builder {
        val builder = AuthenticatedMessage.Builder()
            .setRequestMethod(method)
            .setRequestUrl(url)
            .setRequestQueryUrl(uri)
            .setRequestBody(body)

        // The scheme string comes from decode without reversal, so it is built at run time from
        // encodedChars and from methods found through keyBytes and keySize.
        val hints = intArrayOf()
        val decoded = arrayOfNulls<Any>(1)
        decode(hints, "", false, decoded)
        // intern returns the pooled instance of the decoded string, so repeated calls share one
        // String object.
        val scheme = (decoded[0] as String).intern()
        val messageBuilder = builder.setScheme(scheme)
        // sign receives the builder after the method, URL, query URL, body and scheme are set; the
        // access token is added afterwards, and a null token skips setAccessToken entirely.
        transport.sign(messageBuilder)

        if (accessToken != null) {
            val next = stateFlag + 67
            stateIndex = next % 128
            messageBuilder.setAccessToken(accessToken)
        }
        val next = stateFlag + 65
        stateIndex = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return messageBuilder
    }

    /**
     * Serializes obj to JSON with JsonUtil and returns what transport.encode makes of it, with no
     * wrapper model.
     */
    override fun toJson(obj: Any): String {
        val next = stateFlag + 59
        stateIndex = next % 128
        val encoded = transport.encode(JsonUtil.convertObjectToJson(obj))
        val after = stateIndex + 121
        stateFlag = after % 128
        return encoded
    }

    /**
     * Passes the object's JSON through transport.decode, wraps the result in BaseEncDataModel and
     * serializes that model to JSON again for the Content; fetchContent follows the same path with
     * BaseRequestModel.
     */
    override fun loadContent(obj: Any): Content {
        val encryptedJson = transport.decode(JsonUtil.convertObjectToJson(obj))
        val encDataModel = BaseEncDataModel(encryptedJson)
        val content = Content(JsonUtil.convertObjectToJson(encDataModel))
        val next = stateFlag + 79
        stateIndex = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return content
    }

    override fun fetchContent(obj: Any): Content {
        val encryptedJson = transport.decode(JsonUtil.convertObjectToJson(obj))
        val requestModel = BaseRequestModel(encryptedJson)
        val content = Content(JsonUtil.convertObjectToJson(requestModel))
        val next = stateIndex + 91
        stateFlag = next % 128
        return content
    }

    /**
     * Unlike the two methods above, this path uses transport.encode, and it wraps the output in
     * BaseEncARMDataModel before serializing.
     */
    override fun readContent(obj: Any): Content {
        val encryptedJson = transport.encode(JsonUtil.convertObjectToJson(obj))
        val armDataModel = BaseEncARMDataModel(encryptedJson)
        val content = Content(JsonUtil.convertObjectToJson(armDataModel))
        val next = stateFlag + 35
        stateIndex = next % 128
        return content
    }

    /**
     * The JSON text goes through transport.hash before parsing, so type has to describe the shape
     * of hash's output, not the shape of the input string.
     */
    override fun <T> fromJson(json: String, type: Type): T {
        val next = stateFlag + 115
        stateIndex = next % 128
        val decryptedJson = transport.hash(json)
        val result: Any? = JsonUtil.convertJsonToObject(decryptedJson, type)
        if (next % 2 == 0) {
            val after = stateIndex + 107
            stateFlag = after % 128
            if (after % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            // The cast to T is unchecked because of erasure, so a mismatch with type shows up as a
            // ClassCastException where the caller uses the value, not here.
            @Suppress("UNCHECKED_CAST")
            return result as T
        }
        throw NullPointerException()
    }
}
