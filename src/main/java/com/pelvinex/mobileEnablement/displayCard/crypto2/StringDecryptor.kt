/*
 * Keeps a map from string keys to CardDataStore objects and produces text for its default key and
 * error message through a char-table decoder. register puts a store in the map, and find reads it
 * back; on a miss, find builds the exception message from decode's output followed by the key.
 * decode copies a slice of charTable and maps chars through methods looked up by reflection and
 * cached in ReflectionCache.cache. It then rotates, reverses and shifts the result. decodeName
 * builds those methods' names from cipherKeys, and the four state counters, updated mod 128, are
 * shared by every method.
 */
package com.pelvinex.mobileEnablement.displayCard.crypto2

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.cipher.IndexHolder
import java.lang.reflect.Method

/**
 * Registry of CardDataStore instances by key, with the string decoding used for
 * its default key and lookup error message.
 */
object StringDecryptor {

    /**
     * Key-to-store map; a second register call with the same key replaces the earlier store,
     * because HashMap put overwrites the entry.
     */
    private val methodCache = HashMap<String, CardDataStore>()
    /**
     * Source chars for decode; when non-null, decode maps every char of it into a local copy
     * before slicing, so this field itself is never rewritten by decode.
     */
    private var charTable: CharArray? = null
    /**
     * Key bytes read by decodeName only when the name it builds is longer than one byte.
     */
    private var cipherKeys: ByteArray? = null
    private var cipherOffset = 0
    /**
     * Shared counters; each assignment takes a non-negative sum mod 128, so they stay in 0..127,
     * and the parity of the sum picks the branch that follows.
     */
    private var stateA = 0
    private var stateB = 1
    private var stateC = 0
    private var stateD = 1

    /** Stores [store] under [key]. */
    fun register(store: CardDataStore, key: String) {
        // The entry is stored before the parity check, so it stays in the map whichever way the
        // check goes; with stateD 1, step is 4 and stateC becomes 4.
        val step = stateD + 3
        stateC = step % 128
        methodCache[key] = store
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /** Returns the store registered under [key]; throws if none is registered. */
    fun find(key: String = run {
        // Runs only when find is called without an argument; the decoded text is interned before
        // use as the key.
        stateD = (stateC + 43) % 128
        val out = arrayOfNulls<Any>(1)
        decode(intArrayOf(), "", false, out)
        (out[0] as String).intern()
    }): CardDataStore {
        // With stateC 4, step is 73 and stateD becomes 73; the odd value lets the lookup result
        // through.
        val step = stateC + 69
        stateD = step % 128
        val store = methodCache[key]
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        if (store != null) {
            val next = stateC + 89
            stateD = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return store
        }
        // Miss path: the message is the decoded text with the requested key appended.
        val out = arrayOfNulls<Any>(1)
        decode(intArrayOf(), "", false, out)
        throw Exception((out[0] as String).intern() + key)
    }

    /**
     * Decodes a string from the char table into out[0]. params holds the start index,
     * the length, a value subtracted from each char and a rotation amount; [text]
     * supplies per-char flags choosing the transform, [reverse] reverses the result.
     */
    private fun decode(params: IntArray, text: String?, reverse: Boolean, out: Array<Any?>) {
        // With stateA 0, entry is 105, so stateB becomes 105 and the odd value lets decoding
        // continue.
        val entry = stateA + 105
        var counter = entry % 128
        stateB = counter
        if (entry % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        // ISO-8859-1 gives one byte per char, so flags[pos] lines up with char pos; text must be
        // at least textLen chars long.
        val flags: ByteArray? = if (text != null) {
            counter += 39
            stateA = counter % 128
            val bytes = text.toByteArray(Charsets.ISO_8859_1)
            if (counter % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            bytes
        } else {
            null
        }
        val txt = IndexHolder()
        // params must hold at least four entries: start index, length, per-char subtrahend and
        // rotation amount.
        val startIdx = params[0]; val textLen = params[1]
        val spread = params[2]; val rotAmt = params[3]
        var table = charTable
        // Each table char goes through a one-int method; the mapped copy replaces only the local
        // table.
        if (table != null) {
            stateA = (stateB + 111) % 128
            val mapped = CharArray(table.size)
            for (i in table.indices) {
                val ch = table[i]
                mapped[i] = try {
                    val cache = ReflectionCache.cache
                    // The Method is resolved once per cache key and reused, so later calls skip
                    // resolveClass and decodeName.
                    var method = cache[1532108935]
                    if (method == null) {
                        val owner = ReflectionCache.resolveClass(
                            47 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            Color.green(0).toChar(),
                            662 - KeyEvent.getModifierMetaStateMask().toByte()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 6, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[1532108935] = method
                    }
                    (method as Method).invoke(null, ch.code) as Char
                } catch (t: Throwable) {
                    // Unwraps the cause, so callers see the invoked method's own exception instead
                    // of the reflection wrapper.
                    throw t.cause ?: t
                }
            }
            table = mapped
        }
        var chars = CharArray(textLen)
        // Requires startIdx + textLen to be within the table's size; otherwise arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(table, startIdx, chars, 0, textLen)
        if (flags != null) {
            val decoded = CharArray(textLen)
            txt.index = 0
            // prev carries the previously decoded char, starting at code zero, so every output
            // char also depends on the one decoded before it.
            var prev = '\u0000'
            while (txt.index < textLen) {
                val pos = txt.index
                // A flag byte of 1 selects the two-int method cached under -681658814; any other
                // value selects the one under -650686652.
                if (flags[pos] == 1.toByte()) {
                    val step = stateB + 23
                    stateA = step % 128
                    if (step % 2 != 0) {
                        val current = chars[pos]
                        decoded[pos] = try {
                            val cache = ReflectionCache.cache
                            var method = cache[-681658814]
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val owner = ReflectionCache.resolveClass(
                                    (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 45,
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                    TextUtils.indexOf("", "") + 187
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 2, nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-681658814] = method
                            }
                            (method as Method).invoke(null, current.code, prev.code) as Char
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        throw NullPointerException()
                    }
                    // This branch and the odd-step branch above fill the same cache key, so
                    // whichever runs first resolves it for both.
                    val current = chars[pos]
                    decoded[pos] = try {
                        val cache = ReflectionCache.cache
                        var method = cache[-681658814]
                        if (method == null) {
                            val first = TextUtils.getOffsetAfter("", 0) + 46
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = ReflectionCache.resolveClass(
                                first,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                187 - TextUtils.indexOf("", "", 0)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 2, nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-681658814] = method
                        }
                        (method as Method).invoke(null, current.code, prev.code) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                } else {
                    val current = chars[pos]
                    decoded[pos] = try {
                        val cache = ReflectionCache.cache
                        var method = cache[-650686652]
                        if (method == null) {
                            val first = TextUtils.getOffsetBefore("", 0) + 47
                            val second = (Color.argb(0, 0, 0, 0) + 30898).toChar()
                            val length = PointF.length(0.0f, 0.0f)
                            val owner = ReflectionCache.resolveClass(
                                first,
                                second,
                                1044 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 3, nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-650686652] = method
                        }
                        (method as Method).invoke(null, current.code, prev.code) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                // prev is read before txt.index moves, so it holds the char just written.
                prev = decoded[txt.index]
                // Advances txt.index through a reflectively resolved method
                try {
                    // Nothing else in this loop body writes txt.index, so the loop ends only
                    // through this call moving it forward; txt is passed as both arguments.
                    val cache = ReflectionCache.cache
                    var method = cache[992580464]
                    if (method == null) {
                        val owner = ReflectionCache.resolveClass(
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 47,
                            ((android.os.Process.myPid() shr 22) + 47809).toChar(),
                            KeyEvent.getModifierMetaStateMask().toByte() + 1614
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[992580464] = method
                    }
                    (method as Method).invoke(null, txt, txt)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            chars = decoded
        }
        // Rotates left by rotAmt, which must not exceed textLen: for "abcde" and rotAmt 2, split
        // is 3, "ab" moves to positions 3..4 and "cde" to 0..2, giving "cdeab".
        if (rotAmt > 0) {
            stateA = (stateB + 65) % 128
            val buffer = CharArray(textLen)
            System.arraycopy(chars, 0, buffer, 0, textLen)
            val split = textLen - rotAmt
            System.arraycopy(buffer, 0, chars, split, rotAmt)
            System.arraycopy(buffer, rotAmt, chars, 0, split)
        }
        // Mirrors the chars into a fresh buffer; "cdeab" becomes "baedc". It runs after rotation,
        // so the two steps do not commute.
        if (reverse) {
            val buffer = CharArray(textLen)
            txt.index = 0
            stateB = (stateA + 21) % 128
            while (txt.index < textLen) {
                val pos = txt.index
                buffer[pos] = chars[textLen - pos - 1]
                txt.index = pos + 1
            }
            chars = buffer
        }
        // Subtracts params[2] from each char code, so 'd' with spread 3 becomes 'a'; Kotlin's Char
        // minus Int keeps only 16 bits, so results below zero wrap.
        if (spread > 0) {
            var pos = 0
            while (true) {
                // txt.index follows pos, so after the loop it equals textLen.
                txt.index = pos
                if (pos >= textLen) {
                    break
                }
                stateA = (stateB + 49) % 128
                chars[pos] = chars[pos] - params[2]
                pos++
            }
        }
        // The result goes back through out[0] instead of a return value, and every caller casts it
        // to String.
        out[0] = String(chars)
    }

    /** Builds a short method name from the cipher keys into out[0]. */
    private fun decodeName(first: Byte, second: Short, third: Byte, out: Array<Any?>) {
        val keys = cipherKeys
        // With first and second 0, as every call here passes, length is 1 and keyIndex 3, so the
        // loop writes one byte, 106 minus third, and returns before reading keys.
        var value = 106 - third
        val length = 1 - first * 2
        var keyIndex = 3 - second * 2
        val bytes = ByteArray(length)
        // Without keys, the start value becomes keyIndex + length instead of coming from third.
        if (keys == null) {
            value = keyIndex + length
        }
        var pos = 0
        while (true) {
            bytes[pos] = value.toByte()
            pos++
            keyIndex++
            if (pos == length) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            // Each later byte adds the next key byte to the running value, and toByte keeps only
            // the low 8 bits.
            value += keys!![keyIndex]
        }
    }

    /**
     * Leaves decode with a non-null but empty table, so its mapping loop runs zero times.
     */
    private fun initCharTable() {
        charTable = CharArray(0)
    }

    private fun initCipher() {
        cipherKeys = ByteArray(0)
        // Sets cipherOffset alongside the keys; no shown code reads it.
        cipherOffset = 175
    }

    /**
     * Fills cipherKeys and charTable before any method of the object runs, then seeds stateC from
     * stateD: with stateD 1, stateC becomes 42.
     */
    init {
        initCipher()
        initCharTable()
        stateC = (stateD + 41) % 128
    }
}
