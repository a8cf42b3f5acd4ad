/*
 * Builds two public string constants when the class loads, by decoding entries of a private byte
 * table inside the companion's static initializer. Each decode takes five key arguments, computed
 * from literals and platform calls on fixed inputs, then runs decodeString, which resolves helper
 * methods reflectively through ReflectiveLoader and chains the decoded characters into a
 * StringBuilder. The companion's key, table and dispatch-counter fields are shared between init
 * and decodeString, so initTables and the counter seeding must run before either decode. Both
 * results are interned before they are stored.
 */
package com.pelvinex.mobileEnablement.pushProvisioning

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.pushProvisioning.decoding.DecodeState2

import java.lang.reflect.Method

/**
 * Has no instance state; every field and method lives in the companion object.
 */
class VPInitExtras {

    companion object {

        // Samsung Pay TSP constants
        @JvmField
        val SAMSUNG_PAY_TSP_ISSUER_NAME: String
        @JvmField
        val SAMSUNG_PAY_SERVICE_ID: String
        /**
         * Source bytes for decoding; initTables fills this, and decodeString only reads it.
         */
        private var byteTable: ByteArray? = null
        /**
         * Alternate 16-bit source, read by decodeString only on the paths taken when byteTable is
         * null.
         */
        private var shortTable: ShortArray? = null

        /**
         * keyC, keyD and keyE are assigned in initTables; keyE feeds the length lookup, keyD the
         * start index and keyC the first-character step.
         */
        private var keyC: Int = 0

        private var keyD: Int = 0

        private var keyE: Int = 0

        /**
         * stateIndex and stateSeed only feed the final check in init; dispatchStateA and
         * dispatchStateB steer branch choices in decodeString, and each update stores a value mod
         * 128.
         */
        private var stateIndex: Int
        private var stateSeed: Int
        private var dispatchStateA: Int
        private var dispatchStateB: Int

        /**
         * Order matters: initTables must set the keys and byteTable, and the dispatch counters
         * must be seeded, before the first decodeString call reads them.
         */
        init {
            stateIndex = 1
            stateSeed = 0
            initTables()
            dispatchStateA = 0
            dispatchStateB = 1

            // Each argument combines a literal with a platform call on fixed inputs; float results
            // contribute only their sign, -1, 0 or 1.
            val issuerXorKey = (25 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toByte()
            val minVolume = AudioTrack.getMinVolume()
            val issuerLengthKey = -106 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
            val issuerOffset = ExpandableListView.getPackedPositionType(0L) + 899398009
            val issuerMixKey = View.resolveSize(0, 0) - 2027932327
            val pointLength = PointF.length(0.0f, 0.0f)
            val issuerAddend = ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) - 99).toShort()
            // decodeString writes its output into slot 0 of this one-element array instead of
            // returning it.
            val issuerResult = arrayOfNulls<Any>(1)
            decodeString(issuerXorKey, issuerLengthKey, issuerOffset, issuerMixKey, issuerAddend, issuerResult)
            // decodeString always ends by storing resultBuilder.toString() in slot 0, so the cast
            // holds whenever it returns normally; intern yields the pooled instance.
            SAMSUNG_PAY_TSP_ISSUER_NAME = (issuerResult[0] as String).intern()

            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val serviceXorKey = (elapsedRealtimeNanos.compareTo(0L) + 104).toByte()
            val maxVolume = AudioTrack.getMaxVolume()
            val serviceLengthKey = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 107
            val serviceOffset = 899398036 - TextUtils.getOffsetAfter("", 0)
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val serviceMixKey = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) - 2027932327
            val serviceAddend = (TextUtils.getOffsetAfter("", 0) - 21).toShort()
            val serviceResult = arrayOfNulls<Any>(1)
            decodeString(serviceXorKey, serviceLengthKey, serviceOffset, serviceMixKey, serviceAddend, serviceResult)
            SAMSUNG_PAY_SERVICE_ID = (serviceResult[0] as String).intern()

            // stateIndex is only ever set to 1, so parityCheck is 16, stateSeed becomes 16 and the
            // even value skips the throw.
            val parityCheck = stateIndex + 15
            stateSeed = parityCheck % 128
            if (parityCheck % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes one entry of the obfuscated string table into result[0].
        private fun decodeString(
            xorKey: Byte,
            lengthKey: Int,
            offset: Int,
            mixKey: Int,
            addend: Short,
            result: Array<Any?>
        ) {
            // decodeState carries position, index, previous and current character between this
            // method and the reflective helper B.
            val decodeState = DecodeState2()
            val resultBuilder = StringBuilder()
            val lengthSeed = keyE
            // The length is helper x applied to lengthKey and keyE; the Method is resolved once,
            // stored in ReflectiveLoader.methodCache under a fixed key and reused on later calls.
            var length: Int = try {
                val cache = ReflectiveLoader.methodCache
                var method: Any? = cache[529234932]
                if (method == null) {
                    val complexFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = ReflectiveLoader.loadClass(
                        if (complexFraction > 0.0f) 1 else if (complexFraction == 0.0f) 0 else -1,
                        (41505 - MotionEvent.axisFromString("")).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 50
                    ) as Class<*>
                    method = owner.getMethod("x", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[529234932] = method
                }
                (method as Method).invoke(null, lengthKey, lengthSeed) as Int
            } catch (error: Throwable) {
                // Method.invoke wraps failures in InvocationTargetException, so rethrowing the
                // cause surfaces the helper's own exception.
                throw error.cause ?: error
            }
            val useLookup: Boolean
            // A length of -1 selects the table lookup, but only when the counter is even; with
            // dispatchStateB at its seeded 1, counter is 68, so useLookup is true.
            if (length == -1) {
                val counter = dispatchStateB + 67
                dispatchStateA = counter % 128
                useLookup = counter % 2 == 0
            } else {
                useLookup = false
            }
            if (useLookup) {
                // Each byte of byteTable is passed through helper v into a fresh array; byteTable
                // itself stays unchanged.
                var lookupTable = byteTable
                if (lookupTable != null) {
                    val counter = dispatchStateA + 87
                    dispatchStateB = counter % 128
                    val parity = counter % 2
                    val tableSize = lookupTable.size
                    val converted = ByteArray(tableSize)
                    for (index in 0 until tableSize) {
                        val value = lookupTable[index]
                        val convertedByte: Byte = try {
                            val cache = ReflectiveLoader.methodCache
                            var method: Any? = cache[-373874477]
                            if (method == null) {
                                val opacity = Drawable.resolveOpacity(0, 0)
                                val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                method = (ReflectiveLoader.loadClass(
                                    opacity,
                                    (41507 - actionKeyTimeout.compareTo(0L)).toChar(),
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 50
                                ) as Class<*>).getMethod("v", Int::class.javaPrimitiveType)
                                cache[-373874477] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        converted[index] = convertedByte
                    }
                    lookupTable = converted
                }
                // lookupTable is non-null exactly when byteTable is, so this chooses the byte
                // source and otherwise falls back to shortTable.
                if (lookupTable != null) {
                    val source = byteTable
                    val offsetKey = keyD
                    // sourceIndex is x(offset, keyD); the byte at that index, xored with the
                    // constant and added to the transformed keyE, truncates to a signed byte that
                    // becomes the new length.
                    val sourceIndex: Int = try {
                        val cache = ReflectiveLoader.methodCache
                        var method: Any? = cache[529234932]
                        if (method == null) {
                            val owner = ReflectiveLoader.loadClass(
                                TextUtils.indexOf("", ""),
                                (41506 - Color.argb(0, 0, 0, 0)).toChar(),
                                (android.os.Process.myPid() shr 22) + 50
                            ) as Class<*>
                            method = owner.getMethod("x", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[529234932] = method
                        }
                        (method as Method).invoke(null, offset, offsetKey) as Int
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                    length = ((source!![sourceIndex].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte() +
                        (keyE.toLong() xor 0x3eba2021e8f9349bL).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![offset + (keyD.toLong() xor 0x3eba2021e8f9349bL).toInt()].toLong() xor
                        0x3eba2021e8f9349bL).toInt().toShort() +
                        (keyE.toLong() xor 0x3eba2021e8f9349bL).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips decoding, so result[0] becomes an empty string.
            if (length > 0) {
                // Characters are read backwards from this index, because position is decremented
                // on every read; the lookup path starts one slot further.
                val start = offset + length - 2 + (keyD.toLong() xor 0x3eba2021e8f9349bL).toInt()
                val extra: Int
                if (!useLookup) {
                    extra = 0
                } else {
                    val counter = dispatchStateA + 17
                    dispatchStateB = counter % 128
                    val parity = counter % 2
                    extra = 1
                }
                decodeState.position = start + extra
                val mixSeed = keyC
                // Helper B receives the state, mixKey, keyC and the builder; decodeState.current
                // is appended to the builder it returns and then seeds previous for the chain.
                val target: Any? = try {
                    val cache = ReflectiveLoader.methodCache
                    var method: Any? = cache[-1129032930]
                    if (method == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val owner = ReflectiveLoader.loadClass(
                            1 - elapsedCpuTime.compareTo(0L),
                            (41506 - View.combineMeasuredStates(0, 0)).toChar(),
                            Color.argb(0, 0, 0, 0) + 50
                        ) as Class<*>
                        method = owner.getMethod(
                            "B",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[-1129032930] = method
                    }
                    (method as Method).invoke(null, decodeState, mixKey, mixSeed, resultBuilder)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                (target as StringBuilder).append(decodeState.current)
                decodeState.previous = decodeState.current.toInt()
                // Only whether byteTable is null matters here: a non-null table gives useBytes 1
                // for byte input, and a null table gives 0 for shortTable input.
                var maskedTable = byteTable
                if (maskedTable != null) {
                    val tableSize = maskedTable.size
                    val masked = ByteArray(tableSize)
                    for (index in 0 until tableSize) {
                        masked[index] = (maskedTable[index].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte()
                    }
                    maskedTable = masked
                }
                val first: Int
                val tableMissing: Int
                if (maskedTable != null) {
                    first = 1
                    tableMissing = 0
                } else {
                    first = 1
                    tableMissing = 1
                }
                val useBytes = tableMissing xor 1
                var next = first
                // index runs from 1 to length - 1, so together with the first character the output
                // has exactly length characters.
                while (true) {
                    decodeState.index = next
                    if (decodeState.index >= length) {
                        break
                    }
                    var counter = dispatchStateA
                    // With dispatchStateA at 0, or at 68 after the lookup branch, check is 105 or
                    // 173; both are odd, so the throw is skipped.
                    val check = counter + 105
                    dispatchStateB = check % 128
                    if (check % 2 == 0) {
                        throw NullPointerException()
                    }
                    if (useBytes != 0) {
                        // counter becomes 19 or 87, both odd, so the xor branch below is taken.
                        counter += 19
                        dispatchStateB = counter % 128
                        val mixed: Int
                        if (counter % 2 == 0) {
                            val raw = (byteTable!![decodeState.position--].toLong() / 4519960506034369691L).toInt().toByte()
                            mixed = decodeState.previous *
                                ((raw.toInt() ushr addend.toInt()).toByte().toInt() and xorKey.toInt())
                        } else {
                            val raw = (byteTable!![decodeState.position--].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte()
                            // Each character is the previous character plus the source byte,
                            // shifted by addend and xored with xorKey, so every character depends
                            // on all earlier ones.
                            mixed = decodeState.previous + ((raw + addend).toByte().toInt() xor xorKey.toInt())
                        }
                        decodeState.current = mixed.toChar()
                    } else {
                        // Applies the same chaining rule to 16-bit entries from shortTable.
                        val raw = (shortTable!![decodeState.position--].toLong() xor 0x3eba2021e8f9349bL).toInt().toShort()
                        decodeState.current =
                            (decodeState.previous + ((raw + addend).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    resultBuilder.append(decodeState.current)
                    decodeState.previous = decodeState.current.toInt()
                    next = decodeState.index + 1
                }
            }
            result[0] = resultBuilder.toString()
        }

        /**
         * Must run before any decodeString call, because it sets the three keys and the byte table
         * that those calls read.
         */
        private fun initTables() {
            keyE = -386321166
            keyD = 580743708
            keyC = -1876492703
            byteTable =
                byteArrayOf(
                    41,
                    -33,
                    -29,
                    -42,
                    -62,
                    -20,
                    -20,
                    -41,
                    -27,
                    -25,
                    -19,
                    -51,
                    -30,
                    -36,
                    -46,
                    -44,
                    25,
                    -1,
                    -48,
                    -48,
                    -1,
                    -40,
                    -40,
                    -27,
                    25,
                    -29,
                    -63,
                    54,
                    60,
                    3,
                    19,
                    27,
                    51,
                    52,
                    25,
                    -30,
                    43,
                    41,
                    31,
                    29,
                    54,
                    54,
                    29,
                    62,
                    62,
                    27,
                    31,
                    -31,
                    7
                )
        }
    }
}
