/*
 * Implements PaymentController by sending card submission, PIN enrollment, activation and reset
 * either through the CardTokenizer and the enrollment, authentication and token services, or only
 * to the log. Two pieces of state decide the branch: whether a deviceRecord was supplied (its
 * settings go into CardHolder at construction), and whether StringDecryptor currently reports a
 * Lease for the configured crypto client id. reset fetches fresh auth details and installs them as
 * a DEVICE lease through setListener. Log texts and one header name are produced at call time by
 * the companion's decode routine.
 */
package com.pelvinex.mobileEnablement.displayCard.controller

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.cache.PaymentController
import com.pelvinex.mobileEnablement.displayCard.cache.CardCache.CardSecrets
import com.pelvinex.mobileEnablement.displayCard.cipher.Cursor2
import com.pelvinex.mobileEnablement.displayCard.crypto2.CredentialType
import com.pelvinex.mobileEnablement.displayCard.crypto2.Lease
import com.pelvinex.mobileEnablement.displayCard.crypto2.StringDecryptor
import com.pelvinex.mobileEnablement.displayCard.deviceauth.DeviceAuthService
import com.pelvinex.mobileEnablement.displayCard.deviceauth.DeviceAuthDetailsService
import com.pelvinex.mobileEnablement.displayCard.deviceauth.DeviceEnrollService
import com.pelvinex.mobileEnablement.displayCard.settings.CardHolder
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.utils.NetworkResults
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method

/**
 * A non-null deviceRecord makes submitPin return without enrolling, and makes setActive store the
 * record's authHelper instead of authenticating over the network.
 */
internal class DeviceEnrollmentManager(
    private val environmentConfig: EnvironmentConfiguration,
    private val requestFactory: CardTokenizer,
    private val enrollmentApi: DeviceEnrollService,
    private val authenticationApi: DeviceAuthService,
    private val tokenApi: DeviceAuthDetailsService,
    private val deviceRecord: CardSecrets?,
) : PaymentController {

    /**
     * Any exception from the lookup or from reading listener is swallowed into null, so a failed
     * lookup counts as having no session.
     */
    private fun getCryptoSession(): Lease? = try {
        StringDecryptor.find(environmentConfig.cryptoClientId).listener
    } catch (_: Exception) {
        null
    }

    /**
     * Re-queried on every call with no caching, so a lease installed later by setListener is seen
     * by the next call.
     */
    private fun hasCryptoSession() = getCryptoSession() != null

    init {
        // Runs before any controller method, so CardHolder already holds the stored settings when
        // submitCard or submitPin is called.
        if (deviceRecord != null) {
            CardHolder.setCard(deviceRecord.settings)
        }
    }

    override suspend fun submitCard(cardNumber: String, expiryDate: String, cvv: String, holderName: String, postalCode: String?) {
        // Only the last four digits of the card number reach the log; a shorter number is logged
        // whole.
        Logger.log("${decode("", (ViewConfiguration.getPressedStateDuration() shr 16).toChar(), "", "", ViewConfiguration.getLongPressTimeout() shr 16).intern()}****${cardNumber.takeLast(4)}")
        // With a live session the card details are not stored at all; otherwise every field,
        // including a null postalCode, goes to storeCredentials.
        if (hasCryptoSession()) {
            Logger.log(decode("", (13514 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(), "", "", TextUtils.getCapsMode("", 0, 0)).intern())
        } else {
            requestFactory.storeCredentials(cardNumber, expiryDate, cvv, holderName, postalCode)
        }
    }

    override suspend fun submitPin(pin: String, scaData: String?) {
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // The sign of fraction (1, 0 or -1) is subtracted from 14020 to form the decode seed.
        Logger.log(decode("", (14020 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar(), "", "", Gravity.getAbsoluteGravity(0, 0)).intern())
        if (hasCryptoSession()) {
            val minVolume = AudioTrack.getMinVolume()
            Logger.log(decode("", (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(), "", "", Drawable.resolveOpacity(0, 0) + 237551879).intern())
        } else {
            // With a stored device record, enrollment is skipped silently, with no log line.
            if (deviceRecord != null) {
                return
            }
            // The tokenizer builds the enroll payload from the PIN and optional SCA data. It then
            // receives the unwrapped service response, so it both starts and finishes the
            // enrollment.
            val requestData = requestFactory.buildEnrollRequest(pin, scaData)
            val response = enrollmentApi.enrollDevice(requestData)
            val ghi = NetworkResults.unwrap(response)
            requestFactory.handleEnrollResponse(ghi)
        }
    }

    override suspend fun setActive(challengeResponse: Boolean) {
        // This check runs before the session check, so a stored record takes precedence even when
        // a lease exists.
        if (deviceRecord != null) {
            requestFactory.storeSession(deviceRecord.authHelper)
            return
        }
        if (hasCryptoSession()) {
            Logger.log(decode("", Color.green(0).toChar(), "", "", 173590063 + (ViewConfiguration.getFadingEdgeLength() shr 16)).intern())
            return
        }
        // The request is built with a false flag and the current epoch time in milliseconds.
        val requestData = requestFactory.buildAuthenticationRequest(false, System.currentTimeMillis())
        val response = authenticationApi.postDeviceAuthentication(requestData)
        val success = NetworkResults.toSuccess(response)
        // A response header, whose name comes from decode, is passed to authenticate along with
        // the success result.
        requestFactory.authenticate(success.headers.get(decode("", TextUtils.getTrimmedLength("").toChar(), "", "", ViewConfiguration.getEdgeSlop() shr 16).intern()), success.result)
        Logger.log("${decode("", KeyEvent.normalizeMetaState(0).toChar(), "", "", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 1678568349).intern()}${success.statusCode}")
    }

    override suspend fun reset() {
        // Fetches new auth details and wraps accessToken and expiresIn in a DEVICE-typed Lease.
        val token = tokenApi.fetchDeviceAuthDetails()
        val newAuthentication = NetworkResults.unwrap(token)
        setListener(Lease(newAuthentication.accessToken, newAuthentication.expiresIn, CredentialType.DEVICE))
    }

    override fun setListener(listener: Lease?) {
        // Unlike getCryptoSession, this does not catch exceptions, so a failing lookup propagates
        // to the caller, for example reset.
        StringDecryptor.find(environmentConfig.cryptoClientId).setListener(listener)
    }

    companion object {

        private val stringBytes = byteArrayOf()

        /**
         * Inside decode, each of these three constants is XORed with the same 64-bit mask before
         * it is mixed into an output character.
         */
        private const val xorKeyLong = -3323750690173126813L
        private const val xorKeyInt = 252892968
        private const val xorKeyChar = '\ud728'

        // Decodes an encoded string constant using mixing functions looked up by reflection.
        private fun decode(data: String, seed: Char, keyText: String, stateText: String, offset: Int): String {
            // A seed is XORed into key char 0 and an offset is added to state char 2. The key text
            // therefore needs at least four chars (see the modulo-4 index below), and the state
            // text needs at least three.
            val state = stateText.toCharArray()
            val key = keyText.toCharArray()
            val encoded = data.toCharArray()
            val cursor = Cursor2()
            val keyChars = key.copyOf()
            val stateChars = state.copyOf()
            keyChars[0] = (keyChars[0].code xor seed.code).toChar()
            stateChars[2] = (stateChars[2].code + offset).toChar()
            // The output has the same length as the encoded data, and one char is produced per
            // loop pass.
            val output = CharArray(encoded.size)
            cursor.index = 0
            while (cursor.index < encoded.size) {
                // The reflective helpers are cached in ReflectionCache.methods under fixed integer
                // keys. The first pass loads the class and looks up the method, and later passes
                // reuse the cached Method.
                val methods = ReflectionCache.methods
                // stateIndex comes from a static helper that takes the cursor.
                val stateIndex = try {
                    var method = methods[-1473382485]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = ReflectionCache.loadClass(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 55,
                            (21485 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            TextUtils.lastIndexOf("", '0') + 390,
                        ) as Class<*>
                        method = type.getMethod(methodName(0, 0, -1), Any::class.java)
                        methods[-1473382485] = method
                    }
                    (method as Method).invoke(null, cursor) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException, so
                    // rethrowing the cause surfaces the helper's own exception.
                    throw e.cause ?: e
                }
                // keyIndex also comes from a static helper on the cursor, and indexes both
                // keyChars and stateChars below.
                val keyIndex = try {
                    var method = methods[1393177060]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            46 - View.combineMeasuredStates(0, 0),
                            (KeyEvent.normalizeMetaState(0) + 53968).toChar(),
                            1474 - Drawable.resolveOpacity(0, 0),
                        ) as Class<*>
                        method = type.getMethod(methodName(0, 2, -1), Any::class.java)
                        methods[1393177060] = method
                    }
                    (method as Method).invoke(null, cursor) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key char is picked by position modulo 4. For example, cursor.index 5 selects
                // keyChars[1], whose code is multiplied by 32718.
                val keyProduct = keyChars[cursor.index % 4].code * 32718
                val stateChar = stateChars[stateIndex]
                // The return value of this helper is discarded, so its effect can only reach later
                // steps through the cursor, whose current char is read after the mix.
                try {
                    var method = methods[1562233641]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            View.resolveSize(0, 0) + 46,
                            (3736 - TextUtils.indexOf("", "", 0)).toChar(),
                            View.MeasureSpec.getMode(0) + 998,
                        ) as Class<*>
                        method = type.getMethod(
                            methodName(0, 1, -1),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        methods[1562233641] = method
                    }
                    (method as Method).invoke(null, cursor, keyProduct, stateChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixProduct = keyChars[keyIndex].code * 32718
                val mixChar = stateChars[stateIndex]
                val mixed = try {
                    var method = methods[-114504661]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            47 - (KeyEvent.getMaxKeyCode() shr 16),
                            View.combineMeasuredStates(0, 0).toChar(),
                            View.resolveSize(0, 0) + 1137,
                        ) as Class<*>
                        method = type.getMethod(
                            methodName(0, 3, -1),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        methods[-114504661] = method
                    }
                    (method as Method).invoke(null, mixProduct, mixChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The state and key arrays evolve as the loop runs. The mixed char replaces the
                // state entry, and cursor.current replaces the key entry, which is read back
                // immediately as the XOR source.
                stateChars[keyIndex] = mixed
                keyChars[keyIndex] = cursor.current
                val current = keyChars[keyIndex]
                val index = cursor.index
                // Only the low 16 bits of the XOR of the key char, the encoded char and the three
                // masked constants survive the final Int-to-Char conversion.
                output[index] = (current.code.toLong() xor encoded[index].code.toLong() xor
                    (xorKeyLong xor 0x474246c30f12d728L) xor
                    (xorKeyInt.toLong() xor 0x474246c30f12d728L).toInt().toLong() xor
                    (xorKeyChar.code.toLong() xor 0x474246c30f12d728L).toInt().toChar().code.toLong()).toInt().toChar()
                // The next position is one past the index read after the helper calls, so the
                // helpers' effect on cursor.index also steers the loop.
                cursor.index = index + 1
            }
            return String(output)
        }

        // Builds the name of a reflectively called method from stringBytes.
        private fun methodName(length: Int, shift: Int, start: Int): String {
            val source = stringBytes
            // The first byte is 73 minus shift, so shifts 0 to 3 give 73, 72, 71 and 70.
            var value = 73 - shift
            val scaled = length * 4
            var sourceIndex = start + 4
            // The result length is 1 - 4*length. With length 0 the buffer holds one byte and last
            // is 0, so the loop returns after the first write without reading stringBytes.
            val result = ByteArray(1 - scaled)
            val last = 0 - scaled
            var index = 0
            while (true) {
                result[index] = value.toByte()
                sourceIndex++
                if (index == last) {
                    // ISO-8859-1 maps each non-negative byte to the char with the same code.
                    return String(result, Charsets.ISO_8859_1)
                }
                index++
                value = -source[sourceIndex] + value
            }
        }
    }
}
