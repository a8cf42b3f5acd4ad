/*
 * Posts platform info through an encrypted POST service on an IO coroutine and reports the outcome
 * to a RequestCallback: success hands over a fresh EncryptedNonce, failure hands over the error.
 * Before each report a log prefix is built at runtime by a private decoder in the companion. The
 * decoder shifts each character, passes it through a static method found by reflection and cached
 * in ReflectionCache, and may then rotate or reverse the buffer. It returns its text through a
 * one-element array that the caller reads. The names of the reflected methods are built from a
 * byte seed.
 */
package com.pelvinex.mobileEnablement.displayCard.factory

import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import com.pelvinex.mobileEnablement.displayCard.request2.Observer
import com.pelvinex.mobileEnablement.displayCard.request2.RequestCallback
import com.pelvinex.mobileEnablement.displayCard.cipher.CharCursor
import com.pelvinex.mobileEnablement.displayCard.nonce.EncryptedNonce
import com.pelvinex.mobileEnablement.displayCard.nonce.PlatformInfo
import com.pelvinex.mobileEnablement.displayCard.network2.EncryptedPostService
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult

import java.lang.reflect.Method

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as an Observer; every result is sent to nonceStore with this fetcher as the source
 * argument.
 */
class NonceFetcher(
    private val environmentConfiguration: EnvironmentConfiguration,
    private val httpConfiguration: HttpConfiguration,
    val nonceStore: RequestCallback
) : Observer {
    /**
     * Built once per fetcher from the constructor's configurations and reused for every update.
     */
    private var nonceApi: EncryptedPostService = EncryptedPostService(environmentConfiguration, httpConfiguration)

    /**
     * Each call makes a new local scope on Dispatchers.IO and returns at once, so nonceStore is
     * called later on an IO thread.
     */
    override fun onUpdate(platformInfo: PlatformInfo) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val result = nonceApi.postEncryptedData(platformInfo)
            // Only Success and Failure are handled; a result of any other kind reports nothing.
            if (result is NetworkResult.Success) {
                // decryptString has no return value; it writes its text into slot 0 of this array.
                val out = arrayOfNulls<Any>(1)
                decryptString(
                    "",
                    TextUtils.getCapsMode("", 0, 0) + 28,
                    MotionEvent.axisFromString("") + 147,
                    false,
                    View.resolveSizeAndState(0, 0, 0) + 10,
                    out
                )
                // The cast relies on decryptString always filling out[0] with a String; intern
                // returns the pooled instance.
                val message = (out[0] as String).intern()
                Logger.log(message + result.result)
                // The payload must be an EncryptedNonce or the cast throws inside the coroutine;
                // only encNonce is carried into the new object.
                val encNonce = (result.result as EncryptedNonce).encNonce
                // The label is needed because a bare this inside launch is the CoroutineScope, not
                // the fetcher.
                nonceStore.onSuccess(this@NonceFetcher, EncryptedNonce(encNonce))
            } else if (result is NetworkResult.Failure) {
                val out = arrayOfNulls<Any>(1)
                decryptString(
                    "",
                    54 - KeyEvent.getModifierMetaStateMask().toByte(),
                    149 - TextUtils.getCapsMode("", 0, 0),
                    false,
                    36 - View.MeasureSpec.makeMeasureSpec(0, 0),
                    out
                )
                val message = (out[0] as String).intern()
                Logger.log(message + result.error)
                nonceStore.onError(this@NonceFetcher, result.error)
            }
        }
    }

    /**
     * Decoder state shared by all NonceFetcher instances.
     */
    companion object {

        /** Passed with every character to the reflective character transform. */
        private const val CHAR_KEY: Int = -377411386

        /** Source bytes for the reflectively looked-up method names. */
        private val methodNameSeed: ByteArray? = byteArrayOf()

        /**
         * counterSeed is only read here; each step stores (counterSeed + k) % 128 in counterState,
         * so with the seed at 0 the entry step gives 67.
         */
        private var counterSeed: Int = 0
        private var counterState: Int = 1

        /**
         * Decodes [source] into [out] at index 0: shifts every character by [base],
         * transforms it through a reflectively loaded method, then optionally
         * rotates the result by [rotation] and reverses it.
         */
        private fun decryptString(
            source: String,
            length: Int,
            base: Int,
            reverse: Boolean,
            rotation: Int,
            out: Array<Any?>
        ) {
            val entry = counterSeed + 67
            counterState = entry % 128
            val chars = source.toCharArray()
            // The cursor holds index, current and shift so that the reflected advance method can
            // change the loop index through the object.
            val cursor = CharCursor()
            var result = CharArray(length)
            cursor.index = 0
            // chars[position] is read for every index below length, so source needs at least
            // length characters.
            while (cursor.index < length) {
                val step = counterSeed + 37
                counterState = step % 128
                val position = cursor.index
                cursor.current = chars[position]
                // Adds base to the character code and truncates to 16 bits; base 10 on 'A' (65)
                // gives 75, 'K'.
                val shifted = (base + cursor.current.code).toChar()
                result[position] = shifted
                val transformed = try {
                    val args = arrayOf<Any?>(shifted.code, CHAR_KEY)
                    val cache = ReflectionCache.methodCache
                    // The first lookup loads the owner class, finds a two-int method and stores it
                    // under this key; later calls skip the lookup, and the null receiver makes it
                    // a static call.
                    var method: Any? = cache[-2080689191]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 48,
                            (51596 - View.MeasureSpec.getSize(0)).toChar(),
                            Gravity.getAbsoluteGravity(0, 0) + 2131
                        ) as Class<*>
                        method = owner.getMethod(
                            methodName(-1, 0, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-2080689191] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the callee's exception in InvocationTargetException;
                    // rethrowing the cause surfaces the real one.
                    throw e.cause ?: e
                }
                result[position] = transformed
                // advances the cursor
                try {
                    // The loop ends only if this call raises cursor.index, because nothing else in
                    // the loop changes it.
                    val args = arrayOf<Any?>(cursor, cursor)
                    val cache = ReflectionCache.methodCache
                    var method: Any? = cache[1654512762]
                    if (method == null) {
                        // The sign of this value (1, 0 or -1) is subtracted from the third
                        // loadClass argument.
                        val quarterSeconds = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectionCache.loadClass(
                            KeyEvent.keyCodeFromString("") + 46,
                            (13274 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                            710 - (if (quarterSeconds > 0.0) 1 else if (quarterSeconds == 0.0) 0 else -1)
                        ) as Class<*>
                        method = owner.getMethod(methodName(-1, 0, 1), Any::class.java, Any::class.java)
                        cache[1654512762] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by rotation: "abcde" with 2 becomes "cdeab"; rotation above length
            // makes arraycopy throw.
            if (rotation > 0) {
                cursor.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - cursor.shift, cursor.shift)
                System.arraycopy(copy, cursor.shift, result, 0, length - cursor.shift)
            }
            // Fills reversed[i] from result[length - 1 - i]; with counterSeed 0 the step is 63,
            // which is odd, so the index starts at 0.
            if (reverse) {
                val step = counterSeed + 63
                counterState = step % 128
                val reversed = CharArray(length)
                // When the step is even the index starts at 1 and reversed[0] stays the zero
                // character.
                cursor.index = if (step % 2 == 0) 1 else 0
                while (cursor.index < length) {
                    val innerStep = counterSeed + 23
                    counterState = innerStep % 128
                    reversed[cursor.index] = result[length - cursor.index - 1]
                    // advances the cursor
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = ReflectionCache.methodCache
                        // This uses the same key as the forward loop, so both loops share one
                        // cached advance method.
                        var method: Any? = cache[1654512762]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                TextUtils.getOffsetBefore("", 0) + 46,
                                (TextUtils.indexOf("", '0', 0) + 13275).toChar(),
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 710
                            ) as Class<*>
                            method = owner.getMethod(methodName(-1, 0, 1), Any::class.java, Any::class.java)
                            cache[1654512762] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            // Writes a new String built from the final buffer into the caller's slot.
            out[0] = String(result)
        }

        /** Builds a method name from [methodNameSeed]; each byte becomes one character. */
        private fun methodName(first: Byte, half: Int, third: Byte): String {
            var index = first + 4
            val last = half * 2
            val seed = methodNameSeed
            // Sets the first byte; each later byte is the previous value minus seed[index], with
            // index starting at first + 4 and advanced before each read.
            var value = 105 - third * 3
            val bytes = ByteArray(last + 1)
            // With no seed the first byte becomes index - value; any further byte would then fail
            // on seed!!.
            if (seed == null) {
                value = index - value
            }
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // The last position sets the array size, so a request of half 2 yields five
                    // characters.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                position++
                index++
                value -= seed!![index]
            }
        }
    }
}
