/*
 * Wraps a token details listener so that every get token details result, success or failure,
 * reaches the wrapped delegate as a success whose response is built from scenarioName. Each
 * callback first logs a line naming the scenario chosen by resolveScenario, the wallet code, and
 * the result it replaces, then calls notifyDetailsSuccess. The companion object holds mutable
 * decoding state (xorKey, flags, seed, alphabet) that both decode helpers read. Those helpers find
 * their per-character helper methods by reflection and keep them in ReflectionCache.methodCache
 * under integer ids.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.scenario

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.VPError
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.VPTestScenario
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsListener
import com.pelvinex.mobileEnablement.pushProvisioning.VPTokenDetailsResponse
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.codec.IndexCursor
import com.pelvinex.mobileEnablement.pushProvisioning.codec.KeyedCursor
import com.pelvinex.mobileEnablement.pushProvisioning.log.StringDecoder
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Test scenario listener that replaces every get token details result with a success
 * response carrying the configured token status.
 */

class TokenDetailsTestListener(
    listener: VPTokenDetailsListener,
    @JvmField var walletCode: VPSupportedWalletCode,
    @JvmField var scenarioName: String = decodeWithKey("", 23198 - SystemClock.elapsedRealtime().sign).intern()
) : TokenDetailsListenerWrapper(listener) {

    /**
     * Companion state is shared by every instance; decodeWithKey reads xorKey, and decodeWithTable
     * reads useBytes, useChars, seed and alphabet, so changing any of them changes every later
     * decode.
     */
    companion object {
        private var xorKey: Long = -6018303722506047108L
        private var useBytes: Boolean = true
        private var useChars: Boolean = true
        private var seed: Int = 2063073057
        /**
         * When non-null, decodeWithTable maps each entry through a reflective helper before using
         * the array as its lookup table; when null, the table stays null and the non-null
         * assertions in every branch throw.
         */
        private var alphabet: CharArray? = charArrayOf()

        /**
         * Maps the stored scenario value to a log prefix: a match with the decoded string yields
         * the GetTokenDetailsSuccessful label, and any other value, including an unexpected one,
         * yields the suspend-status label.
         */
        private fun resolveScenario(scenario: String): String {
            return when (scenario) {
                decodeWithTable(null, 126 - KeyEvent.getModifierMetaStateMask().toByte(), null, "").intern()
                -> "TestScenario:  ".plus(VPTestScenario.GetTokenDetailsSuccessful.name)
                else -> "TestScenario:  ".plus(VPTestScenario.GetTokenDetailsSuccessfulWithSuspendStatus.name)
            }
        }

        // Decodes an embedded string by running each character through the reflectively loaded cipher helpers.
        private fun decodeWithKey(data: String, key: Int): String {
            val chars = data.toCharArray()
            // The cursor carries both the key and the running index, and the same object is passed
            // to every reflective helper, so the helpers can read and change its state between
            // characters.
            val cursor = KeyedCursor()
            cursor.key = key
            val length = chars.size
            val values = LongArray(length)
            // Each helper is looked up once per cache id and reused, so only the first decode in
            // the process pays for the class load and getMethod.
            val cache = ReflectionCache.methodCache
            cursor.index = 0
            // This loop never advances cursor.index itself, so it ends only because the second
            // reflective call changes the cursor it is given.
            while (cursor.index < chars.size) {
                val index = cursor.index
                val value = try {
                    var method = cache[2118262480]
                    if (method == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        method = (ReflectionCache.loadClass(
                            MotionEvent.axisFromString("") + 1,
                            (elapsedCpuTime.sign + 41505).toChar(),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 50
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[2118262480] = method
                    }
                    (method as Method).invoke(null, chars[index].code, cursor, cursor) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps what the helper throws in an InvocationTargetException;
                    // rethrowing the cause makes callers see the helper's own exception.
                    throw e.cause ?: e
                }
                // The key applied to every character is xorKey combined with a fixed constant, so
                // changing xorKey changes every value this method produces.
                values[index] = value xor (xorKey xor 0x5f0fa6fe9cebb634L)
                try {
                    var method = cache[-1497967375]
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        method = (ReflectionCache.loadClass(
                            KeyEvent.normalizeMetaState(0),
                            (ExpandableListView.getPackedPositionType(0L) + 41506).toChar(),
                            51 - globalActionKeyTimeout.sign
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-1497967375] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // A second pass turns the stored longs into characters, reusing the same cursor after
            // resetting its index to zero.
            val result = CharArray(length)
            cursor.index = 0
            while (cursor.index < chars.size) {
                val index = cursor.index
                // Only the low 16 bits survive Long to Int to Char, so any higher bits of the
                // decoded value are dropped.
                result[index] = values[index].toInt().toChar()
                try {
                    var method = ReflectionCache.methodCache[-1497967375]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            ViewConfiguration.getKeyRepeatDelay() shr 16,
                            (Color.alpha(0) + 41506).toChar(),
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 50
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-1497967375] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(result)
        }

        // Decodes an embedded string by reading its codes in reverse and mapping them through the substitution table.
        private fun decodeWithTable(codes: IntArray?, offset: Int, text: String?, latinText: String?): String {
            // ISO-8859-1 maps each character up to 0xFF to a single byte, so the byte array has
            // exactly one entry per character of latinText.
            val bytes = latinText?.toByteArray(Charsets.ISO_8859_1)
            val chars = text?.toCharArray()
            val cursor = IndexCursor()
            var table = alphabet
            if (table != null) {
                val mapped = CharArray(table.size)
                for (position in 0 until table.size) {
                    val entry = table[position]
                    val decoded = try {
                        var method = ReflectionCache.methodCache[-373755313]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            method = (ReflectionCache.loadClass(
                                KeyEvent.normalizeMetaState(0),
                                (41506 - TextUtils.getOffsetBefore("", 0)).toChar(),
                                zoomControlsTimeout.sign + 49
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[-373755313] = method
                        }
                        (method as Method).invoke(null, entry.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[position] = decoded
                }
                // The mapped copy replaces the local table only, so alphabet itself is left
                // unchanged between calls.
                table = mapped
            }
            // The same shift, derived from seed, is subtracted from every output character in
            // whichever branch runs.
            val shift = try {
                var method = ReflectionCache.methodCache[-375453400]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        View.getDefaultSize(0, 0),
                        (41505 - TextUtils.indexOf("", '0')).toChar(),
                        50 - TextUtils.getOffsetBefore("", 0)
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache[-375453400] = method
                }
                (method as Method).invoke(null, seed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The flags pick the source in order: latinText when useBytes is set, else text when
            // useChars is set, else codes; the chosen argument must be non-null or the assertion
            // throws.
            if (useBytes) {
                cursor.length = bytes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val index = cursor.index
                    // Output is built in reverse: position i reads source element length-1-i.
                    // Kotlin bytes are signed, so a byte above 0x7F is negative before offset is
                    // added to form the table index.
                    result[index] = (table!![bytes[cursor.length - 1 - index] + offset].code - shift).toChar()
                    try {
                        var method = ReflectionCache.methodCache[-292600380]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            method = (ReflectionCache.loadClass(
                                KeyEvent.getMaxKeyCode() shr 16,
                                (41505 - TextUtils.lastIndexOf("", '0')).toChar(),
                                51 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[-292600380] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(result)
            }
            if (useChars) {
                cursor.length = chars!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val index = cursor.index
                    // Unlike the byte branch, this branch subtracts offset from the character code
                    // to form the table index.
                    result[index] = (table!![chars[cursor.length - 1 - index].code - offset].code - shift).toChar()
                    try {
                        var method = ReflectionCache.methodCache[-292600380]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                ImageFormat.getBitsPerPixel(0) + 1,
                                (41506 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                49 - KeyEvent.getModifierMetaStateMask().toByte()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[-292600380] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(result)
            }
            // Only this last branch moves cursor.index itself instead of relying on a reflective
            // helper to do it.
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                val index = cursor.index
                result[index] = (table!![codes[cursor.length - 1 - index] - offset].code - shift).toChar()
                cursor.index = index + 1
            }
            return String(result)
        }
    }

    /**
     * The incoming tokenDetails is only logged; the delegate never receives it.
     */
    override fun getTokenDetailsSuccess(
        pushProvisioning: VisaPushProvisioningInterface,
        tokenDetails: VPTokenDetailsResponse
    ) {
        // The log shows the original token status next to scenarioName, which is what the delegate
        // will get as the replacement status.
        StringDecoder.printLine(
            "${resolveScenario(scenarioName)} getTokenDetails:  replaced success  " +
                    "${StringDecoder.describeWalletCode(walletCode)}" +
                    " Token Status ${tokenDetails.tokenStatus}" +
                    "  with success  " +
                    "${StringDecoder.describeWalletCode(walletCode)}" +
                    " Token Status ${this.scenarioName}"
        )
        notifyDetailsSuccess(pushProvisioning)
    }

    /**
     * A failure is turned into the same success that getTokenDetailsSuccess sends, so the
     * delegate's failure callback is never called from here.
     */
    override fun getTokenDetailsFailure(
        pushProvisioning: VisaPushProvisioningInterface,
        error: VPError
    ) {
        StringDecoder.printLine(
            "${resolveScenario(scenarioName)} getTokenDetails:  replaced error  " +
                    "${StringDecoder.describeWalletCode(walletCode)}" +
                    " ${error.code} ${error.description}" +
                    "  with success  " +
                    "${StringDecoder.describeWalletCode(walletCode)}" +
                    " Token Status ${this.scenarioName}"
        )
        notifyDetailsSuccess(pushProvisioning)
    }

    /**
     * The response is built from scenarioName when the callback runs, so a value set after
     * construction is what the delegate receives.
     */
    private fun notifyDetailsSuccess(pushProvisioning: VisaPushProvisioningInterface) {
        delegate.getTokenDetailsSuccess(
            pushProvisioning,
            VPTokenDetailsResponse(this.scenarioName)
        )
    }
}
