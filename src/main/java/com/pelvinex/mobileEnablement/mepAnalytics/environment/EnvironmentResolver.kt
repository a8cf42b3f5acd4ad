/*
 * Resolves an Environment into an EnvironmentConfiguration produced by ConfigurationFactory. When
 * the companion object loads, it fills a fixed-size character table and a long key.
 * resolveEnvironment then matches the environment and decodes a configuration name from a slice of
 * that table. buildConfiguration turns the name into a host pair (through parseHostPair) and a
 * decoded source id, and packs them into an EnvironmentConfiguration. decodeString runs each
 * character through methods found by reflection, cached in ReflectionCache.methodCache and named
 * by memberName from keyBytes, so initKeys must run before any decode. The private counters are
 * shared, mutable companion state that almost every method rewrites.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.environment

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration

import java.lang.reflect.Method
import java.nio.ByteBuffer

/**
 * Resolves the [EnvironmentConfiguration] for an [Environment].
 *
 * Host names and credentials are kept in an encoded character table and
 * decoded at runtime.
 */
class EnvironmentResolver {
    companion object {
        /**
         * Only the companion init touches these two; initCounter receives (initSeed + 63) % 128.
         */
        private var initSeed = 0
        private var initCounter = 1

        /**
         * memberName reads this as a table of byte deltas; initKeys assigns it during companion
         * init, before any decode can ask for a reflective name.
         */
        @JvmField
        var keyBytes: ByteArray? = null

        /**
         * Assigned 86 by initKeys during companion init.
         */
        @JvmField
        var keyOffset = 0

        /**
         * Each method rewrites these counters as another counter plus a constant, reduced mod 128,
         * so every value stays within 0..127.
         */
        private var decodeCounter = 0
        private var copyCounter = 0
        private var evenCounter = 0
        private var oddCounter = 0
        /**
         * Every decodeString call reads the slice from offset to offset + length - 1, so that
         * range must stay inside the 1135 chars filled in init.
         */
        private val encodedChars: CharArray
        /**
         * Passed unchanged as the third long argument of the per-character transform in
         * decodeString.
         */
        private val cipherKey: Long

        /**
         * Order matters here: setUp runs first, then a series of platform queries whose results
         * are dropped, then initKeys, and only then are the table and key assigned.
         */
        init {
            setUp()
            ViewConfiguration.getLongPressTimeout()
            ViewConfiguration.getEdgeSlop()
            Color.argb(0, 0, 0, 0)
            View.resolveSize(0, 0)
            ViewConfiguration.getTapTimeout()
            CdmaCellLocation.convertQuartSecToDecDegrees(0)
            View.combineMeasuredStates(0, 0)
            ViewConfiguration.getMaximumDrawingCacheSize()
            Process.getThreadPriority(0)
            ViewConfiguration.getFadingEdgeLength()
            KeyEvent.normalizeMetaState(0)
            ViewConfiguration.getLongPressTimeout()
            KeyEvent.getModifierMetaStateMask()
            KeyEvent.getDeadChar(0, 0)
            TypedValue.complexToFraction(0, 0f, 0f)
            MotionEvent.axisFromString("")
            AndroidCharacter.getMirror('0')
            Process.myPid()
            Drawable.resolveOpacity(0, 0)
            ViewConfiguration.getDoubleTapTimeout()
            View.combineMeasuredStates(0, 0)
            SystemClock.elapsedRealtimeNanos()
            ViewConfiguration.getKeyRepeatTimeout()
            KeyEvent.normalizeMetaState(0)
            View.MeasureSpec.makeMeasureSpec(0, 0)
            SystemClock.uptimeMillis()
            ViewConfiguration.getScrollFriction()

            // Must precede any call that reaches memberName, because memberName starts from
            // keyBytes.
            initKeys()
            decodeCounter = 0
            copyCounter = 1
            evenCounter = 0
            oddCounter = 1
            // The ISO-8859-1 bytes are viewed as a big-endian char buffer, two bytes per char, so
            // at least 2270 bytes are needed; CharBuffer.get throws BufferUnderflowException if
            // fewer remain.
            val chars = CharArray(1135)
            ByteBuffer.wrap(""
                    .toByteArray(charset("ISO-8859-1"))).asCharBuffer().get(chars, 0, 1135)
            encodedChars = chars
            cipherKey = -3287546929037853349L

            // parity is computed but not read.
            val step = initSeed + 63
            initCounter = step % 128
            val parity = step % 2
        }

        /**
         * Empty body, so calling it first in init has no effect.
         */
        private fun setUp() {}

        /**
         * Resolves the environment configuration for MEP services.
         *
         * @param environment The environment specified in the MEPIdentity
         * @return EnvironmentConfiguration for the given environment
         */
        fun resolveEnvironment(environment: Environment): EnvironmentConfiguration {
            // Adds 23 to oddCounter and stores the result mod 128 in evenCounter; its parity picks
            // which branch computes the QA test.
            val guard = oddCounter + 23
            evenCounter = guard % 128
            val isQa = if (guard % 2 != 0) {
                val matches = environment == QAEnvironment
                val unused = 67 / 0
                matches
            } else {
                environment == QAEnvironment
            }
            // Known environments are tested by equality in the order QA, AAcert, Sandbox,
            // Production, and each decodes its own table slice as the configuration name. Platform
            // values shifted right by 16 are small, so they reduce to 0; for example,
            // Color.green(0) is 0, which makes the QA slice start at offset 0 with length 27.
            val envConfig = if (isQa) {
                buildConfiguration(
                    decodeString(
                        Color.green(0),
                        (53136 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                        27 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                    ).intern()
                )
            } else if (environment == AAcertEnvironment) {
                // Starts at 27 - 0 = 27, right after the 27-char QA slice.
                val configuration = buildConfiguration(
                    decodeString(
                        27 - Color.green(0),
                        (TextUtils.getTrimmedLength("") + 58009).toChar(),
                        34 - ExpandableListView.getPackedPositionChild(0L)
                    ).intern()
                )
                // The counter update happens after the configuration is built, so it cannot change
                // which environment was matched.
                val step = oddCounter + 15
                evenCounter = step % 128
                val parity = step % 2
                configuration
            } else if (environment == SandboxEnvironment) {
                // Positive elapsed nanos compare to 0L as 1, so this slice starts at 62 and runs
                // for 38 chars, ending at 99.
                buildConfiguration(
                    decodeString(
                        63 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                        (Gravity.getAbsoluteGravity(0, 0) + 56555).toChar(),
                        38 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                    ).intern()
                )
            } else if (environment == ProductionEnvironment) {
                // Starts at 100, right after the Sandbox slice; elapsed realtime compares as 1, so
                // the length is 34, and the key char comes from a value shifted right by 16.
                buildConfiguration(
                    decodeString(
                        100 - (ViewConfiguration.getEdgeSlop() shr 16),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                        SystemClock.elapsedRealtime().compareTo(0L) + 33
                    ).intern()
                )
            } else if (environment is EnvironmentSource) {
                // A custom EnvironmentSource supplies its own name through config() and does not
                // use the table.
                buildConfiguration(environment.config())
            } else {
                // Any other environment ends resolution with NoWhenBranchMatchedException.
                throw NoWhenBranchMatchedException()
            }

            // The built configuration is passed through the factory, and the factory's result is
            // what the caller receives.
            val resolved = ConfigurationFactory.createConfiguration(envConfig)
            // Runs after the factory call; its update to oddCounter feeds the guards of the next
            // call.
            val step = evenCounter + 123
            oddCounter = step % 128
            if (step % 2 == 0) {
                val unused = 56 / 0
            }
            return resolved
        }

        /**
         * The same name serves as the configuration's name and as the text that parseHostPair
         * searches for an environment marker.
         */
        private fun buildConfiguration(name: String): EnvironmentConfiguration {
            val customURLs = parseHostPair(
                name
            )
            // The source id is decoded once per build; its offset and key combine constants with
            // comparisons of platform values against 0L.
            val sourceId = decodeString(
                Process.getElapsedCpuTime().compareTo(0L) + 133,
                (-1 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)).toChar(),
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 5
            ).intern()
            // Arguments are positional: the name and source id come first, empty strings and a
            // null fill the middle slots, and the host pair fills the last two.
            val config = EnvironmentConfiguration(
                name,
                sourceId,
                "",
                null,
                "",
                "",
                customURLs.first,
                customURLs.second
            )
            // Advances evenCounter from oddCounter after the configuration is built.
            val step = oddCounter + 1
            evenCounter = step % 128
            val parity = step % 2
            return config
        }

        /**
         * Picks one of three decoded host pairs by searching configurationName for decoded
         * markers: the QA marker first, then a second marker, and otherwise the default pair.
         */
        private fun parseHostPair(configurationName: String): Pair<String, String> {
            val guard = oddCounter + 25
            evenCounter = guard % 128
            // The parity of oddCounter + 25 decides between a case-insensitive and a
            // case-sensitive search for the QA marker.
            val isQa = if (guard % 2 != 0) {
                val offset = 54 / TextUtils.lastIndexOf("", 'i', 1, 0)
                val key = (ExpandableListView.getPackedPositionChild(1L) * 56554).toChar()
                val length = ViewConfiguration.getEdgeSlop() * 113 + 75
                configurationName.contains(decodeString(offset, key, length).intern(), ignoreCase = true)
            } else {
                configurationName.contains(
                    decodeString(
                        61 - TextUtils.lastIndexOf("", '0', 0, 0),
                        (56554 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                        38 - (ViewConfiguration.getEdgeSlop() shr 16)
                    ).intern()
                )
            }

            // QA environment
            if (isQa) {
                // Both hosts are decoded from the table; the pair's first element fills the first
                // URL slot of EnvironmentConfiguration.
                val first = decodeString(
                    140 - Process.getElapsedCpuTime().compareTo(0L),
                    (41487 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                    165 - ImageFormat.getBitsPerPixel(0)
                ).intern()
                // The offset starts at 306 and shifts by the sign of a packed-position value
                // compared against 0L.
                val second = decodeString(
                    ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 306,
                    Color.blue(0).toChar(),
                    167 - Process.getElapsedCpuTime().compareTo(0L)
                ).intern()
                // Returning here means the later markers are never checked for a QA name.
                return Pair(first, second)
            }

            // PointF.length(0f, 0f) is 0 for the origin, so checkSign is 0 and this marker is 34
            // chars long.
            val checkLength = PointF.length(0f, 0f)
            val checkSign = if (checkLength > 0f) 1 else if (checkLength == 0f) 0 else -1
            if (configurationName.contains(
                    decodeString(
                        View.getDefaultSize(0, 0) + 100,
                        (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                        checkSign + 34
                    ).intern()
                )
            ) {
                // The same zero-length trick makes firstSign 0, so the first host starts at offset
                // 471.
                val firstLength = PointF.length(0f, 0f)
                val firstSign = if (firstLength > 0f) 1 else if (firstLength == 0f) 0 else -1
                val first = decodeString(
                    firstSign + 471,
                    (59991 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toChar(),
                    166 - View.MeasureSpec.makeMeasureSpec(0, 0)
                ).intern()
                val second = decodeString(
                    TextUtils.lastIndexOf("", '0') + 638,
                    (11498 - View.MeasureSpec.getMode(0)).toChar(),
                    167 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)
                ).intern()
                val pair = Pair(first, second)
                // Updates oddCounter from evenCounter just before this pair is returned.
                val step = evenCounter + 1
                oddCounter = step % 128
                if (step % 2 == 0) {
                    throw NullPointerException()
                }
                return pair
            }

            // Default to production
            val first = decodeString(
                802 - MotionEvent.axisFromString(""),
                (View.combineMeasuredStates(0, 0) + 48539).toChar(),
                TextUtils.lastIndexOf("", '0', 0) + 167
            ).intern()
            // Second element of the fallback pair, used when neither marker is found in the name.
            val second = decodeString(
                (ViewConfiguration.getPressedStateDuration() shr 16) + 969,
                (TextUtils.indexOf("", "", 0) + 28435).toChar(),
                Gravity.getAbsoluteGravity(0, 0) + 166
            ).intern()
            // Reached only when neither the QA marker nor the second marker appears in
            // configurationName.
            return Pair(first, second)
        }

        /**
         * Runs once from companion init; after this, keyBytes is not null, so memberName takes its
         * non-null path.
         */
        private fun initKeys() {
            keyBytes = byteArrayOf()

            keyOffset = 86
        }

        /**
         * Decodes [length] characters of the encoded table starting at [offset],
         * passing each one through transforms looked up by reflection.
         */
        private fun decodeString(offset: Int, key: Char, length: Int): String {
            // The first loop computes one long per character, and the second loop turns those
            // longs into chars. Neither loop increments state.index itself; each iteration ends
            // with a reflective call that receives state twice, and termination depends on that
            // call advancing the index.
            val state = DecodeState()
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                val encoded = encodedChars[offset + index]
                // Methods are cached under fixed integer keys, so each class load and getMethod
                // lookup happens only on the first miss for its key.
                val cache = ReflectionCache.methodCache
                val mapped: Long
                try {
                    var method = cache[1645692776]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 47,
                            (47809 - View.MeasureSpec.getSize(0)).toChar(),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1613
                        ) as Class<*>
                        // The single-Int method maps the table character's code to a long;
                        // memberName(0, 0, 1) supplies its name.
                        method = type.getMethod(memberName(0, 0, 1), Int::class.javaPrimitiveType)
                        cache[1645692776] = method
                    }
                    mapped = (method as Method).invoke(null, encoded.code) as Long
                } catch (error: Throwable) {
                    // Reflection wraps exceptions thrown by the target in
                    // InvocationTargetException; rethrowing the cause lets callers see the
                    // original exception.
                    throw error.cause ?: error
                }

                // The position is the index within the slice, not within the table, so the same
                // table char decodes differently at another position.
                val position = state.index.toLong()
                val currentKey = cipherKey
                val transformed: Long
                try {
                    var method = cache[622065320]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            47 - TextUtils.getTrimmedLength(""),
                            (26299 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                            Color.blue(0) + 1753
                        ) as Class<*>
                        val name = memberName(0, 0, 0)
                        method = type.getMethod(
                            name,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[622065320] = method
                    }
                    // Combines the mapped value, its position, cipherKey and the caller's key char
                    // into the long for this index.
                    transformed = (method as Method).invoke(null, mapped, position, currentKey, key.code) as Long
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                // Stored by the index captured before the advancing call, so each slot is written
                // exactly once.
                values[index] = transformed

                try {
                    var method = cache[274625570]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            47 - Color.red(0),
                            Drawable.resolveOpacity(0, 0).toChar(),
                            View.MeasureSpec.getSize(0) + 2601
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[274625570] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                val step = decodeCounter + 19
                copyCounter = step % 128
                val parity = step % 2
            }

            // Second pass: each long is narrowed to Int and then to Char, which keeps only its low
            // 16 bits.
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                val step = copyCounter + 39
                decodeCounter = step % 128
                val parity = step % 2
                chars[index] = values[index].toInt().toChar()
                try {
                    val cache = ReflectionCache.methodCache
                    // Shares cache key 274625570 with the first loop, so whichever loop fills it
                    // first decides the method both loops use, even though the loadClass arguments
                    // differ.
                    var method = cache[274625570]
                    if (method == null) {
                        val classOffset = 47 - (KeyEvent.getMaxKeyCode() shr 16)
                        val classKey = (ImageFormat.getBitsPerPixel(0) + 1).toChar()
                        method = (ReflectionCache.loadClass(
                            classOffset,
                            classKey,
                            2602 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[274625570] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
            }
            // The result is built from the narrowed chars; every caller interns it.
            return String(chars)
        }

        // Builds a reflective member name from keyBytes.
        private fun memberName(first: Int, second: Int, third: Int): String {
            // Trace for the calls shown, where first and second are 0: shift is 0, position is 4,
            // the array holds 1 byte and last is 0. The loop writes value (121 - 2 * third) into
            // that byte and returns before it reads source.
            val source = keyBytes
            val shift = first * 4
            var position = 4 - second * 4
            var value = 121 - third * 2
            val bytes = ByteArray(1 - shift)
            val last = 0 - shift
            var index: Int
            // With a null source, value becomes last + start; when first is 0, the loop still
            // returns before it dereferences source.
            if (source == null) {
                val start = position
                index = 0
                position++
                value = last + start
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // This deprecated hibyte constructor builds each char as (0 << 8) | (byte &
                    // 0xFF), so each resulting char lies in 0..255.
                    return java.lang.String(bytes, 0).toString()
                }
                index++
                val delta = source!![position]
                position++
                value += delta
            }
        }
    }
}
