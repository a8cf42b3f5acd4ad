package com.pelvinex.mobileEnablement.testScenarios

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.codec.state.DecodeBuffer
import com.codec.state.StringDecodeState
import com.pelvinex.mobileEnablement.displayCardFeature.VDCCardDetailsResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardListener
import com.pelvinex.mobileEnablement.displayCardService.model.VDCCardDetails
import com.pelvinex.mobileEnablement.displayCardService.model.VDCError
import com.pelvinex.mobileEnablement.displayCardService.model.VDCExpiration
import com.pelvinex.mobileEnablement.testScenarios.util.ConsolePrinter
import com.pelvinex.mobileEnablement.testScenarios.util.VDCTestScenario
import java.lang.reflect.Method
import unnamed.MethodLookup

/**
 * Acts as a card-details listener that logs each callback to the console and then answers its
 * inherited delegate with one fixed VDCCardDetails value, whichever callback fired. The companion
 * object holds the keys, offsets, tables and the step counters that decodeString and decodeBytes
 * use to turn encoded literals into strings. Both decoders look up helper methods by reflection
 * through MethodLookup.resolveClass, keep them in MethodLookup.cache under fixed integer keys, and
 * return their result through a one-element array. Static initialization runs initConstants, then
 * builds prefix, which both callbacks put at the start of their log lines; both callbacks finish
 * by calling notifyListener.
 */
class CardDetailsRelay(listener: VisaDisplayCardListener) : UserProfileSuccessfulScenario(listener) {
    companion object {
        /**
         * stepA to stepD are counters; each update sets one of them to another counter plus a
         * constant, taken mod 128, so they stay in 0..127. Only decodeBytes lets the parity change
         * the result, by choosing how it computes the start index.
         */
        private var stepA = 0
        private var stepB = 1
        /**
         * Set by initConstants. decodeString XORs it with a fixed 64-bit constant before passing
         * it to decodeChars, and passes it unchanged to the per-character helper.
         */
        private var xorKey: Long = 0x0
        /**
         * baseOffset, bias and tag are set by initConstants. decodeBytes XORs baseOffset and bias
         * with 0x74fc550b284b53af before using them as an index offset and an additive bias, and
         * passes tag to a helper unchanged.
         */
        private var baseOffset = 0x0
        /**
         * Read by decodeBytes only on its paths where byteTable is null.
         */
        private var shortTable: ShortArray? = null
        private var bias = 0x0
        /**
         * Assigned in initConstants. When it is non-null, decodeBytes reads its entries instead of
         * shortTable.
         */
        private var byteTable: ByteArray? = null
        private var tag = 0x0
        private var stepC = 1
        /**
         * Built once during class initialization and put at the start of every console line that
         * both callbacks print.
         */
        private val prefix: String
        private var stepD = 0

        init {
            // Has to run before the first decodeString call, because decodeString reads xorKey and
            // would otherwise see the default 0.
            initConstants()
            val arr = arrayOfNulls<Any>(1)
            decodeString("", ViewConfiguration.getDoubleTapTimeout() shr 16, arr)
            val k3 = arr.get(0) as String
            val k = k3.intern()
            val k1 = VDCTestScenario.GetCardDetailsSuccessful.name
            val arr2 = arrayOfNulls<Any>(1)
            decodeString("", KeyEvent.keyCodeFromString(""), arr2)
            val k4 = arr2.get(0) as String
            val k2 = k4.intern()
            // The prefix is the first decoded string, then the enum name of
            // GetCardDetailsSuccessful, then the second decoded string.
            prefix = k + k1 + k2
            val step = stepC + 69
            stepD = step % 128
            step % 2
        }

        /**
         * Declared to return RuntimeException but throws th directly. So `throw rethrow(th)`
         * passes the original throwable on unchanged, checked exceptions included, because Kotlin
         * does not check them.
         */
        private fun rethrow(th: Throwable): RuntimeException {
            throw th
        }

        // Decodes a protected string literal and stores the result in objArr[0].
        private fun decodeString(str: String?, i: Int, objArr: Array<Any?>) {
            // decodeChars produces a char array whose first four chars act as a header. Each later
            // char is XORed with the header char at index % 4 and decoded by a reflected helper,
            // and the string returned is everything after the header. For example, a 10-char array
            // gives positions 4..9 and a 6-char string, while an array of four chars or fewer
            // gives an empty string.
            try {
                val initStr: CharArray?
                if (str != null) {
                    val step = stepB + 87
                    stepA = step % 128
                    step % 2
                    initStr = str.toCharArray()
                } else {
                    initStr = null
                }
                val stringDecodeState = StringDecodeState()
                val decodeCharsWithKey =
                    StringDecodeState.decodeChars(xorKey xor 0x83380f9e4024c50dUL.toLong(), initStr, i)
                // Starting at 4 skips the header. offset below is therefore zero-based within the
                // decoded text.
                stringDecodeState.position = 4
                // The loop body never writes position directly, and the loop exits only once
                // position reaches the array size. Progress therefore depends on the second
                // helper, which is given stringDecodeState.
                while (true) {
                    val i2 = stringDecodeState.position
                    if (i2 < decodeCharsWithKey.size) {
                        val step = stepA + 25
                        stepB = step % 128
                        step % 2
                        val offset = i2 - 4
                        stringDecodeState.offset = offset
                        // i2 % 4 always falls in the header, which the loop never overwrites, so
                        // later positions XOR against the original header chars. Example: codes
                        // 0x41 and 0x03 give 0x42.
                        val length2 = (decodeCharsWithKey[i2].code xor decodeCharsWithKey[i2 % 4].code).toLong()
                        val offsetLong = offset.toLong()
                        val key = xorKey
                        val s = MethodLookup.cache
                        val decoded = try {
                            // On a cache miss the helper is resolved with parameter types (long,
                            // long, long) and stored under this key, so later characters and later
                            // calls reuse the same Method.
                            var level = s[1712325043]
                            if (level == null) {
                                val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                // The class selector is 7 minus the sign (-1, 0 or 1) of the
                                // converted value.
                                val c2 = MethodLookup.resolveClass(
                                    7 - (if (convertQuartSecToDecDegrees > 0.0) 1
                                    else if (convertQuartSecToDecDegrees == 0.0) 0 else -1),
                                    View.MeasureSpec.getSize(0).toChar(),
                                    View.MeasureSpec.getSize(0)
                                ) as Class<*>
                                val cls = Long::class.javaPrimitiveType
                                level = c2.getMethod("", cls, cls, cls)
                                s[1712325043] = level
                            }
                            (level as Method).invoke(null, length2, offsetLong, key) as Char
                        } catch (th: Throwable) {
                            // Method.invoke wraps a helper's exception in
                            // InvocationTargetException. Rethrowing the cause surfaces the
                            // helper's own exception, and the wrapper is rethrown only when it has
                            // no cause.
                            val cause = th.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw th
                        }
                        // Writes the decoded char back in place, so the final String is taken from
                        // this same array.
                        decodeCharsWithKey[i2] = decoded
                        try {
                            // A second helper, resolved with an (Object, Object) signature and
                            // cached under its own key, receives the state object in both argument
                            // positions.
                            var level2 = s[-2126425068]
                            if (level2 == null) {
                                level2 = (MethodLookup.resolveClass(
                                    7 - (ViewConfiguration.getEdgeSlop() shr 16),
                                    KeyEvent.keyCodeFromString("").toChar(),
                                    View.resolveSizeAndState(0, 0, 0)
                                ) as Class<*>).getMethod(
                                    "",
                                    Any::class.java,
                                    Any::class.java
                                )
                                s[-2126425068] = level2
                            }
                            (level2 as Method).invoke(null, stringDecodeState, stringDecodeState)
                        } catch (th: Throwable) {
                            val cause = th.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw th
                        }
                    } else {
                        // Excludes the four header chars.
                        objArr[0] = String(
                            decodeCharsWithKey,
                            4,
                            decodeCharsWithKey.size - 4
                        )
                        return
                    }
                }
            } catch (th: Throwable) {
                throw rethrow(th)
            }
        }

        // Decodes a protected string from the byte or short table and stores the result in objArr[0].
        private fun decodeBytes(s: Short, b: Byte, i: Int, i2: Int, i3: Int, objArr: Array<Any?>) {
            // A reflected (int, int) helper applied to i2 and bias gives the character count. A
            // result of -1 means the count is read from byteTable or shortTable instead. When the
            // count is positive, the first char comes from a second helper and each further char
            // is the previous char plus a table-derived delta. A count of zero or less leaves the
            // output empty.
            try {
                val decodeBuffer = DecodeBuffer()
                val str = StringBuilder()
                val biasValue = bias
                val s2 = MethodLookup.cache
                var invoke = try {
                    var level = s2[638992290]
                    if (level == null) {
                        val count = 7 - (ViewConfiguration.getLongPressTimeout() shr 16)
                        val pidChar = (Process.myPid() shr 22).toChar()
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val cls = MethodLookup.resolveClass(
                            count,
                            pidChar,
                            (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 1
                        ) as Class<*>
                        val integerType = Int::class.javaPrimitiveType
                        level = cls.getMethod("", integerType, integerType)
                        s2[638992290] = level
                    }
                    (level as Method).invoke(null, i2, biasValue) as Int
                } catch (th: Throwable) {
                    val cause = th.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw th
                }
                // flag is 1 exactly when the helper returned -1. It then decides the table lookup
                // below and adds 1 to the start index.
                val flag = if (invoke == -1) 1 else 0
                if (flag != 0) {
                    var k = byteTable
                    if (k != null) {
                        val length = k.size
                        // Builds a transformed copy, leaving byteTable itself unchanged. The copy
                        // only controls the null check below, and the read uses byteTable
                        // directly.
                        val k2 = ByteArray(length)
                        for (i4 in 0 until length) {
                            val b2 = k[i4]
                            val byteValue = try {
                                var level2 = s2[-1689908990]
                                if (level2 == null) {
                                    level2 = (MethodLookup.resolveClass(
                                        (ViewConfiguration.getEdgeSlop() shr 16) + 7,
                                        (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                        Drawable.resolveOpacity(0, 0)
                                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                    s2[-1689908990] = level2
                                }
                                (level2 as Method).invoke(null, b2.toInt()) as Byte
                            } catch (th: Throwable) {
                                val cause = th.cause
                                if (cause != null) {
                                    throw cause
                                }
                                throw th
                            }
                            k2[i4] = byteValue
                        }
                        k = k2
                    }
                    if (k != null) {
                        val k22 = byteTable
                        val offsetValue = baseOffset
                        // Reuses the cached (int, int) helper, here applied to i3 and baseOffset,
                        // to get the byte-table index.
                        val tableIndex = try {
                            var level3 = s2[638992290]
                            if (level3 == null) {
                                val mode2 = 7 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                val elapsedCpuTime = Process.getElapsedCpuTime()
                                val cls = MethodLookup.resolveClass(
                                    mode2,
                                    ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar(),
                                    View.resolveSize(0, 0)
                                ) as Class<*>
                                val integerType2 = Int::class.javaPrimitiveType
                                level3 = cls.getMethod("", integerType2, integerType2)
                                s2[638992290] = level3
                            }
                            (level3 as Method).invoke(null, i3, offsetValue) as Int
                        } catch (th: Throwable) {
                            val cause = th.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw th
                        }
                        // The table entry is XORed with the constant, narrowed to a byte and added
                        // to the decoded bias, then narrowed again. This keeps the count in
                        // -128..127, and only positive values start decoding.
                        invoke = ((k22!![tableIndex].toLong() xor 0x74fc550b284b53afL).toInt().toByte() +
                                (bias.toLong() xor 0x74fc550b284b53afL).toInt()).toByte().toInt()
                    } else {
                        // The short-table path works the same way, with the index offset by the
                        // decoded baseOffset and the range -32768..32767.
                        invoke = ((shortTable!![i3 + (baseOffset.toLong() xor 0x74fc550b284b53afL).toInt()].toLong()
                                xor 0x74fc550b284b53afL).toInt().toShort() +
                                (bias.toLong() xor 0x74fc550b284b53afL).toInt()).toShort().toInt()
                    }
                }
                // With a count of zero or less, nothing is appended and objArr[0] receives an
                // empty string.
                if (invoke > 0) {
                    val step = stepA + 49
                    stepB = step % 128
                    val i6: Int
                    val i7: Int
                    // The parity of the freshly updated step chooses the start-index formula.
                    // Example for the odd branch: i3 = 10, count 3 and decoded baseOffset D give
                    // 11 + D, plus 1 when flag is set.
                    if (step % 2 == 0) {
                        i6 = i3 * invoke shl 4 shl (baseOffset + 8429706108939752367L).toInt()
                        i7 = if (flag == 0) 0 else 1
                    } else {
                        i6 = i3 + invoke - 2 + (baseOffset.toLong() xor 0x74fc550b284b53afL).toInt()
                        i7 = if (flag == 0) 0 else 1
                    }
                    decodeBuffer.index = i6 + i7
                    val arrayType = tag
                    // A four-argument helper gets the buffer, i, tag and the builder. Its return
                    // value is cast to StringBuilder and receives the buffer's current char as the
                    // first output char.
                    val result = try {
                        var level4 = s2[1672287744]
                        if (level4 == null) {
                            val cls = MethodLookup.resolveClass(
                                7 - (ViewConfiguration.getTouchSlop() shr 8),
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                                TextUtils.indexOf("", "", 0)
                            ) as Class<*>
                            val integerType = Int::class.javaPrimitiveType
                            level4 = cls.getMethod(
                                "",
                                Any::class.java,
                                integerType,
                                integerType,
                                Any::class.java
                            )
                            s2[1672287744] = level4
                        }
                        (level4 as Method).invoke(null, decodeBuffer, i, arrayType, str)
                    } catch (th: Throwable) {
                        val cause = th.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw th
                    }
                    (result as StringBuilder).append(
                        decodeBuffer.current
                    )
                    // Each char is encoded relative to the one before, so previous has to track
                    // current after every append.
                    decodeBuffer.previous = decodeBuffer.current
                    // The transformed copy only decides the branch. useBytes is 1 when byteTable
                    // is non-null and 0 otherwise.
                    var k32 = byteTable
                    if (k32 != null) {
                        val length3 = k32.size
                        val k23 = ByteArray(length3)
                        for (i8 in 0 until length3) {
                            k23[i8] = (k32[i8].toLong() xor 0x74fc550b284b53afL).toInt().toByte()
                        }
                        k32 = k23
                    }
                    val useBytes = (if (k32 != null) 0 else 1) xor 1
                    var next = 1
                    // Positions 1 through count - 1 each add one more char. The table index moves
                    // down by one per char because of the post-decrement.
                    while (true) {
                        decodeBuffer.position = next
                        if (decodeBuffer.position >= invoke) {
                            break
                        }
                        val loopStep = stepB + 33
                        stepA = loopStep % 128
                        loopStep % 2
                        if (useBytes != 0) {
                            // Example: previous 'A' (65), value 3, s 0 and b 1 give 3 xor 1 = 2,
                            // so the char is 67, 'C'.
                            val value = (byteTable!![decodeBuffer.index--].toLong() xor 0x74fc550b284b53afL).toInt().toByte()
                            decodeBuffer.current =
                                (decodeBuffer.previous.code + ((value + s).toByte().toInt() xor b.toInt())).toChar()
                        } else {
                            val value = (shortTable!![decodeBuffer.index--].toLong() xor 0x74fc550b284b53afL).toInt().toShort()
                            decodeBuffer.current =
                                (decodeBuffer.previous.code + ((value + s).toShort().toInt() xor b.toInt())).toChar()
                        }
                        str.append(decodeBuffer.current)
                        decodeBuffer.previous = decodeBuffer.current
                        next = decodeBuffer.position + 1
                    }
                }
                // The result holds whatever reached str, and is empty when no decoding happened.
                objArr[0] = str.toString()
            } catch (th: Throwable) {
                throw rethrow(
                    th
                )
            }
        }

        /**
         * Sets the constants both decoders read. byteTable becomes non-null here, so decodeBytes
         * takes its byte-table branches.
         */
        private fun initConstants() {
            xorKey = -7107426023468125539L
            bias = 676025255
            baseOffset = 622523037
            tag = 2141346896
            byteTable = byteArrayOf()
        }
    }

    /**
     * Logs prefix, a decoded suffix and the incoming card details, then passes the fixed details
     * to the delegate, not the response it was given.
     */
    override fun cardDetailsSuccess(
        displayCardInterface: VisaDisplayCardInterface,
        vdcCardDetailsResponse: VDCCardDetailsResponse
    ) {
        // The sign (-1, 0 or 1) of this value is the int argument to decodeString.
        val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val arr = arrayOfNulls<Any>(1)
        decodeString(
            "",
            if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1,
            arr
        )
        ConsolePrinter.printLine(prefix + (arr[0] as String).intern()
                + vdcCardDetailsResponse.cardDetails)
        notifyListener(displayCardInterface)
        // Updates stepC from stepD.
        val step = stepD + 15
        stepC = step % 128
        if (step % 2 == 0) {
            val unused = 14 / 0
        }
    }

    /**
     * Logs prefix, a decoded separator, the error code, the description and a decoded suffix,
     * joined with no added spacing. The delegate is still told about a success with the fixed
     * details, so the failure itself is not passed on.
     */
    override fun cardDetailsFailure(
        displayCardInterface: VisaDisplayCardInterface,
        vdcError: VDCError
    ) {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val arr = arrayOfNulls<Any>(1)
        // The argument is the sign of the elapsed realtime minus 1.
        decodeString("", (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1, arr)
        val separator = (arr[0] as String).intern()
        val code = vdcError.code
        val description = vdcError.description
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val arr2 = arrayOfNulls<Any>(1)
        decodeString(
            "",
            if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1,
            arr2
        )
        ConsolePrinter.printLine(prefix + separator + code + description + (arr2[0] as String).intern())
        notifyListener(displayCardInterface)
        val step = stepD + 121
        stepC = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Replies to the wrapped listener with fixed test card details.
    private fun notifyListener(displayCardInterface: VisaDisplayCardInterface) {
        // The inherited delegate is the listener that receives the fixed card details built below.
        val listener = delegate
        val arr = arrayOfNulls<Any>(1)
        decodeString("", ViewConfiguration.getTouchSlop() shr 8, arr)
        val cardNumber = (arr[0] as String).intern()
        val arr2 = arrayOfNulls<Any>(1)
        // The month comes from decodeBytes, whose five numeric arguments combine fixed integers
        // with platform call results. The short and byte keys feed each character's delta.
        decodeBytes(
            (-112 - ExpandableListView.getPackedPositionChild(0L)).toShort(),
            (TextUtils.lastIndexOf("", '0') + 1).toByte(),
            (ViewConfiguration.getPressedStateDuration() shr 16) - 1474891726,
            -9 - KeyEvent.getDeadChar(0, 0),
            -223453490 - View.getDefaultSize(0, 0),
            arr2
        )
        val month = (arr2[0] as String).intern()
        val arr3 = arrayOfNulls<Any>(1)
        decodeString("", Color.green(0), arr3)
        val year = (arr3[0] as String).intern()
        // The expiration pairs the month from decodeBytes with the year from decodeString.
        val expiration = VDCExpiration(month, year)
        val elapsedCpuTime = Process.getElapsedCpuTime()
        // The short key is 24 plus the sign of the process CPU time.
        val shortKey = ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 24).toShort()
        val byteKey = (ViewConfiguration.getScrollBarSize() shr 8).toByte()
        val start = -1474891726 - View.MeasureSpec.getSize(0)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val index = -8 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val minVolume = AudioTrack.getMinVolume()
        val offset = -223453488 + (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val arr4 = arrayOfNulls<Any>(1)
        // Decodes the cvv with the second set of keys and indices, computed above.
        decodeBytes(shortKey, byteKey, start, index, offset, arr4)
        val cvv = (arr4[0] as String).intern()
        val arr5 = arrayOfNulls<Any>(1)
        decodeString("", -1 - Process.getGidForName(""), arr5)
        val name = (arr5[0] as String).intern()
        // The arguments are positional, in the order cardNumber, expiration, cvv, name, and have
        // to match the constructor's parameter order.
        val vdcCardDetails = VDCCardDetails(cardNumber, expiration, cvv, name)
        // The delegate receives a fresh VDCCardDetailsResponse that wraps the fixed details.
        listener.cardDetailsSuccess(
            displayCardInterface, VDCCardDetailsResponse(
                vdcCardDetails
            )
        )
        // Updates stepC from stepD after the delegate call returns.
        val step = stepD + 105
        stepC = step % 128
        step % 2
    }
}
