/*
 * Supplies a provisioning callback whose log prefix names the test scenario tied to the chosen
 * wallet code. The constructor fixes that text once: Google Pay and Samsung Pay each get a fixed
 * scenario name, and any other wallet code gets text built by the companion's decode routine.
 * logPrefix returns the stored text while stepping counters shared through the companion. decode
 * walks the data characters one by one, mixing a key array and a table array through four methods
 * looked up by reflection and cached in ReflectionCache.methodCache, then writes the resulting
 * string into the caller's one-slot array.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.wallet

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.DecodeState5
import java.lang.reflect.Method

open class TestScenarioInfo :
    BaseProvisioningCallback {
    /**
     * Set exactly once in the constructor and read only by logPrefix; every branch of the when
     * yields a String, so it is always assigned.
     */
    private var description: String

    constructor(
        listener: VisaPushProvisioningListener,
        walletCode: VPSupportedWalletCode = VPSupportedWalletCode.GooglePayPushProvision,
    ) : super(listener, walletCode) {
        // The else branch makes the when cover every wallet code, and only codes other than the
        // two named ones reach decode.
        description =
            when (walletCode) {
                VPSupportedWalletCode.GooglePayPushProvision -> {
                    "TestScenario: ${VPTestScenario.GooglePayCardNotSupported.name}"
                }

                VPSupportedWalletCode.SamsungPayPushProvision -> {
                    "TestScenario: ${VPTestScenario.SamsungPayCardNotSupported.name}"
                }

                else -> {
                    // decode returns nothing and writes its result into slot 0 of this array,
                    // which is why the array is created first and read back after the call.
                    val result = arrayOfNulls<Any>(1)
                    decode(
                        -494384116 - TextUtils.lastIndexOf("", '0', 0),
                        "",
                        "",
                        "",
                        (Process.myTid() shr 22).toChar(),
                        result,
                    )
                    (result[0] as String).intern()
                }
            }
    }

    /**
     * Each read advances the shared stateIndex by 53 and then by 27, both modulo 128, and records
     * the intermediate value in lastState; both branches return description. For example, from
     * stateIndex 1, next is 54, lastState becomes 54 and stateIndex becomes 81.
     */
    override val logPrefix: String get() {
        val next = stateIndex + 53
        var current = next % 128
        lastState = current
        val result: String
        if (next % 2 != 0) {
            result = description
            96 / 0
        } else {
            result = description
        }
        current += 27
        stateIndex = current % 128
        return result
    }

    /**
     * Mutable state here is shared by every TestScenarioInfo instance and by every decode call.
     */
    companion object {
        private var stateIndex: Int = 1

        private var counterA: Int = 0

        private var counterB: Int = 1

        private var lastState: Int = 0

        /**
         * keyChar, keyLong and keyInt are read only inside decode, where each is XORed with the
         * same 64-bit constant before being folded into every output character.
         */
        private var keyChar: Char = '\u7ffe'

        private var keyLong: Long = -8436797260430053537L

        private var keyInt: Int = 1131839486

        /**
         * Decodes an obfuscated string into out[0], using reflectively resolved
         * helper methods to drive the key/table permutation.
         */
        private fun decode(
            offset: Int,
            keySource: String,
            dataSource: String,
            tableSource: String,
            mask: Char,
            out: Array<Any?>,
        ) {
            // counterA and counterB are stepped modulo 128 on each call, so their values depend on
            // how many times decode has already run.
            val first = counterB + 73
            counterA = first % 128
            if (first % 2 != 0) {
                54 / 0
            }
            val tableChars = tableSource.toCharArray()
            val afterTable = counterB + 115
            counterA = afterTable % 128
            val data = dataSource.toCharArray()
            val keyChars = keySource.toCharArray()
            val afterKey = counterA + 119
            counterB = afterKey % 128

            // state carries the running index and the value the reflective helpers produce; it is
            // passed to three of them and its value is read after the mixing calls.
            val state = DecodeState5()
            val key = CharArray(keyChars.size)
            val table = CharArray(tableChars.size)
            // Working copies leave the caller's source strings unchanged while key and table are
            // rewritten in place during the loop.
            System.arraycopy(keyChars, 0, key, 0, keyChars.size)
            System.arraycopy(tableChars, 0, table, 0, tableChars.size)
            // Only key[0] is masked and only table[2] is shifted by offset, before any character
            // is produced, so both adjustments feed every later step.
            key[0] = (key[0].code xor mask.code).toChar()
            table[2] = (table[2].code + offset).toChar()
            val output = CharArray(data.size)
            state.index = 0
            // One output character is produced per data character, so output has the same length
            // as data.
            while (state.index < data.size) {
                // Each of the four helper methods is resolved once through
                // ReflectionCache.loadClass and getMethod, then stored under its integer key, so
                // later iterations and later decode calls skip the lookup.
                val cache = ReflectionCache.methodCache
                val firstIndex: Int =
                    try {
                        var method = cache[304829431]
                        if (method == null) {
                            method = (
                                ReflectionCache.loadClass(
                                    ViewConfiguration.getScrollBarSize() shr 8,
                                    (41506 - KeyEvent.normalizeMetaState(0)).toChar(),
                                    TextUtils.lastIndexOf("", '0') + 51,
                                ) as Class<*>
                            ).getMethod("", Any::class.java)
                            cache[304829431] = method
                        }
                        (method as Method).invoke(null, state) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps whatever the helper threw in an
                        // InvocationTargetException; rethrowing the cause surfaces the original
                        // exception, falling back to the caught one when there is no cause.
                        throw e.cause ?: e
                    }
                val secondIndex: Int =
                    try {
                        var method = cache[938882170]
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            method = (
                                ReflectionCache.loadClass(
                                    1 - uptimeMillis.compareTo(0L),
                                    ((ViewConfiguration.getFadingEdgeLength() shr 16) + 41506).toChar(),
                                    TextUtils.lastIndexOf("", '0', 0) + 51,
                                ) as Class<*>
                            ).getMethod("", Any::class.java)
                            cache[938882170] = method
                        }
                        (method as Method).invoke(null, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                // Each product is a key character code times 32718, computed as Int;
                // key[state.index % 4] cycles through the first four key slots.
                val keyProduct = key[state.index % 4].code * 32718
                val tableChar = table[firstIndex]
                try {
                    var method = cache[892040091]
                    if (method == null) {
                        val helperClass =
                            ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0, 0),
                                (41506 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                Color.alpha(0) + 50,
                            ) as Class<*>
                        method =
                            helperClass.getMethod(
                                "",
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                            )
                        cache[892040091] = method
                    }
                    (method as Method).invoke(null, state, keyProduct, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondProduct = key[secondIndex].code * 32718
                val secondTableChar = table[firstIndex]
                val mixed: Char =
                    try {
                        var method = cache[-1530874648]
                        if (method == null) {
                            val maxKeyShift = KeyEvent.getMaxKeyCode() shr 16
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val degreesSign =
                                if (degrees > 0.0) {
                                    1
                                } else if (degrees == 0.0) {
                                    0
                                } else {
                                    -1
                                }
                            val helperClass =
                                ReflectionCache.loadClass(
                                    maxKeyShift,
                                    (degreesSign + 41506).toChar(),
                                    elapsedCpuTime.compareTo(0L) + 49,
                                ) as Class<*>
                            method =
                                helperClass.getMethod(
                                    "",
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                )
                            cache[-1530874648] = method
                        }
                        (method as Method).invoke(null, secondProduct, secondTableChar.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                // The mixed table character and the helper-set state.value are written back at
                // secondIndex, so the next iteration sees the updated key and table.
                table[secondIndex] = mixed
                key[secondIndex] = state.value
                val current = key[secondIndex]
                val index = state.index
                // The output character is the XOR of the updated key character, the data character
                // and the three key fields each XORed with the constant; the Long result is cut to
                // Int and then to Char.
                output[index] =
                    (
                        current.code.toLong() xor
                            data[index].code.toLong() xor
                            (keyLong xor 0x6b39f31e43767ffeL) xor
                            (keyInt.toLong() xor 0x6b39f31e43767ffeL).toInt().toLong() xor
                            (keyChar.code.toLong() xor 0x6b39f31e43767ffeL).toInt().toChar().code.toLong()
                    ).toInt().toChar()
                // Advancing from the locally saved index ends the loop once every data character
                // has been written.
                state.index = index + 1
            }
            // Only slot 0 of out is written; the constructor casts it to String.
            out[0] = String(output)
        }
    }
}
