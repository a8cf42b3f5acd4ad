/*
 * Keeps card details in a key-value StorageInterface, with every key produced at run time by
 * getStringId from a numeric seed instead of a string literal. reset copies the current CardHolder
 * settings into storage through four private store methods, and the getters read the same entries
 * back. refresh wipes storage whenever the stored base URL differs from the session environment's.
 * Several CardInfo getters forward to CardInfo.CardInfoHelper instead of reading storage. Every
 * method steps the companion's shared cursor and counter modulo 128 and tests their parity, so a
 * call's path depends on the calls made before it.
 */
package com.pelvinex.mobileEnablement.displayCard.info

import android.graphics.Color
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState3
import com.pelvinex.mobileEnablement.displayCard.settings.CardHolder
import com.pelvinex.mobileEnablement.displayCard.settings.Settings
import com.pelvinex.mobileEnablement.displayCard.crypto2.Lease
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.mepAnalytics.session.SessionDataHolder
import com.pelvinex.mobileFoundation.storage.StorageInterface
import java.lang.reflect.Method

/**
 * Wraps up the storage directory to run the display card functions
 * in order to retrieve and add objects to the storage.
 *
 */

open class DisplayCardStore  constructor(private val storage: StorageInterface) : CardInfo {

    /**
     * Returns the manufacturer from CardInfoHelper. As a worked case, right after class init
     * counter is 123, so i is 180, cursor becomes 52, and the even sum lets the value through.
     */
    override fun getDisplayName(): String {
        val i = counter + 57
        cursor = i % 128
        val result: String = CardInfo.CardInfoHelper.getManufacturer(this)
        if (i % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        cursor = (counter + 67) % 128
        return result
    }

    /**
     * The helper result is read first, and the parity test on cursor plus 31 runs afterwards. It
     * rejects even sums, the reverse of getDisplayName's test.
     */
    override fun isActive(): Boolean {
        cursor = (counter + 13) % 128
        val active: Boolean = CardInfo.CardInfoHelper.isComplete(this)
        val i = cursor + 31
        counter = i % 128
        if (i % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return active
    }

    override fun getStatus(): String? {
        val i = counter + 15
        cursor = i % 128
        val status: String? = CardInfo.CardInfoHelper.getCryptoToken(this)
        if (i % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        cursor = (counter + 125) % 128
        return status
    }

    /**
     * The helper is called on both paths, but only an odd sum returns its timestamp.
     */
    override fun getTimestamp(): Long {
        val i = cursor + 77
        counter = i % 128
        if (i % 2 == 0) {
            CardInfo.CardInfoHelper.getCryptoTimestamp(this)
            throw NullPointerException()
        }
        return CardInfo.CardInfoHelper.getCryptoTimestamp(this)
    }

    /**
     * Both parity checks, on counter plus 15 and then counter plus 81, run after the key data has
     * been fetched.
     */
    override fun getKeyData(): Lease? {
        val i = counter + 15
        cursor = i % 128
        val cryptoKeyData: Lease? = CardInfo.CardInfoHelper.getCryptoKeyData(this)
        if (i % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        val next = counter + 81
        cursor = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return cryptoKeyData
    }

    /**
     * Takes the current Settings from CardHolder and writes the endpoint number, holder name, base
     * URL and API key, in that order. Each store method skips its write when given null, so a
     * missing value leaves any earlier entry untouched.
     */
    override fun reset() {
        counter = (cursor + 123) % 128
        val card: Settings = CardHolder.getCard()
        storeSessionToken(card.endpoint.getNumber())
        storeSessionId(card.endpoint.getHolderName())
        storeBaseUrl(card.baseUrl)
        storeCardNumber(card.getApiKey())
        val i = counter + 11
        cursor = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * The parity of cursor plus 59 picks one of two seed expressions. The odd branch shares base
     * seed 31013 with the read in getCardNumber.
     */
    private fun storeSessionToken(sessionToken: String?) {
        cursor = (counter + 37) % 128
        if (sessionToken != null) {
            val i = cursor + 59
            counter = i % 128
            val key: String = if (i % 2 == 0) {
                getStringId("", (ViewConfiguration.getScrollDefaultDelay() shl 12) * 10044)
            } else {
                getStringId("", 31013 - (ViewConfiguration.getScrollDefaultDelay() shr 16))
            }
            storage.put(key.intern(), sessionToken)
        }
    }

    private fun storeSessionId(sessionId: String?) {
        val i = (cursor + 25) % 128
        counter = i
        if (sessionId != null) {
            // Base seed 51349 is the same base that getHolderName reads with.
            storage.put(getStringId("", (ViewConfiguration.getScrollDefaultDelay() shr 16) + 51349).intern(), sessionId)
            return
        }
        val next = i + 25
        cursor = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }

    private fun storeBaseUrl(baseUrl: String?) {
        if (baseUrl != null) {
            val i = counter + 31
            cursor = i % 128
            // Counter plus 31 selects the branch. The even branch starts from 24151, the base used
            // by getCardToken.
            val key: String = if (i % 2 != 0) {
                getStringId("", 32401 shl View.MeasureSpec.makeMeasureSpec(0, 1))
            } else {
                getStringId("", 24151 - View.MeasureSpec.makeMeasureSpec(0, 0))
            }
            storage.put(key.intern(), baseUrl)
            return
        }
        val i = cursor + 37
        counter = i % 128
        if (i % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    private fun storeCardNumber(apiKey: String?) {
        val i = (counter + 67) % 128
        cursor = i
        if (apiKey != null) {
            counter = (i + 63) % 128
            // The seed is built around 6068 with the same axisFromString call that getExpiryDate
            // uses around 6066 and 3760.
            storage.put(getStringId("", MotionEvent.axisFromString("") + 6068).intern(), apiKey)
            return
        }
        val next = i + 111
        counter = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    override fun getCardNumber(): String? {
        counter = (cursor + 59) % 128
        // Reads with base seed 31013, the same base as the odd branch of storeSessionToken.
        val result: String? = storage.getString(getStringId("", KeyEvent.keyCodeFromString("") + 31013).intern())
        counter = (cursor + 121) % 128
        return result
    }

    override fun getHolderName(): String? {
        val i = counter + 9
        cursor = i % 128
        // Color.argb packs its four components into one int, giving 257 for (0, 0, 1, 1) and 0 for
        // all zeros. The first branch therefore uses 51349 mod 257, which is 206, and the second
        // uses 51349 unchanged.
        val key: String = if (i % 2 != 0) {
            getStringId("", 51349 % Color.argb(0, 0, 1, 1))
        } else {
            getStringId("", Color.argb(0, 0, 0, 0) + 51349)
        }
        val string: String? = storage.getString(key.intern())
        return string
    }

    override fun getCardToken(): String? {
        cursor = (counter + 97) % 128
        val minVolume = AudioTrack.getMinVolume()
        // The sign of AudioTrack.getMinVolume(), which is 1, 0 or -1, is subtracted from 24151, so
        // the seed is 24150, 24151 or 24152.
        val sign = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
        val string: String? = storage.getString(getStringId("", 24151 - sign).intern())
        cursor = (counter + 91) % 128
        return string
    }

    override fun getExpiryDate(): String? {
        val i = cursor + 61
        counter = i % 128
        val key: String = if (i % 2 == 0) {
            getStringId("", 3760 - MotionEvent.axisFromString(""))
        } else {
            getStringId("", 6066 - MotionEvent.axisFromString(""))
        }
        val string: String? = storage.getString(key.intern())
        counter = (cursor + 25) % 128
        return string
    }

    /**
     * The parity of cursor plus 91 decides which seed is used to look up the stored base URL.
     * Either branch returns early when that value equals the environment's base URL.
     */
    override fun refresh() {
        val i = cursor + 91
        counter = i % 128
        if (i % 2 == 0) {
            val storedUrl = storage.getString(getStringId("", 16904 - View.resolveSizeAndState(1, 0, 0)).intern())
            if (SessionDataHolder.getEnvironment().baseUrl == storedUrl) {
                return
            }
        } else {
            val storedUrl = storage.getString(getStringId("", View.resolveSizeAndState(0, 0, 0) + 17159).intern())
            if (SessionDataHolder.getEnvironment().baseUrl == storedUrl) {
                return
            }
        }
        // A mismatch clears every entry, not only the URL, so anything written by reset is gone
        // until reset runs again. The environment URL is then written under a key with base seed
        // 17159, the base that the odd-sum branch reads.
        storage.clear()
        storage.put(getStringId("", (ViewConfiguration.getTapTimeout() shr 16) + 17159).intern(), SessionDataHolder.getEnvironment().baseUrl)
        counter = (cursor + 107) % 128
    }

    companion object {
        /**
         * The byte table read by getBuildMethodName. initKeyBytes sets it to a new empty array.
         */
        var keyBytes: ByteArray? = null
        var keyLength = 0
        /**
         * getStringId XORs this with a second constant to form the mask applied to each decoded
         * value.
         */
        private var xorKey: Long = 0
        private var lastIndex = 0
        private var nextIndex = 0
        /**
         * These are companion fields, so cursor and counter are shared by every DisplayCardStore
         * instance rather than kept per object.
         */
        private var cursor = 0
        private var counter = 0

        /**
         * Sets the byte table and mask before any getStringId call, then starts cursor at 0 and
         * counter at 1. The last step computes i as 123 and counter as 123, and the odd sum passes
         * the check.
         */
        init {
            initKeyBytes()
            lastIndex = 0
            nextIndex = 1
            cursor = 0
            counter = 1
            initXorKey()
            ViewConfiguration.getEdgeSlop()
            TextUtils.indexOf("", "", 0)
            View.getDefaultSize(0, 0)
            ViewConfiguration.getKeyRepeatDelay()
            TextUtils.indexOf("", "")
            val i = cursor + 123
            counter = i % 128
            if (i % 2 == 0) {
                throw NullPointerException()
            }
        }

        private fun initKeyBytes() {
            keyBytes = ByteArray(0)
            keyLength = 84
        }

        private fun initXorKey() {
            xorKey = -4782533923160285579L
        }

        /**
         * Decodes an encoded storage key, stepping the decode state through
         * reflectively resolved cipher methods.
         */
        private fun getStringId(encoded: String, seed: Int): String { // NOSONAR
            lastIndex = (nextIndex + 119) % 128
            val toCharArray: CharArray = encoded.toCharArray()
            // A fresh DecodeState3 per call carries the seed and the running index, and both
            // reflected methods receive it as their state arguments.
            val decodeState = DecodeState3()
            decodeState.seed = seed
            val length = toCharArray.size
            val longs = LongArray(length)
            decodeState.index = 0
            // First pass: each character code goes to the first reflected method together with the
            // state, and its Long result is masked and stored at the same position.
            while (decodeState.index < toCharArray.size) {
                val index = decodeState.index
                lastIndex = (nextIndex + 113) % 128
                val fromCharCode: Char = toCharArray[index]
                val methodCache = ReflectionCache.methodCache
                val value: Long = try {
                    val args = arrayOf<Any?>(fromCharCode.code, decodeState, decodeState)
                    // Resolved Method objects are cached in ReflectionCache.methodCache under
                    // fixed int keys, so class loading and name building happen only on the first
                    // lookup. The second method's key is shared by both passes.
                    var method = methodCache[1447744431]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            46 - TextUtils.lastIndexOf("", '0', 0, 0),
                            View.combineMeasuredStates(0, 0).toChar(),
                            1475 - AndroidCharacter.getMirror('0').code
                        ) as Class<*>
                        val b1: Byte = 0
                        val b2: Byte = b1
                        val name = arrayOfNulls<Any>(1)
                        // The method name comes from getBuildMethodName. Here base is 1, while the
                        // other two lookups pass 0.
                        getBuildMethodName(b1, b2.toShort(), b2 + 1, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        methodCache[1447744431] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps anything the target throws in InvocationTargetException.
                    // Rethrowing the cause surfaces the target's own exception, or the throwable
                    // itself when it has no cause.
                    throw e.cause ?: e
                }

                longs[index] = value xor (xorKey xor -0x4FFF415F1317BB1AL)

                // Nothing else in this loop changes decodeState.index, so this call is what
                // carries the loop on to the next character.
                try {
                    val args = arrayOf<Any?>(decodeState, decodeState)
                    var method = methodCache[-764595836]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            46 - ExpandableListView.getPackedPositionChild(0L),
                            KeyEvent.getDeadChar(0, 0).toChar(),
                            View.MeasureSpec.getMode(0) + 756
                        ) as Class<*>
                        val b1: Byte = 0
                        val b2: Byte = b1
                        val name = arrayOfNulls<Any>(1)
                        getBuildMethodName(b1, b2.toShort(), b2.toInt(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-764595836] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Second pass: each masked value is cut to its low 16 bits as a char, stepping through
            // the positions with the same cached method.
            val chars = CharArray(length)
            decodeState.index = 0
            while (decodeState.index < toCharArray.size) {
                val index = decodeState.index
                chars[index] = longs[index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(decodeState, decodeState)
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[-764595836]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 47,
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                            755 - TextUtils.indexOf("", '0', 0, 0)
                        ) as Class<*>
                        val b1: Byte = 0
                        val b2: Byte = b1
                        val name = arrayOfNulls<Any>(1)
                        getBuildMethodName(b1, b2.toShort(), b2.toInt(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-764595836] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars)
        }

        /** Builds a reflected method name from the key byte table. */
        private fun getBuildMethodName(count: Byte, offset: Short, base: Int, result: Array<Any?>) {
            // The start byte is 115 minus three times base, and size is count times three plus
            // one.
            var index = 4 - offset * 4
            val start = 115 - base * 3
            val source = keyBytes
            val size = count * 3 + 1
            val bArr = ByteArray(size)
            var i = 0
            // When source is null, the first byte is size plus index, and index then steps once.
            var b = if (source == null) size + index++ else start

            while (true) {
                val next = i + 1
                bArr[i] = b.toByte()
                // With count 0, size is 1, so the first iteration writes the start byte, finds
                // next equal to size and returns without reading source. Larger counts add each
                // source byte as a running delta.
                if (next == size) {
                    // The java.lang.String constructor that takes a hibyte, given 0, turns each
                    // byte into one char holding that byte's unsigned value.
                    result[0] = java.lang.String(bArr, 0).toString()
                    return
                }
                b += source!![index]
                index++
                i = next
            }
        }
    }
}
