/*
 * Wraps a VisaDisplayCardListener for the EmptyEncryptedPayloadForUserProfile test scenario, so
 * that both user-profile callbacks reach the delegate as a failure carrying that error type. Each
 * callback writes a line through ConsolePrinter, built from TAG, a decoded label and the error
 * type's code and description, then calls notifyProfileFailure. Every label, and TAG itself, is
 * built at runtime by decode. decode runs a char-by-char keystream loop through helper methods
 * that it looks up by reflection and caches in ReflectionCache.methods. The companion's init must
 * call initKeys before its first decode, because decode mixes longKey, intKey and charKey into
 * every output char.
 */
package com.pelvinex.mobileEnablement.testScenarios

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.decoder.support.CipherState
import com.pelvinex.mobileEnablement.displayCardFeature.VDCUserProfileResponse
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardInterface
import com.pelvinex.mobileEnablement.displayCardFeature.VisaDisplayCardListener
import com.pelvinex.mobileEnablement.displayCardService.model.VDCError
import com.pelvinex.mobileEnablement.displayCardService.model.VDCErrorType
import com.pelvinex.mobileEnablement.testScenarios.util.ConsolePrinter
import com.pelvinex.mobileEnablement.testScenarios.util.VDCTestScenario
import java.lang.reflect.Method
import unnamed.ReflectionCache

/**
 * The inherited delegate is the listener that receives the substituted failure; only the two
 * user-profile callbacks are overridden here.
 */
class UserProfileTestListener(delegate: VisaDisplayCardListener) : DelegatingDisplayCardListener(delegate) {

    /**
     * The userProfile argument is ignored, so even a successful profile fetch is reported to the
     * delegate as the scenario's failure.
     */
    override fun userProfileSuccess(visaDisplayCardInterface: VisaDisplayCardInterface, userProfile: VDCUserProfileResponse) {
        // Seed and offset come from platform calls with fixed arguments and are passed to decode,
        // which applies them to the first key char and the third table char.
        val seed = (TextUtils.indexOf("", '0') + 1).toChar()
        val offset = android.os.Process.getGidForName("") - 1826822841
        // decode has no return value; it writes its string into slot 0 of this one-element array
        // once its loop finishes.
        val labelResult = arrayOfNulls<Any>(1)
        decode(seed, offset, "\u0000\u0000\u0000\u0000", "", "", labelResult)
        val label = (labelResult[0] as String).intern()
        val errorType = VDCErrorType.EmptyEncryptedPayloadForUserProfile
        // The logged line reads TAG, then the label, then the error code, a space and the
        // description, with nothing between label and code.
        ConsolePrinter.printLine(TAG + label + errorType.code + " " + errorType.description)
        notifyProfileFailure(visaDisplayCardInterface)
        val step = flowCounter + 71
        flowCheck = step % 128
        if (step % 2 == 0) {
            val unused = 44 / 0
        }
    }

    /**
     * The delegate's own error is used only in the log line; the delegate then receives the
     * scenario's error instead of it.
     */
    override fun userProfileFailure(visaDisplayCardInterface: VisaDisplayCardInterface, error: VDCError) {
        val seed = View.resolveSizeAndState(0, 0, 0).toChar()
        val offset = 161171691 - Gravity.getAbsoluteGravity(0, 0)
        val labelResult = arrayOfNulls<Any>(1)
        decode(seed, offset, "\u0000\u0000\u0000\u0000", "", "", labelResult)
        val label = (labelResult[0] as String).intern()
        val code = error.code
        val description = error.description
        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val separatorSeed = (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1).toChar()
        // Shifting right by 16 keeps only the high bits of the duration, so short durations give
        // 0.
        val separatorOffset = ViewConfiguration.getPressedStateDuration() shr 16
        val separatorResult = arrayOfNulls<Any>(1)
        decode(separatorSeed, separatorOffset, "\u0000\u0000\u0000\u0000", "", "", separatorResult)
        val separator = (separatorResult[0] as String).intern()
        val errorType = VDCErrorType.EmptyEncryptedPayloadForUserProfile
        // The original code and description come first, then the decoded separator, then the
        // scenario error's code and description.
        ConsolePrinter.printLine(TAG + label + code + description + separator + errorType.code + " " + errorType.description)
        notifyProfileFailure(visaDisplayCardInterface)
        val step = flowCounter + 123
        flowCheck = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Shared by both callbacks, so the delegate always gets the same VDCError, built from the
     * scenario type's code and description.
     */
    private fun notifyProfileFailure(visaDisplayCardInterface: VisaDisplayCardInterface) {
        val errorType = VDCErrorType.EmptyEncryptedPayloadForUserProfile
        delegate.userProfileFailure(visaDisplayCardInterface, VDCError(errorType, errorType.code, errorType.description, ""))
        val step = flowCounter + 59
        flowCheck = step % 128
        if (step % 2 == 0) {
            val unused = 61 / 0
        }
    }

    companion object {
        private var decodeCounter = 0
        private var decodeCheck = 1
        /**
         * These keys stay zero until initKeys runs, and decode XORs all three into each output
         * char.
         */
        private var intKey = 0
        private var longKey = 0L
        private var charKey = '\u0000'
        private var flowCounter = 0
        private var flowCheck = 0

        /**
         * Assigned once in init as a decoded prefix, the scenario's enum name and a decoded
         * suffix.
         */
        private val TAG: String

        init {
            flowCheck = 1
            // Must run before the first decode below so that the keys used for the prefix and
            // suffix are set.
            initKeys()
            val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val prefixSeed = ((if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 36683).toChar()
            val prefixOffset = Drawable.resolveOpacity(0, 0) + 1754056303
            val prefixResult = arrayOfNulls<Any>(1)
            decode(prefixSeed, prefixOffset, "\u0000\u0000\u0000\u0000", "", "", prefixResult)
            val prefix = (prefixResult[0] as String).intern()
            val scenario = VDCTestScenario.EmptyEncryptedPayloadForUserProfile.name
            val cpuTime = android.os.Process.getElapsedCpuTime()
            // cpuTime's sign (-1, 0 or 1) is subtracted from 29809, so a positive CPU time gives a
            // seed of 29808.
            val suffixSeed = (29809 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar()
            val suffixOffset = TextUtils.lastIndexOf("", '0') + 1
            val suffixResult = arrayOfNulls<Any>(1)
            decode(suffixSeed, suffixOffset, "\u0000\u0000\u0000\u0000", "", "", suffixResult)
            // TAG is assigned after both decode calls have filled their result arrays.
            TAG = prefix + scenario + (suffixResult[0] as String).intern()
            val step = flowCounter + 45
            flowCheck = step % 128
            if (step % 2 == 0) {
                val unused = 60 / 0
            }
        }

        private fun initKeys() {
            longKey = 1219752439825584219L
            intKey = -1447538597
            charKey = '\uc84b'
        }

        /**
         * Decodes [cipherText] with a keystream derived from [keyText], [tableText], [seed] and [offset],
         * using reflectively loaded helper methods; the decoded string is stored in result[0].
         */
        private fun decode(seed: Char, offset: Int, tableText: String?, keyText: String?, cipherText: String?, result: Array<Any?>) {
            // All three strings must be non-null: a null input leaves its array null, and the !!
            // where it is used then throws NullPointerException.
            val cipherChars: CharArray?
            if (cipherText != null) {
                val step = decodeCheck + 55
                decodeCounter = step % 128
                if (step % 2 != 0) {
                    cipherText.toCharArray()
                    throw NullPointerException()
                }
                cipherChars = cipherText.toCharArray()
            } else {
                cipherChars = null
            }
            val keyChars = keyText?.toCharArray()
            val tableChars: CharArray?
            if (tableText != null) {
                val step = decodeCounter + 55
                decodeCheck = step % 128
                tableChars = tableText.toCharArray()
            } else {
                tableChars = null
            }
            val state = CipherState()
            val keyLength = keyChars!!.size
            // The working copies are changed during the loop: keyCopy is indexed up to 3 by
            // state.index % 4, and tableCopy[2] is adjusted. The key therefore needs at least four
            // chars, and the table at least three.
            val keyCopy = CharArray(keyLength)
            val tableLength = tableChars!!.size
            val tableCopy = CharArray(tableLength)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
            keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
            tableCopy[2] = (tableCopy[2].code + offset).toChar()
            // Exactly one output char is produced for each cipher char, in order.
            val outputLength = cipherChars!!.size
            val output = CharArray(outputLength)
            // state.index is both the loop counter and the output position; the reflected helpers
            // receive the same state object.
            state.index = 0
            while (state.index < outputLength) {
                // Each helper is looked up by a fixed integer key. The Method is resolved through
                // ReflectionCache.loadClass only when that slot is empty, then stored, so later
                // iterations and later calls reuse it.
                val methods = ReflectionCache.methods
                val first: Int
                try {
                    val args = arrayOf<Any?>(state)
                    var method = methods[264748412]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(6 - ImageFormat.getBitsPerPixel(0), KeyEvent.getDeadChar(0, 0).toChar(),
                                View.combineMeasuredStates(0, 0)) as Class<*>).getMethod("", Any::class.java)
                        methods[264748412] = method
                    }
                    // The first helper's Int result is later used as an index into tableCopy, so
                    // it must fall within the table's bounds.
                    first = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                val second: Int
                try {
                    val args = arrayOf<Any?>(state)
                    var method = methods[476099325]
                    if (method == null) {
                        val classIndex = KeyEvent.getDeadChar(0, 0) + 7
                        val minVolume = AudioTrack.getMinVolume()
                        method = (ReflectionCache.loadClass(classIndex, (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                -16777216 - Color.rgb(0, 0, 0)) as Class<*>).getMethod("", Any::class.java)
                        methods[476099325] = method
                    }
                    // The second helper's Int chooses which keyCopy and tableCopy slots are read
                    // and overwritten later in this iteration.
                    second = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // Cycles through the first four key chars; at index 5, for example, keyCopy[1] is
                // multiplied by 32718.
                val mixed = keyCopy[state.index % 4].code * 32718
                val tableChar = tableCopy[first]
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = tableChar.code
                    args[1] = mixed
                    args[0] = state
                    var method = methods[1434082645]
                    if (method == null) {
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val classIndex = (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 6
                        val classKey = (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.loadClass(classIndex, classKey,
                                1 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)) as Class<*>
                        val parameterTypes = arrayOfNulls<Class<*>>(3)
                        parameterTypes[0] = Any::class.java
                        parameterTypes[1] = Int::class.javaPrimitiveType
                        parameterTypes[2] = Int::class.javaPrimitiveType
                        method = owner.getMethod("", *parameterTypes)
                        methods[1434082645] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                val mixedNext = keyCopy[second].code * 32718
                val tableNext = tableCopy[first]
                val decoded: Char
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = tableNext.code
                    args[0] = mixedNext
                    var method = methods[100984881]
                    if (method == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ReflectionCache.loadClass((if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 6,
                                View.combineMeasuredStates(0, 0).toChar(), View.getDefaultSize(0, 0)) as Class<*>
                        val parameterTypes = arrayOfNulls<Class<*>>(2)
                        parameterTypes[0] = Int::class.javaPrimitiveType
                        parameterTypes[1] = Int::class.javaPrimitiveType
                        method = owner.getMethod("", *parameterTypes)
                        methods[100984881] = method
                    }
                    // The fourth helper maps the two Ints to one Char, which replaces a table
                    // entry.
                    decoded = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // Writing back into tableCopy and keyCopy changes what later iterations read, so
                // each output char depends on all earlier steps.
                tableCopy[second] = decoded
                keyCopy[second] = state.value
                val current = keyCopy[second]
                val position = state.index
                // Each stored key is first XORed with the same 64-bit constant. The intKey and
                // charKey terms are truncated to Int and Char, and the final toInt().toChar()
                // keeps only the low 16 bits of the combined value.
                val mixedLong = current.code.toLong() xor cipherChars[position].code.toLong() xor (longKey xor 0x10ed6e61a9b8505bL)
                output[position] = ((intKey.toLong() xor 0x10ed6e61a9b8505bL).toInt().toLong() xor mixedLong xor
                        (charKey.code.toLong() xor 0x10ed6e61a9b8505bL).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = position + 1
            }
            // The whole output array becomes result[0], so the caller's string has the cipher
            // text's length.
            result[0] = String(output)
        }
    }
}
