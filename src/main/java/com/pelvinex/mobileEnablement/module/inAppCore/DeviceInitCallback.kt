/*
 * Turns the device-setup stages reported to a CardListener into steps of in-app core
 * initialization. onStart builds a PlatformInfo from the session's region and package name plus a
 * string from decodeString. It schedules startAfterDelay with the session timestamp and then
 * pushes the PlatformInfo to InAppInitializer.repository. onRelease only reschedules, onStop
 * launches CardSyncLambda on the IO dispatcher, and onPrepare clears the merchant name and
 * detaches the handler's listener, while the two WithResult stages report failures to the client.
 * Every stage first logs a message built by decodeString, whose per-character helpers are looked
 * up by reflection and cached in ReflectionCache.methodCache.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import com.pelvinex.mobileEnablement.displayCard.reflection.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.cache.CardListener
import com.pelvinex.mobileEnablement.displayCard.cache.PaymentService
import com.pelvinex.mobileEnablement.displayCard.cache.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.cipher.Cursor2
import com.pelvinex.mobileEnablement.displayCard.device.DeviceInfo
import com.pelvinex.mobileEnablement.displayCard.error.ErrorFactory
import com.pelvinex.mobileEnablement.displayCard.nonce.PlatformInfo
import com.pelvinex.mobileEnablement.displayCard.request2.Observer
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
import com.pelvinex.mobileFoundation.dataProvider.Logger

import java.lang.reflect.Method

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the session that feeds region, package name and timestamp to onStart and onRelease, and
 * the listener and interface pair that the failure stages report to.
 */
class DeviceInitCallback internal constructor(
    private val session: DeviceInfo,
    private val listener: VisaInAppCoreListener,
    private val vicInterface: VisaInAppCoreInterface
) : CardListener {

    override fun onStart(service: PaymentService) {
        // Each log message is rebuilt by decodeString on every call and then interned.
        Logger.log(decodeString("", View.MeasureSpec.getSize(0).toChar(), "", "", 815008405 - TextUtils.indexOf("", "")).intern())

        val region = session.getRegion()
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val platform = decodeString(
            "", (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(), "", "",
            -454260477 - globalActionKeyTimeout.compareTo(0L)
        ).intern()
        // The package name comes from the shared ApplicationContextProvider.context, not from a
        // context passed to this callback.
        val packageName = session.getPackageName(ApplicationContextProvider.context)
        val nonce = PlatformInfo(region, platform, packageName)

        // The delay is scheduled before the PlatformInfo reaches the shared repository through
        // onUpdate. onRelease repeats the scheduling without pushing new data.
        InAppInitializer.startAfterDelay(session.getTimestamp())
        val repository: Observer = InAppInitializer.repository
        repository.onUpdate(nonce)

    }

    override fun onStop(service: PaymentService) {
        Logger.log(decodeString("", (-16722328 - Color.rgb(0, 0, 0)).toChar(), "", "", KeyEvent.getDeadChar(0, 0)).intern())
        // A fresh CoroutineScope is created on each call and the returned Job is not stored, so
        // the sync runs on the IO dispatcher independently of this callback.
        CoroutineScope(Dispatchers.IO).launch(block = CardSyncLambda(session))

    }

    override fun onStopWithResult(service: PaymentService, result: StringDecoder) {
        // elapsedCpuTime is used only to build the shift argument for this log message.
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        Logger.log(
            decodeString(
                "", (TextUtils.indexOf("", '0', 0, 0) + 60628).toChar(), "", "",
                elapsedCpuTime.compareTo(0L) - 1
            ).intern()
        )

        // A failure at this stage is classified as DeviceAuthenticationFailed, and the
        // StringDecoder result is carried into the error.
        listener.initializationFailure(vicInterface, ErrorFactory.createFailureError(VICErrorType.DeviceAuthenticationFailed, result))

    }

    override fun onPrepare(service: PaymentService, result: StringDecoder) {
        Logger.log(decodeString("", TextUtils.indexOf("", "").toChar(), "", "", View.MeasureSpec.getSize(0)).intern())

        // This clears the merchant name that AuthorizationCallback.onSuccess sets, and then the
        // handler's listener is detached by passing null.
        VisaInAppManager.setMerchantName("")

        val handler = InAppInitializer.handler
        handler.setListener(null)

    }

    override fun onRelease(service: PaymentService) {
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        Logger.log(
            decodeString(
                "", (17276 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(), "", "",
                -1901410099 - elapsedCpuTime.compareTo(0L)
            ).intern()
        )

        InAppInitializer.startAfterDelay(session.getTimestamp())

    }

    override fun onReleaseWithResult(service: PaymentService, result: StringDecoder) {
        // The key timeout is used only to build the shift argument for the log message below.
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        Logger.log(
            decodeString(
                "", ((ViewConfiguration.getTouchSlop() shr 8) + 16359).toChar(), "", "",
                globalActionKeyTimeout.compareTo(0L) - 1
            ).intern()
        )

        // Reported the same way as onStopWithResult, but classified as DeviceRegistrationFailed.
        listener.initializationFailure(vicInterface, ErrorFactory.createFailureError(VICErrorType.DeviceRegistrationFailed, result))
        
    }

    companion object {
        /**
         * decodeName reads decodeTable as a list of byte steps. decodeSeed's low two bits choose
         * the first and count values passed to decodeName; with 79, each count is 0, so the table
         * is not indexed. Both fields are mutable and shared by all instances.
         */
        internal var decodeTable: ByteArray? = byteArrayOf()
        internal var decodeSeed: Int = 79

        /**
         * All three constants are folded into every output character of decodeString.
         */
        private const val SEED_LONG = -9114408048002282531L
        private const val SEED_INT = 252892968
        private const val SEED_CHAR = '\ud728'

        // Decodes an obfuscated string; the mixing steps are looked up by reflection and cached.
        private fun decodeString(encoded: String, charKey: Char, key: String, table: String, shift: Int): String {
            val tableChars = table.toCharArray()
            val keyChars = key.toCharArray()
            val encodedChars = encoded.toCharArray()
            val cursor = Cursor2()
            // Working copies are needed because the loop writes into the key and table at keyIndex
            // on every step.
            val keyCopy = CharArray(keyChars.size)
            val tableCopy = CharArray(tableChars.size)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyChars.size)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableChars.size)
            // charKey changes only the first key char and shift only the third table char, before
            // any output is produced.
            keyCopy[0] = (keyCopy[0].code xor charKey.code).toChar()
            tableCopy[2] = (tableCopy[2].code + shift).toChar()
            val result = CharArray(encodedChars.size)
            // The cursor carries the loop position into the reflected helpers. Its current char is
            // read back after they run.
            cursor.position = 0
            while (cursor.position < encodedChars.size) {
                // Each helper Method is resolved once per int key in the shared methodCache and
                // reused for later characters and later calls. Resolution loads the owner class
                // via ReflectionCache.loadClass and builds the method name with decodeName.
                val methodCache = ReflectionCache.methodCache
                val tableIndex = try {
                    var method: Any? = methodCache[-1473382485]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 55,
                            (21486 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                            388 - TextUtils.indexOf("", '0')
                        ) as Class<*>
                        val b1: Byte = 0
                        val b2: Byte = b1
                        method = owner.getMethod(decodeName(b1.toInt(), b2, b2.toShort()), Any::class.java)
                        methodCache[-1473382485] = method
                    }
                    (method as Method).invoke(null, cursor) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps the helper's own exception in InvocationTargetException.
                    // Rethrowing the cause surfaces that exception, and e itself is thrown when
                    // there is no cause, as with a failed lookup.
                    throw e.cause ?: e
                }
                val keyIndex = try {
                    var method: Any? = methodCache[1393177060]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 46,
                            (53968 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1474
                        ) as Class<*>
                        val b1 = (decodeSeed and 2).toByte()
                        val b2 = (b1 - 2).toByte()
                        method = owner.getMethod(decodeName(b1.toInt(), b2, b2.toShort()), Any::class.java)
                        methodCache[1393177060] = method
                    }
                    (method as Method).invoke(null, cursor) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The key is indexed cyclically by position mod 4, so position 5 reads keyCopy[1].
                // The third helper's return value is discarded.
                val keyMix = keyCopy[cursor.position % 4].code * 32718
                val tableChar = tableCopy[tableIndex]
                try {
                    var method: Any? = methodCache[1562233641]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getTouchSlop() shr 8) + 46,
                            (MotionEvent.axisFromString("") + 3737).toChar(),
                            KeyEvent.getModifierMetaStateMask().toByte() + 999
                        ) as Class<*>
                        val b1 = (decodeSeed and 1).toByte()
                        val b2 = (b1 - 1).toByte()
                        method = owner.getMethod(
                            decodeName(b1.toInt(), b2, b2.toShort()),
                            Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        methodCache[1562233641] = method
                    }
                    (method as Method).invoke(null, cursor, keyMix, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // indexMix uses keyIndex rather than the position. The table char is reread after
                // the third helper ran, and the fourth helper combines both into the char that is
                // written back.
                val indexMix = keyCopy[keyIndex].code * 32718
                val nextTableChar = tableCopy[tableIndex]
                val mixedChar = try {
                    var method: Any? = methodCache[-114504661]
                    if (method == null) {
                        val tapOffset = 47 - (ViewConfiguration.getTapTimeout() shr 16)
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.loadClass(
                            tapOffset,
                            (1 - elapsedRealtimeNanos.compareTo(0L)).toChar(),
                            1137 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                        ) as Class<*>
                        val b1 = (decodeSeed and 3).toByte()
                        val b2 = (b1 - 3).toByte()
                        method = owner.getMethod(
                            decodeName(b1.toInt(), b2, b2.toShort()),
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        methodCache[-114504661] = method
                    }
                    (method as Method).invoke(null, indexMix, nextTableChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The table and key are updated in place at keyIndex, so each later character
                // depends on all earlier steps.
                tableCopy[keyIndex] = mixedChar
                keyCopy[keyIndex] = cursor.current
                val current = keyCopy[keyIndex]
                val position = cursor.position
                // The key char is xored with the encoded char and with terms derived from the SEED
                // constants. The total is narrowed to a Char, so only its low 16 bits reach the
                // result.
                result[position] = ((current.code xor encodedChars[position].code).toLong()
                        xor (SEED_LONG xor 0x474246c30f12d728L)
                        xor (SEED_INT.toLong() xor 0x474246c30f12d728L).toInt().toLong()
                        xor (SEED_CHAR.code.toLong() xor 0x474246c30f12d728L).toInt().toChar().code.toLong()).toInt().toChar()
                // The position advances by exactly one, so the returned string has one char for
                // each char of encoded.
                cursor.position = position + 1
            }
            return String(result)
        }

        // Builds a reflected method name from the decode table.
        private fun decodeName(first: Int, count: Byte, offset: Short): String {
            // Produces count*4+1 bytes: the first is 73 - first, and each later byte adds the next
            // decodeTable entry, starting at index 4 - 2*offset. For example, count 1 and offset 0
            // give 5 bytes and read decodeTable[4..7].
            var value = 73 - first
            var tableIndex = 4 - offset * 2
            val length = count * 4 + 1
            val table = decodeTable
            val out = ByteArray(length)
            var outIndex = 0
            if (table == null) {
                value = length + tableIndex++
            }
            while (true) {
                val next = outIndex + 1
                out[outIndex] = value.toByte()
                // The function returns right after the last byte is written, so no table entry is
                // read past the final step.
                if (next == length) {
                    // Masking with 0xff widens each byte unsigned, so every output char lies in
                    // 0..255.
                    return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
                }
                val step = table!![tableIndex]
                tableIndex++
                outIndex = next
                // value is a running Int sum and is truncated only when stored, so sums past 127
                // wrap in the output bytes.
                value = step + value
            }
        }
    }
}
