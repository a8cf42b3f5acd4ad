/*
 * Runs a test scenario in which any card details outcome prints one console line and then reports
 * the EmptyEncryptedPayloadForCardDetails error to the listener. The companion builds a shared
 * prefix once at class load, placing the scenario name between two decoded strings, and both
 * callbacks put it at the start of their output. Every literal message comes from decode, which
 * passes each character through two helpers found by reflection and cached in
 * ReflectionCache.methodCache, then XORs the result with a key derived from keyMask. initKeyMask
 * must run before any decode, so the companion init calls it first. decodeState and decodeSeed are
 * updated along the way but never change the decoded text.
 */
package com.pelvinex.mobileEnablement.testScenarios

import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.runtime.strings.DecodeContext
import com.pelvinex.mobileEnablement.displayCardFeature.VDCCardDetailsResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardListener
import com.pelvinex.mobileEnablement.displayCardService.model.VDCError
import com.pelvinex.mobileEnablement.displayCardService.model.VDCErrorType
import com.pelvinex.mobileEnablement.testScenarios.util.ConsolePrinter
import com.pelvinex.mobileEnablement.testScenarios.util.VDCTestScenario
import java.lang.reflect.Method
import unnamed.ReflectionCache

/**
 * Takes the listener only to pass it to the parent, whose listener property receives the final
 * failure report.
 */
class CardDetailsTestScenario(listener: VisaDisplayCardListener) : UserProfileSuccessfulScenario(listener) {

    companion object {
        private var decodeState = 0
        private var decodeSeed = 1
        private var keyMask = 0L
        private var flowState = 0
        private var flowSeed = 1
        /**
         * Set once in init and read by both callbacks, so its text opens every printed line.
         */
        private val prefix: String

        init {
            // Must come before the first decode, because decode XORs every value with a mask built
            // from keyMask, which is still 0 until this runs.
            initKeyMask()
            val firstOut = arrayOfNulls<Any>(1)
            // getThreadPriority returns a value in -20..19, so adding 20 gives 0..39 and shifting
            // right by 6 gives 0, which makes the key 39293.
            decode("", ((Process.getThreadPriority(0) + 20) shr 6) + 39293, firstOut)
            val first = (firstOut[0] as String).intern()
            val scenarioName = VDCTestScenario.EmptyEncryptedPayloadForCardDetails.name
            val secondOut = arrayOfNulls<Any>(1)
            // The trimmed length of an empty string is 0, so the key is 60413.
            decode("", TextUtils.getTrimmedLength("") + 60413, secondOut)
            prefix = first + scenarioName + (secondOut[0] as String).intern()
            // Control-flow counters; the guarded division is never reached with these start values.
            val next = flowState + 35
            flowSeed = next % 128
            if (next % 2 == 0) {
                val trap = 99 / 0
            }
        }

        internal fun initKeyMask() {
            keyMask = -8499251231184606364L
        }

        // Decodes an obfuscated string through reflectively resolved helper methods and stores it in out[0].
        private fun decode(encoded: String, key: Int, out: Array<Any?>) {
            val next = decodeSeed + 65
            decodeState = next % 128
            val chars = encoded.toCharArray()
            val context = DecodeContext()
            context.key = key
            val length = chars.size
            // Holds one long per input character. The first loop fills it and the second narrows
            // each value to a char.
            val values = LongArray(length)
            context.index = 0
            // Nothing in this method advances context.index. Only the reflective helpers, which
            // receive the context, can do that, so whether the loop ends depends on them.
            while (context.index < chars.size) {
                val position = context.index
                val cache = ReflectionCache.methodCache
                val value = try {
                    val args = arrayOf<Any?>(chars[position].code, context, context)
                    // The resolved Method is stored under a fixed key, so loadClass and getMethod
                    // run only while the cache has no entry for it.
                    var method = cache[1497573581]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 7,
                            (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                            Drawable.resolveOpacity(0, 0)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[1497573581] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps the helper's exception, so the cause is rethrown to keep
                    // the helper's own exception. If there is no cause, the original is rethrown.
                    throw e.cause ?: e
                }
                // The mask is keyMask XOR a fixed constant, so any change to keyMask changes every
                // decoded character.
                values[position] = value xor (keyMask xor 0x45ca071ea07cd951L)
                try {
                    val args = arrayOf<Any?>(context, context)
                    var method = cache[-1702778346]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            (Process.myPid() shr 22) + 7,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                            TextUtils.indexOf("", "")
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1702778346] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val step = decodeState + 79
                decodeSeed = step % 128
            }
            val result = CharArray(length)
            context.index = 0
            while (context.index < chars.size) {
                val position = context.index
                // Converting with toInt and then toChar keeps only the low 16 bits of each value.
                result[position] = values[position].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(context, context)
                    val cache = ReflectionCache.methodCache
                    // This uses the same cache key as the first loop, so the Method resolved there
                    // is reused. The loadClass arguments below matter only if that entry is
                    // missing.
                    var method = cache[-1702778346]
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        method = (ReflectionCache.loadClass(
                            8 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                            (-1 - MotionEvent.axisFromString("")).toChar(),
                            ExpandableListView.getPackedPositionGroup(0L)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1702778346] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result is returned through out[0]. Callers cast it to String and intern it.
            out[0] = String(result)
        }
    }

    override fun cardDetailsSuccess(
        cardInterface: VisaDisplayCardInterface,
        vdcCardDetailsResponse: VDCCardDetailsResponse
    ) {
        val out = arrayOfNulls<Any>(1)
        // For an empty string at offset 0, getOffsetAfter returns 0, so the key is 56009.
        decode("", 56009 - TextUtils.getOffsetAfter("", 0), out)
        val message = (out[0] as String).intern()
        // Even on success, the line names the EmptyEncryptedPayloadForCardDetails type, and
        // reportProfile then reports that error as a failure.
        val type = VDCErrorType.EmptyEncryptedPayloadForCardDetails
        ConsolePrinter.printLine(prefix + message + type.code + " " + type.description)
        this.reportProfile(cardInterface = cardInterface)
        val next = flowSeed + 1
        flowState = next % 128
    }

    override fun cardDetailsFailure(
        cardInterface: VisaDisplayCardInterface,
        vdcError: VDCError
    ) {
        val firstOut = arrayOfNulls<Any>(1)
        decode("", MotionEvent.axisFromString("") + 49598, firstOut)
        val first = (firstOut[0] as String).intern()
        val code = vdcError.code
        val description = vdcError.description
        val secondOut = arrayOfNulls<Any>(1)
        // For any key repeat timeout under 65536 ms, the shift gives 0, which makes the key 62701.
        decode("", (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 62701, secondOut)
        val second = (secondOut[0] as String).intern()
        val type = VDCErrorType.EmptyEncryptedPayloadForCardDetails
        // The incoming error's code and description are printed here, but the listener still
        // receives the fixed type instead of vdcError.
        ConsolePrinter.printLine(prefix + first + code + description + second + type.code + " " + type.description)
        this.reportProfile(cardInterface = cardInterface)
        val next = flowSeed + 5
        flowState = next % 128
    }

    /**
     * Calls only the listener's failure callback, never its success callback. It passes a new
     * VDCError built from the fixed type's code and description and an empty final argument.
     */
    private fun reportProfile(cardInterface: VisaDisplayCardInterface) {
        val type = VDCErrorType.EmptyEncryptedPayloadForCardDetails
        this.listener.cardDetailsFailure(
            cardInterface,
            VDCError(type, type.code, type.description, "")
        )
        val next = flowSeed + 43
        flowState = next % 128
        if (next % 2 != 0) {
            val trap = 0 / 0
        }
    }

}
