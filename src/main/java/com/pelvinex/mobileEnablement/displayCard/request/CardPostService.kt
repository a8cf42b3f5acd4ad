/*
 * Sends a JSON card payload as an HTTP POST and returns the network result. postCard wraps
 * buildAndPost, which builds the request path and a second header argument at run time with
 * decodeString, converts the org.json body into a Gson tree, and hands endpoint, auth headers and
 * body to the inherited dataProvider. decodeString maps its key table and seed char through a
 * static method found by name through reflection and cached in ReflectionCache under fixed integer
 * keys, and buildString assembles those method names from encodedKey. The companion counters
 * stateA, stateB, lastIndex and nextIndex are shared by all instances and are rewritten modulo 128
 * on each pass.
 */
package com.pelvinex.mobileEnablement.displayCard.request

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState2
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.dms.security.defaultWithAuthHeaders
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method
import org.json.JSONObject

class CardPostService(environmentConfig: EnvironmentConfiguration, httpConfig: HttpConfiguration)
    : BaseService(environmentConfig, httpConfig) {

    /**
     * Its type is handed to post as the response type, and the Any argument leaves the result
     * untyped, matching NetworkResult<Any>.
     */
    class ResponseType : TypeToken<Any>()

    suspend fun postCard(json: JSONObject): NetworkResult<Any> {
        /**
         * Counter step keeping stateA in 0..127; with stateB at 1, entry is 6 and stateA becomes
         * 6.
         */
        val entry = stateB + 5
        stateA = entry % 128
        val result = buildAndPost(json)
        /**
         * Mirrors the entry step on the way out, so stateB is reset from the stateA left by
         * buildAndPost.
         */
        val exit = stateA + 107
        stateB = exit % 128
        if (exit % 2 == 0) {
            val unused = 12 / 0
        }
        return result
    }

    private suspend fun buildAndPost(json: JSONObject): NetworkResult<Any> {
        // getEdgeSlop shifted right by 16 is 0 for any slop below 65536, giving a decoded path
        // length of 25.
        val pathLength = (ViewConfiguration.getEdgeSlop() shr 16) + 25
        val pathTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // The timeout's sign is folded to -1, 0 or 1 and subtracted from 95, so a positive timeout
        // gives a shift of 94.
        val pathShift = (95 - (if (pathTimeout < 0L) -1 else if (pathTimeout == 0L) 0 else 1)).toByte()
        val pathOut = arrayOfNulls<Any>(1)
        decodeString("", pathLength, pathShift, pathOut)
        // decodeString returns its text through the one-slot array; the cast fails if the slot is
        // not a String.
        val pathPlain: String = (pathOut[0] as String).intern()

        // The org.json object is re-parsed from its text into a Gson tree; only a JsonObject is
        // kept, any other element leaves bJson null.
        val parsedJson: JsonElement = JsonParser().parse(json.toString())
        val bJson: JsonObject?
        if (parsedJson is JsonObject) {
            val step = stateB + 125
            stateA = step % 128
            bJson = parsedJson
        } else {
            val step = stateB + 77
            stateA = step % 128
            bJson = null
        }

        // Kotlin's toString on a null receiver yields "null", so a non-object parse still sends a
        // body, the text null.
        val content = Content(bJson.toString())

        // The decoded path is appended straight to baseUrl with no separator added, so one of them
        // must carry the slash.
        val url = "${environmentConfig.baseUrl}$pathPlain"
        val endpoint = Endpoint(url)

        // getOffsetBefore returns 0 for offset 0, so this decodes a four-char value.
        val methodLength = TextUtils.getOffsetBefore("", 0) + 4
        val methodTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // Same sign folding as the path shift, added to 117, so a positive timeout gives 118.
        val methodShift = ((if (methodTimeout < 0L) -1 else if (methodTimeout == 0L) 0 else 1) + 117).toByte()
        val methodOut = arrayOfNulls<Any>(1)
        decodeString("", methodLength, methodShift, methodOut)
        // The path used in the URL is passed again here with the body text, so the auth headers
        // are derived from the same path and payload that are sent.
        val headers = defaultWithAuthHeaders((methodOut[0] as String).intern(), pathPlain, body = content.body)

        // The provider's result is returned unchanged; postCard only updates counters around it.
        return dataProvider.post(
            endpoint,
            headers,
            content,
            ResponseType().type
        )
    }

    /**
     * Fields here are static and shared by every CardPostService.
     */
    companion object {
        @JvmField
        var encodedKey: ByteArray? = null
        @JvmField
        var keyOffset: Int = 0

        /**
         * Runs in textual order before the private fields below are initialized; initEncodedKey
         * touches only encodedKey and keyOffset, so the later initializers do not overwrite it.
         */
        init {
            initEncodedKey()
        }

        private var lastIndex: Int = 0
        private var nextIndex: Int = 1
        private var stateA: Int = 0
        private var stateB: Int = 1
        /**
         * Starts as an empty, non-null array, so decodeString's key mapping loop runs zero times
         * until it is filled.
         */
        private var cipherKeyChars: CharArray? = charArrayOf()
        /**
         * Passed through lookupChar in decodeString; the resulting char code becomes the seed, the
         * row width of the key table.
         */
        private var cipherSeedChar: Char = '\u5075'

        private fun initEncodedKey() {
            encodedKey = byteArrayOf()
            keyOffset = 67
        }

        // Builds a reflective method name from the encoded key bytes.
        private fun buildString(length: Short, offset: Byte, count: Byte, out: Array<Any?>) {
            // Each output byte is the previous value minus the next source byte, starting from
            // count plus 107.
            var value = count + 107
            val source = encodedKey
            // With length 0 the size is 1, so the loop writes one byte and returns before reading
            // source at all.
            val size = length * 4 + 1
            // sourceIndex is incremented before each read, so the first byte read is at 4 minus
            // twice offset.
            var sourceIndex = 3 - offset * 2
            val bytes = ByteArray(size)
            var written: Int
            // A null source lowers the start value by size; both branches start writing at index
            // 0.
            if (source == null) {
                written = 0
                value = -size + value
            } else {
                written = 0
            }
            while (true) {
                sourceIndex++
                val next = written + 1
                bytes[written] = value.toByte()
                if (next == size) {
                    // Each byte becomes the low eight bits of a char, the high byte is zero
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Only reached when size exceeds 1, which is when a null source would throw here.
                val step = source!![sourceIndex]
                written = next
                value = -step + value
            }
        }

        // Decodes a string that was encoded pairwise against a key table.
        private fun decodeString(str: String, length: Int, shift: Byte, out: Array<Any?>) {
            val chars = str.toCharArray()
            val cipherState = CipherState2()
            // The mapped copy is kept only in the local keyChars; cipherKeyChars itself is never
            // reassigned.
            var keyChars = cipherKeyChars
            if (keyChars != null) {
                val size = keyChars.size
                val newArr = CharArray(size)
                var idx = 0
                while (idx < size) {
                    val step = lastIndex + 25
                    nextIndex = step % 128
                    // Both branches map the char through lookupChar; they differ only in the
                    // class-loading lambda, which runs only when the method is not yet cached.
                    if (step % 2 == 0) {
                        newArr[idx] = lookupChar(keyChars[idx]) {
                            ReflectionCache.loadClass(
                                46 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                (TextUtils.getOffsetAfter("", 0) + 12174).toChar(),
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 1800
                            )
                        }
                        idx %= 1
                        continue
                    }
                    newArr[idx] = lookupChar(keyChars[idx]) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        ReflectionCache.loadClass(
                            46 - Gravity.getAbsoluteGravity(0, 0),
                            (12174 - (android.os.Process.myTid() shr 22)).toChar(),
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1799
                        )
                    }
                    idx++
                }
                keyChars = newArr
            }
            // The seed goes through the same cached method as the key chars.
            val seedChar = lookupChar(cipherSeedChar) {
                val minVolume = AudioTrack.getMinVolume()
                ReflectionCache.loadClass(
                    View.getDefaultSize(0, 0) + 46,
                    (12174 - Color.argb(0, 0, 0, 0)).toChar(),
                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1800
                )
            }
            val seed = seedChar.code
            val decrypted = CharArray(length)
            val lastCharInt: Int
            // For odd lengths the final char is handled alone by subtracting shift, and
            // lastCharInt becomes the exclusive bound of the pair loop; an even length pairs every
            // char.
            if (length % 2 != 0) {
                val step = lastIndex + 119
                nextIndex = step % 128
                lastCharInt = length - 1
                decrypted[lastCharInt] = (chars[lastCharInt].code - shift).toChar()
            } else {
                lastCharInt = length
            }
            // The pair loop runs only when at least one full pair exists.
            if (lastCharInt > 1) {
                val step = nextIndex + 121
                lastIndex = step % 128
                var idx = 0
                while (true) {
                    // The index lives in cipherState because lookup and lookupPair receive that
                    // object and the branches below read its fields afterwards.
                    cipherState.currIndex = idx
                    var currIdx = cipherState.currIndex
                    if (currIdx >= lastCharInt) {
                        break
                    }
                    val cur = chars[currIdx]
                    cipherState.currChar = cur
                    val prev = chars[currIdx + 1]
                    cipherState.prevChar = prev
                    // A pair of identical chars is not looked up; each char is just lowered by
                    // shift.
                    if (cur == prev) {
                        decrypted[currIdx] = (cur.code - shift).toChar()
                        currIdx++
                        decrypted[currIdx] = (prev.code - shift).toChar()
                    } else {
                        val lookupA = lookup(cipherState, seed)
                        val pairIndexA = cipherState.pairIndex
                        // Key table entries are addressed as row times seed plus column; here the
                        // second char comes from row rowSize, column pairIndex.
                        if (lookupA == pairIndexA) {
                            val firstMapped = lookupPair(cipherState, seed)
                            val secondIndex = cipherState.rowSize * seed + cipherState.pairIndex
                            val cipherIndex = cipherState.currIndex
                            decrypted[cipherIndex] = keyChars!![firstMapped]
                            decrypted[cipherIndex + 1] = keyChars[secondIndex]
                        } else {
                            val prevRow = cipherState.prevIndex
                            val targetRow = cipherState.rowSize
                            // Same row: both columns step back one with wraparound, so with seed 5
                            // a column of 0 becomes (0 + 5 - 1) % 5 = 4.
                            if (prevRow == targetRow) {
                                val gap = (cipherState.gapIndex + seed - 1) % seed
                                cipherState.gapIndex = gap
                                val col = (pairIndexA + seed - 1) % seed
                                cipherState.pairIndex = col
                                val cipherIndex = cipherState.currIndex
                                decrypted[cipherIndex] = keyChars!![prevRow * seed + gap]
                                decrypted[cipherIndex + 1] = keyChars[targetRow * seed + col]
                            } else {
                                // Different rows: the first char takes prevRow at column
                                // pairIndexA and the second takes targetRow at gapIndex, crossing
                                // the two rows' columns.
                                val bottomIndex = targetRow * seed + cipherState.gapIndex
                                val cipherIndex = cipherState.currIndex
                                decrypted[cipherIndex] = keyChars!![prevRow * seed + pairIndexA]
                                decrypted[cipherIndex + 1] = keyChars[bottomIndex]
                            }
                        }
                    }
                    // Advances from cipherState.currIndex rather than idx, so a change to
                    // currIndex made through the shared state moves the loop.
                    idx = cipherState.currIndex + 2
                }
            }
            var i = 0
            while (i < length) {
                val c = decrypted[i]
                // Every one of the length chars, paired or odd, is finally XORed with 0x359a.
                decrypted[i] = (c.code xor 0x359a).toChar()
                i++
            }
            out[0] = String(decrypted)
        }

        /**
         * Resolves a static method taking one int, invokes it with the char's code and casts its
         * return to Char; loadOwner runs only on a cache miss.
         */
        private fun lookupChar(value: Char, loadOwner: () -> Any?): Char {
            try {
                val cache = ReflectionCache.cache
                var method = cache[-1023054478]
                if (method == null) {
                    val owner = loadOwner() as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    // The method name is built with count set to encodedKey's size as a byte;
                    // encodedKey must be non-null here.
                    buildString(0, 0, encodedKey!!.size.toByte(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[-1023054478] = method
                }
                return (method as Method).invoke(null, value.code) as Char
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }

        /**
         * Looks up a 13-parameter static method whose arguments alternate cipherState and seed;
         * its Int result is compared with pairIndex in decodeString.
         */
        private fun lookup(cipherState: CipherState2, seed: Int): Int {
            try {
                val cache = ReflectionCache.cache
                var method = cache[1403117218]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        46 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        (View.MeasureSpec.getSize(0) + 46912).toChar(),
                        1091 - View.MeasureSpec.getSize(0)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    buildString(0, 0, 0, nameOut)
                    method = owner.getMethod(
                        nameOut[0] as String,
                        Any::class.java,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache[1403117218] = method
                }
                // The argument order must match the parameter list above, object slots taking
                // cipherState and int slots taking seed.
                return (method as Method).invoke(
                    null, cipherState, cipherState, seed, cipherState, cipherState, seed,
                    cipherState, cipherState, seed, cipherState, cipherState, seed, cipherState
                ) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }

        /**
         * Same caching pattern as lookup for an 11-parameter method; its result is used as a key
         * table index.
         */
        private fun lookupPair(cipherState: CipherState2, seed: Int): Int {
            try {
                val cache = ReflectionCache.cache
                var method = cache[1557327310]
                if (method == null) {
                    // For any thread time of 0 or more the sign folding yields 1, giving 54.
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = ReflectionCache.loadClass(
                        (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 53,
                        (6093 - TextUtils.indexOf("", '0')).toChar(),
                        (android.os.Process.myPid() shr 22) + 335
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    // zero or 9 is 9, so buildString starts from 9 plus 107 and, with length 0,
                    // yields a one-char name.
                    buildString(zero.toShort(), zero, (zero.toInt() or 9).toByte(), nameOut)
                    method = owner.getMethod(
                        nameOut[0] as String,
                        Any::class.java,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache[1557327310] = method
                }
                return (method as Method).invoke(
                    null, cipherState, cipherState, seed, seed, cipherState, cipherState,
                    seed, seed, cipherState, seed, cipherState
                ) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
    }
}
