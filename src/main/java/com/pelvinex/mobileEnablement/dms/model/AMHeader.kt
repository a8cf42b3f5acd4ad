/*
 * Builds a header from kid, alg and typ strings and serializes it through JsonUtil. Callers fill
 * an AMHeader.Builder with setters, then build() checks that kid is non-empty and fills a null alg
 * or typ from defaults held in AMHeader's companion. build() then passes the builder to the
 * AMHeader constructor, which copies the three values through the builder's getters. Each
 * companion keeps rotIndex/rotSeed counters that every accessor advances modulo 128, so they are
 * process-wide state shared by all instances and depend on the order of every earlier call. Each
 * companion also decodes strings at run time through static methods found by reflection and cached
 * in ReflectionCache.methods.
 */
package com.pelvinex.mobileEnablement.dms.model

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState3
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.service.JsonUtil
import java.lang.reflect.Method

/**
 * The constructor copies the values without checking them. A header built directly from a fresh
 * Builder, without build(), carries an empty kid and null alg and typ, so only build() enforces
 * the kid rule and applies defaults.
 */
class AMHeader(builder: Builder) {

    /**
     * The values are read through the builder's getters, so constructing a header also advances
     * the Builder companion's counters, in the order kid, alg, typ.
     */
    private val kid: String = builder.getKid()
    private val alg: String? = builder.getAlg()
    private val typ: String? = builder.getTyp()

    override fun toString(): String {
        // Inside AMHeader these names resolve to AMHeader's companion counters, not the Builder's.
        // The modulo keeps the stored value in 0..127.
        val step = rotIndex + 3
        rotSeed = step % 128
        if (step % 2 == 0) {
            JsonUtil.convertObjectToJson(this)
            throw NullPointerException()
        }
        // The string returned is whatever JsonUtil.convertObjectToJson produces for this
        // instance's kid, alg and typ.
        return JsonUtil.convertObjectToJson(this)
    }

    /**
     * Nested, not inner, so unqualified rotIndex and rotSeed in its methods resolve to the Builder
     * companion. It can still call AMHeader's private companion functions such as
     * defaultAlgorithm().
     */
    class Builder {
        private var alg: String? = null
        private var typ: String? = null
        /**
         * Starts empty, which build() rejects, so setKid or setKeyIdentifier must run before
         * build(). A null alg or typ means the default is used.
         */
        private var kid: String = ""

        fun getKid(): String {
            // Worked example: from the companion's initial rotSeed of 1, step is 42 and rotIndex
            // becomes 42.
            val step = rotSeed + 41
            rotIndex = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return kid
        }

        /**
         * Writes the same field as setKeyIdentifier but returns Unit, so it cannot be chained.
         */
        fun setKid(kid: String) {
            // rotIndex is assigned twice from rotSeed. The value from this step is overwritten by
            // the one computed from rotSeed + 3 below.
            val step = rotSeed + 89
            rotIndex = step % 128
            this.kid = kid
            val after = rotSeed + 3
            rotIndex = after % 128
            if (after % 2 != 0) {
                throw NullPointerException()
            }
        }

        fun getAlg(): String? {
            val step = rotIndex + 119
            rotSeed = step % 128
            val alg: String?
            if (step % 2 == 0) {
                alg = this.alg
                val trap = 1 / 0
            } else {
                alg = this.alg
            }
            return alg
        }

        fun setAlg(alg: String?) {
            // rotSeed is read once into seed, so both step and after derive from the same value,
            // and the second rotIndex write replaces the first.
            val seed = rotSeed
            val step = seed + 125
            rotIndex = step % 128
            this.alg = alg
            val after = seed + 77
            rotIndex = after % 128
            if (after % 2 != 0) {
                val trap = 64 / 0
            }
        }

        fun getTyp(): String? {
            // Worked example: from rotIndex 0, seed is 73 and is stored in rotSeed. after is then
            // 94, which becomes the new rotIndex.
            val step = rotIndex + 73
            val seed = step % 128
            rotSeed = seed
            val typ = this.typ
            val after = seed + 21
            rotIndex = after % 128
            if (after % 2 != 0) {
                throw NullPointerException()
            }
            return typ
        }

        fun setTyp(typ: String?) {
            val step = rotIndex + 5
            rotSeed = step % 128
            val parity = step % 2
            this.typ = typ
            if (parity == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Chainable counterpart of setKid. It returns this so calls can be joined before build().
         */
        fun setKeyIdentifier(kid: String): Builder {
            val step = rotIndex + 117
            rotSeed = step % 128
            if (step % 2 == 0) {
                this.kid = kid
                throw NullPointerException()
            }
            this.kid = kid
            val after = rotSeed + 33
            rotIndex = after % 128
            if (after % 2 != 0) {
                throw NullPointerException()
            }
            return this
        }

        /**
         * Worked example: from rotIndex 0, rotSeed becomes 45, and after = 45 + 45 = 90 becomes
         * rotIndex.
         */
        fun setAlgorithm(alg: String): Builder {
            val step = rotIndex + 45
            rotSeed = step % 128
            this.alg = alg
            val after = rotSeed + 45
            rotIndex = after % 128
            return this
        }

        /**
         * Chainable setter for typ. The type given here overrides the default that build() would
         * otherwise supply.
         */
        fun setType(type: String): Builder {
            val step = rotSeed + 7
            rotIndex = step % 128
            if (step % 2 != 0) {
                typ = type
                val trap = 2 / 0
            } else {
                typ = type
            }
            val after = rotSeed + 11
            rotIndex = after % 128
            return this
        }

        /**
         * build() is the only path that enforces a non-empty kid and applies defaults. It mutates
         * this builder's alg and typ, so a later build() on the same builder sees the filled
         * values.
         */
        fun build(): AMHeader {
            val step = rotIndex + 125
            rotSeed = step % 128
            // Only the length is tested, so a kid made of spaces passes.
            if (kid.length != 0) {
                // Defaults are filled only when the value is still null. A value set explicitly,
                // even an empty string, is kept.
                if (alg == null) {
                    val algStep = rotIndex + 1
                    rotSeed = algStep % 128
                    if (algStep % 2 == 0) {
                        alg = defaultAlgorithm()
                        throw NullPointerException()
                    }
                    alg = defaultAlgorithm()
                }
                if (typ == null) {
                    typ = defaultMediaType()
                }
                // Passing the builder itself lets the constructor read the values just filled in.
                return AMHeader(this)
            }
            // Reached only when kid is empty. The message text is produced at run time by
            // decodeString from arguments computed through platform calls, then thrown as a plain
            // Exception.
            val errorStep = rotSeed + 81
            rotIndex = errorStep % 128
            val length = TextUtils.getCapsMode("", 0, 0) + 35
            val offset = 167 - View.resolveSize(0, 0)
            val rotation = View.MeasureSpec.getMode(0) + 14
            val result = arrayOfNulls<Any>(1)
            decodeString("", length, offset, true, rotation, result)
            val message = (result[0] as String).intern()
            throw Exception(message)
        }

        /**
         * Shared by every Builder instance. Its init block runs on first access, so the counters
         * and cipherKey are set before any Builder method uses them.
         */
        companion object {
            @JvmField
            var nameTable: ByteArray? = null
            @JvmField
            var nameSeed: Int = 0
            /**
             * cipherIndex and cipherSeed are advanced only inside decodeString. rotIndex and
             * rotSeed are advanced by the Builder's accessors.
             */
            private var cipherIndex = 0
            private var cipherSeed = 0
            private var rotIndex = 0
            private var rotSeed = 0
            private var cipherKey = 0

            init {
                initNameTable()
                cipherIndex = 0
                cipherSeed = 1
                rotIndex = 0
                rotSeed = 1
                cipherKey = -377411406
            }

            // Decodes an obfuscated string literal into result[0].
            private fun decodeString(
                encoded: String?,
                length: Int,
                offset: Int,
                reverse: Boolean,
                rotation: Int,
                result: Array<Any?>
            ) {
                // Produces length chars in three stages. Each char is shifted by offset and passed
                // through a reflective static method together with cipherKey. The whole array is
                // then rotated left by rotation when that is positive, and finally reversed when
                // reverse is true. The string is stored in result[0].
                val step = cipherSeed + 25
                cipherIndex = step % 128
                // encoded must be non-null and hold at least length chars. A null fails the cast
                // to CharArray, and a shorter string makes chars[position] go out of bounds.
                val chars = (if (encoded != null) encoded.toCharArray() else encoded) as CharArray
                val cursor = CharCursor()
                var output = CharArray(length)
                cursor.index = 0
                // Nothing in this loop body changes cursor.index directly. The loop ends only
                // because the second reflective call, which receives the cursor, moves it forward.
                while (cursor.index < length) {
                    val position = cursor.index
                    val loopStep = cipherIndex + 31
                    cipherSeed = loopStep % 128
                    cursor.current = chars[position]
                    // Worked example: offset 3 and input char code 97 give char code 100, which is
                    // stored before the reflective step replaces it.
                    val shifted = (offset + cursor.current.code).toChar()
                    output[position] = shifted
                    val key = cipherKey
                    val cache = ReflectionCache.methods
                    // The first reflective method takes two ints, the shifted char code and
                    // cipherKey, and returns the char kept in output[position].
                    val decodedChar = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = key
                        args[0] = shifted.code
                        // Each method is resolved once per process and stored under its int key,
                        // so later chars and later calls skip loadClass and decodeName.
                        var method = cache[-2080689191]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val target = ReflectionCache.loadClass(
                                48 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 51596).toChar(),
                                (ViewConfiguration.getTapTimeout() shr 16) + 2131
                            ) as Class<*>
                            val nameBase: Byte = 0
                            val nameLength: Byte = nameBase
                            val name = arrayOfNulls<Any>(1)
                            // With a length of 0, decodeName writes a single byte, so the method
                            // name looked up here is one character long.
                            decodeName(nameBase.toShort(), nameLength, nameLength.toShort(), name)
                            method = target.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-2080689191] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException. Rethrowing the cause lets callers see the
                        // target's own exception rather than the wrapper.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    output[position] = decodedChar
                    try {
                        // The cursor is passed as both arguments. This is the call the loop
                        // depends on to advance cursor.index.
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = cache[1654512762]
                        if (method == null) {
                            val target = ReflectionCache.loadClass(
                                46 - View.resolveSizeAndState(0, 0, 0),
                                (13273 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 710
                            ) as Class<*>
                            val nameBase: Byte = 1
                            val nameLength = (nameBase - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameBase.toShort(), nameLength, nameLength.toShort(), name)
                            method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1654512762] = method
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

                // Rotates left by rotation. For example, "abcde" with rotation 2 copies "ab" to
                // the end and "cde" to the front, giving "cdeab".
                if (rotation > 0) {
                    cursor.shift = rotation
                    val copy = CharArray(length)
                    System.arraycopy(output, 0, copy, 0, length)
                    val shift = cursor.shift
                    // rotation must not exceed length, or System.arraycopy throws
                    // IndexOutOfBoundsException.
                    System.arraycopy(copy, 0, output, length - shift, shift)
                    val rest = cursor.shift
                    System.arraycopy(copy, rest, output, 0, length - rest)
                }

                // Builds a mirrored copy. Each step again relies on the reflective call to move
                // cursor.index.
                if (reverse) {
                    val reversed = CharArray(length)
                    cursor.index = 0
                    while (cursor.index < length) {
                        val position = cursor.index
                        val loopStep = cipherIndex + 111
                        cipherSeed = loopStep % 128
                        if (loopStep % 2 == 0) {
                            reversed[position] = output[length + position + 1]
                            try {
                                val args = arrayOf<Any?>(cursor, cursor)
                                val cache = ReflectionCache.methods
                                var method = cache[1654512762]
                                if (method == null) {
                                    val target = ReflectionCache.loadClass(
                                        Color.rgb(0, 0, 0) + 16777262,
                                        (TextUtils.getCapsMode("", 0, 0) + 13274).toChar(),
                                        710 - TextUtils.getCapsMode("", 0, 0)
                                    ) as Class<*>
                                    val nameBase: Byte = 1
                                    val nameLength = (nameBase - 1).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(nameBase.toShort(), nameLength, nameLength.toShort(), name)
                                    method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    cache[1654512762] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                val cause = e.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw e
                            }
                            continue
                        }
                        // Worked example: "cdeab" of length 5 fills position 0 from index 4,
                        // position 1 from index 3 and so on, giving "baedc".
                        reversed[position] = output[length - position - 1]
                        try {
                            val args = arrayOf<Any?>(cursor, cursor)
                            val cache = ReflectionCache.methods
                            var method = cache[1654512762]
                            if (method == null) {
                                val classKey = 46 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val target = ReflectionCache.loadClass(
                                    classKey,
                                    ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                                            + 13273).toChar(),
                                    710 - (android.os.Process.myTid() shr 22)
                                ) as Class<*>
                                val nameBase: Byte = 1
                                val nameLength = (nameBase - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameBase.toShort(), nameLength, nameLength.toShort(), name)
                                method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[1654512762] = method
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
                    // The reversed copy replaces output, so result[0] holds the reversed text.
                    output = reversed
                }
                result[0] = String(output)
            }

            // Builds a reflective method name from the name table into result[0].
            private fun decodeName(base: Short, offset: Byte, length: Short, result: Array<Any?>) {
                // Writes length * 4 + 1 bytes. Each byte after the first is the previous value
                // minus the next table entry, starting at index offset * 2 + 4. With length 0 only
                // the first byte is written and the table is never read.
                val table = nameTable
                var tableIndex = offset * 2 + 4
                var value = 105 - base * 3
                val last = length * 4
                val out = ByteArray(last + 1)
                var position = -1
                if (table == null) {
                    value = -value + tableIndex++
                    position = -1
                }
                while (true) {
                    position++
                    out[position] = value.toByte()
                    if (position == last) {
                        // The String(byte[], hibyte) constructor makes each char (hibyte << 8) |
                        // (b & 0xff). With hibyte 0, each byte becomes a char in 0..255.
                        result[0] = java.lang.String(out, 0).toString()
                        return
                    }
                    val delta = table!![tableIndex]
                    tableIndex++
                    value = -delta + value
                }
            }

            private fun initNameTable() {
                // With this empty table, decodeName can only be used with a length of 0, since any
                // table read would be out of bounds.
                nameTable = byteArrayOf()
                nameSeed = 40
            }
        }
    }

    /**
     * AMHeader's own companion. It holds separate counters from the Builder's, plus the XOR key
     * and the two defaults computed once at class initialization.
     */
    companion object {
        @JvmField
        var nameTable: ByteArray? = null
        @JvmField
        var nameSeed: Int = 0
        private var xorKey: Long = 0L
        private var cipherIndex = 0
        private var cipherSeed = 0
        private var rotIndex = 0
        private var rotSeed = 0
        /**
         * Assigned only in the init block below and interned there. Every header built without an
         * explicit alg or typ shares the same String instances.
         */
        private val DEFAULT_MEDIA_TYPE: String
        private val DEFAULT_ALGORITHM: String

        /**
         * The order matters. nameTable and nameSeed must be set before decodeString, which calls
         * decodeName and reads nameSeed. initXorKey must also run first, or each decoded value
         * would be XORed with a key of 0.
         */
        init {
            nameSeed = 0
            initNameTable()
            cipherIndex = 0
            cipherSeed = 1
            rotIndex = 0
            rotSeed = 1
            initXorKey()
            val mediaTypeKey = 17482 - TextUtils.lastIndexOf("", '0')
            val mediaType = arrayOfNulls<Any>(1)
            decodeString("", mediaTypeKey, mediaType)
            DEFAULT_MEDIA_TYPE = (mediaType[0] as String).intern()
            val algorithmKey = KeyEvent.getDeadChar(0, 0) + 7151
            val algorithm = arrayOfNulls<Any>(1)
            decodeString("", algorithmKey, algorithm)
            DEFAULT_ALGORITHM = (algorithm[0] as String).intern()
            val step = rotSeed + 43
            rotIndex = step % 128
            if (step % 2 != 0) {
                val trap = 88 / 0
            }
        }

        /**
         * Returns the cached default and advances rotIndex and rotSeed on the way. Builder.build()
         * calls it only when alg is still null.
         */
        private fun defaultAlgorithm(): String {
            val step = rotSeed + 11
            val index = step % 128
            rotIndex = index
            val value = DEFAULT_ALGORITHM
            val after = index + 97
            rotSeed = after % 128
            return value
        }

        /**
         * Same pattern as defaultAlgorithm, with different step constants, returning the default
         * typ.
         */
        private fun defaultMediaType(): String {
            val step = rotSeed + 5
            val index = step % 128
            rotIndex = index
            val value = DEFAULT_MEDIA_TYPE
            val after = index + 99
            rotSeed = after % 128
            return value
        }

        // Decodes an obfuscated string literal into result[0].
        private fun decodeString(encoded: String?, key: Int, result: Array<Any?>) {
            // cipherSeed is advanced only when encoded is non-null. A null falls through to the
            // cast to CharArray and throws.
            val source: Any? = if (encoded != null) {
                val step = cipherIndex + 65
                cipherSeed = step % 128
                encoded.toCharArray()
            } else {
                encoded
            }
            val chars = source as CharArray
            val state = DecodeState3()
            // The key is stored in the state object so the reflective method, which receives
            // state, can read it.
            state.key = key
            val length = chars.size
            val decoded = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val position = state.index
                val ch = chars[position]
                val cache = ReflectionCache.methods
                val value = try {
                    // The arguments are ordered as the char code followed by the same state object
                    // twice, matching the method signature (int, Object, Object) looked up below.
                    val args = arrayOfNulls<Any>(3)
                    args[2] = state
                    args[1] = state
                    args[0] = ch.code
                    var method = cache[1447744431]
                    if (method == null) {
                        val classKey = (android.os.Process.myTid() shr 22) + 47
                        val classSeed = (KeyEvent.getMaxKeyCode() shr 16).toChar()
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val target = ReflectionCache.loadClass(
                            classKey,
                            classSeed,
                            1428 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                        ) as Class<*>
                        val nameBase: Byte = 0
                        val nameLength: Byte = nameBase
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameBase.toShort(), nameLength.toInt(), nameLength.toShort(), name)
                        method = target.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[1447744431] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // Each returned Long is XORed with the combination of xorKey and a fixed constant.
                // That combination is recomputed per char but is the same for every char.
                decoded[position] = value xor (xorKey xor -0x4fff415f1317bb1aL)
                try {
                    // As in the first loop, this call is the only step that can advance
                    // state.index, which ends the loop.
                    val args = arrayOf<Any?>(state, state)
                    var method = cache[-764595836]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val target = ReflectionCache.loadClass(
                            48 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            (android.os.Process.myPid() shr 22).toChar(),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 756
                        ) as Class<*>
                        // nameSeed is 45 after initNameTable, so 45 and 3 gives nameBase 1 and
                        // nameLength 0, which yields a one-character method name.
                        val nameBase = (nameSeed and 3).toByte()
                        val nameLength = (nameBase - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameBase.toShort(), nameLength.toInt(), nameLength.toShort(), name)
                        method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-764595836] = method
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

            // The second pass narrows each decoded Long to a char. It reuses state.index and again
            // relies on the reflective call to advance it.
            val output = CharArray(length)
            state.index = 0
            val step = cipherSeed + 105
            cipherIndex = step % 128
            while (state.index < chars.size) {
                val position = state.index
                val loopStep = cipherSeed + 91
                cipherIndex = loopStep % 128
                // toInt().toChar() keeps only the low 16 bits. For example, 0x10041 becomes char
                // code 0x0041.
                output[position] = decoded[position].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = ReflectionCache.methods
                    var method = cache[-764595836]
                    if (method == null) {
                        val classKey = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 47
                        val classSeed = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val target = ReflectionCache.loadClass(
                            classKey,
                            classSeed,
                            (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 755
                        ) as Class<*>
                        val nameBase = (nameSeed and 3).toByte()
                        val nameLength = (nameBase - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameBase.toShort(), nameLength.toInt(), nameLength.toShort(), name)
                        method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-764595836] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                val tail = cipherIndex + 39
                cipherSeed = tail % 128
            }
            result[0] = String(output)
        }

        // Builds a reflective method name from the name table into result[0].
        private fun decodeName(base: Short, offset: Int, length: Short, result: Array<Any?>) {
            // Mirrors the Builder version but adds table entries instead of subtracting them,
            // starting from base * 3 + 112. tableIndex is incremented before each read, so the
            // first read is at 4 - offset * 3. With length 0 only one byte is written.
            var tableIndex = 3 - offset * 3
            val last = length * 2
            val table = nameTable
            var value = base * 3 + 112
            val out = ByteArray(last + 1)
            var position: Int
            if (table == null) {
                value += tableIndex
                position = 0
            } else {
                position = 0
            }
            while (true) {
                out[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    result[0] = java.lang.String(out, 0).toString()
                    return
                }
                tableIndex++
                value += table!![tableIndex]
                position = next
            }
        }

        /**
         * Must run before the default strings are decoded, because decodeString XORs every value
         * with this key.
         */
        private fun initXorKey() {
            xorKey = -5225022762866448430L
        }

        /**
         * The empty table limits decodeName to length 0, and nameSeed 45 is what decodeString
         * masks with 3 to choose nameBase.
         */
        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 45
        }
    }
}
