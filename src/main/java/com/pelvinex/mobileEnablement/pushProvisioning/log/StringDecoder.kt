/*
 * Builds strings from character data and uses them as text labels for wallet provisioning codes;
 * it also prints lines to standard output. describeWalletCode picks a branch for each of two named
 * codes, for null and for any other code. Each branch computes decode arguments from platform
 * calls and interns the string that decode writes into a one-slot array. decode walks the data
 * characters, calling four helper methods that it resolves by reflection and memoises in
 * ReflectionCache.methodCache. It combines each character with a running state character and the
 * keys set by initKeys.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.log

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.decode.DecodeState5
import java.lang.reflect.Method
import kotlin.math.sign

object StringDecoder {

    /**
     * decode updates counterB and counterA crosswise, each as the other plus a constant modulo
     * 128, so both stay in 0..127.
     */
    private var counterB: Int = 0
    private var counterA: Int = 1
    private var keyHigh    : Int   = 0
    private var keyLow     : Char  = 0.toChar()
    private var keyLong    : Long  = 0L
    /**
     * printLine, describeWalletCode and init advance stepIndex and opIndex against each other
     * modulo 128.
     */
    private var stepIndex: Int = 1
    private var opIndex: Int = 0

    init {
        // decode reads keyLong, keyHigh and keyLow for every character, so initKeys has to run
        // first; the init block runs on first access to the object.
        initKeys()
        opIndex = (stepIndex + 39) % 128
    }

    /**
     * Writes through println, moving the two step counters around the call: with stepIndex 1,
     * opIndex becomes 52 and stepIndex becomes 135 % 128 = 7.
     */
    fun printLine( text: String ) {
        opIndex = (stepIndex + 51) % 128
        println( text )
        stepIndex = (opIndex + 83) % 128
    }

    /**
     * Each branch hands decode a one-element array, casts slot 0 to String and returns the
     * interned copy, so equal labels share one instance.
     */
    fun describeWalletCode( code: VPSupportedWalletCode? ): String {
        return when ( code ) {

            VPSupportedWalletCode.GooglePayPushProvision -> {
                val result = arrayOfNulls<Any>(1)
                decode(ViewConfiguration.getEdgeSlop() shr 16, "", "", "",
                    KeyEvent.normalizeMetaState(0).toChar(), result)
                (result[0] as String).intern()
            }

            VPSupportedWalletCode.SamsungPayPushProvision -> {
                val result = arrayOfNulls<Any>(1)
                decode(1324212446 - KeyEvent.keyCodeFromString(""), "", "", "",
                    (SystemClock.elapsedRealtime().sign - 1).toChar(), result)
                val text = (result[0] as String).intern()
                val step = stepIndex + 3
                opIndex = step % 128
                if (step % 2 != 0) {
                    67 / 0
                }
                text
            }

            // Matching null as its own case gives a missing code a label of its own instead of
            // sending it to else.
            null -> {
                val result = arrayOfNulls<Any>(1)
                decode(TextUtils.lastIndexOf("", '0') + 1, "", "", "",
                    (Process.myPid() shr 22).toChar(), result)
                val text = (result[0] as String).intern()
                val step = opIndex + 117
                stepIndex = step % 128
                text
            }

            else -> {
                val result = arrayOfNulls<Any>(1)
                decode(1 - ViewConfiguration.getGlobalActionKeyTimeout().sign, "", "", "",
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(), result)
                (result[0] as String).intern()
            }
        }
    }

    private fun initKeys() {
        // decode XORs each of these values with the same 64-bit constant before mixing them into
        // an output character.
        this.keyLong = -2206348445899787981L
        this.keyHigh = 1131839486
        this.keyLow = '\u7ffe'
    }

    // Rebuilds a string from the given character data with reflectively loaded helpers; the result is stored in out[0]
    private fun decode(
        offset: Int,
        saltText: String?,
        dataText: String?,
        seedText: String?,
        mask: Char,
        out: Array<Any?>
    ) {
        // saltText, dataText and seedText must all be non-null, because the !! below throw
        // NullPointerException on null. salt needs at least one char for salt[0], and seed needs
        // at least three for seed[2].
        val seedChars = seedText?.toCharArray()
        val dataChars = dataText?.toCharArray()
        val saltChars: CharArray?
        if (saltText != null) {
            // counterA takes counterB + 101 modulo 128; with counterB at 0 the step is 101, which
            // is odd, so the copy below goes ahead.
            val step = counterB + 101
            counterA = step % 128
            if (step % 2 == 0) {
                saltText.toCharArray()
                throw NullPointerException()
            }
            saltChars = saltText.toCharArray()
        } else {
            saltChars = null
        }
        val state = DecodeState5()
        // salt and seed are working copies that the loop overwrites, which leaves the caller's
        // arrays as they were. mask flips salt[0] and offset shifts seed[2] once, before the loop
        // starts.
        val saltLength = saltChars!!.size
        val salt = CharArray(saltLength)
        val seedLength = seedChars!!.size
        val seed = CharArray(seedLength)
        System.arraycopy(saltChars, 0, salt, 0, saltLength)
        System.arraycopy(seedChars, 0, seed, 0, seedLength)
        salt[0] = (salt[0].code xor mask.code).toChar()
        seed[2] = (seed[2].code + offset).toChar()
        val dataLength = dataChars!!.size
        val output = CharArray(dataLength)
        // state.index is the loop cursor: each pass fills output[index] and adds one, so output is
        // exactly as long as the data.
        state.index = 0
        // Helper methods are looked up once and cached by key
        val cache = ReflectionCache.methodCache
        while (state.index < dataLength) {
            val first = try {
                // The first helper returns an index into seed, called first. The second returns an
                // index used for both salt and seed, called second.
                var method = cache[304829431]
                if (method == null) {
                    method = (ReflectionCache.resolveClass(TextUtils.indexOf("", '0', 0, 0) + 1,
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 41507).toChar(),
                        Drawable.resolveOpacity(0, 0) + 50) as Class<*>).getMethod("", Any::class.java)
                    cache[304829431] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException;
                // rethrowing the cause passes the helper's own exception on, or the caught one
                // when it has no cause.
                throw e.cause ?: e
            }
            val second = try {
                var method = cache[938882170]
                if (method == null) {
                    method = (ReflectionCache.resolveClass(TextUtils.indexOf("", ""),
                        (View.resolveSize(0, 0) + 41506).toChar(),
                        50 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)) as Class<*>).getMethod("", Any::class.java)
                    cache[938882170] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // index % 4 only picks salt[0..3], so once the data has four or more chars the salt
            // needs at least four.
            val mixed = salt[state.index % 4].code * 32718
            val seedChar = seed[first]
            try {
                var method = cache[892040091]
                if (method == null) {
                    val deadChar = KeyEvent.getDeadChar(0, 0)
                    val classKey = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 41506).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    val clazz = ReflectionCache.resolveClass(deadChar, classKey,
                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 49) as Class<*>
                    method = clazz.getMethod("", Any::class.java,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[892040091] = method
                }
                (method as Method).invoke(null, state, mixed, seedChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val mixedNext = salt[second].code * 32718
            val seedNext = seed[first]
            val replaced = try {
                var method = cache[-1530874648]
                if (method == null) {
                    val clazz = ReflectionCache.resolveClass(TextUtils.getCapsMode("", 0, 0),
                        (41506 - View.getDefaultSize(0, 0)).toChar(),
                        50 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)) as Class<*>
                    method = clazz.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1530874648] = method
                }
                (method as Method).invoke(null, mixedNext, seedNext.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The fourth helper's char replaces seed[second], and state.current, read after the
            // helpers run, replaces salt[second]. Each pass therefore changes what the next pass
            // reads.
            seed[second] = replaced
            val current = state.current
            salt[second] = current
            val position = state.index
            // The XOR of state.current, the data char and the three constant-adjusted keys is cut
            // to its low 16 bits by toInt().toChar().
            output[position] = ((current.code xor dataChars[position].code).toLong()
                    xor (keyLong xor 0x6b39f31e43767ffeL)
                    xor (keyHigh.toLong() xor 0x6b39f31e43767ffeL).toInt().toLong()
                    xor (keyLow.code.toLong() xor 0x6b39f31e43767ffeL).toInt().toChar().code.toLong()).toInt().toChar()
            state.index = position + 1
        }
        val text = String(output)
        // counterB becomes counterA + 121 modulo 128 before the result is handed to the caller
        // through out[0].
        val step = counterA + 121
        counterB = step % 128
        out[0] = text
    }

}
