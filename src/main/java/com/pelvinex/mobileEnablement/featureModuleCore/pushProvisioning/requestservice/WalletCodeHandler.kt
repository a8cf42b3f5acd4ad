/*
 * Acts on a supported-wallet-code job using the card details cached in ProvisioningState. A
 * Samsung Pay push-provision code opens the headless spinner activity with that card and the
 * code's name as exit code, and any other code logs a message produced by decodeString. When no
 * card details are cached the job ends after a counter update. decodeString walks the encoded
 * input in two-character blocks, passing each through 16 rounds whose mixing step and whose buffer
 * advance are methods found by reflection and cached in ReflectionCache under fixed keys.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.requestservice

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.ProvisioningState
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless.SpinnerActivity
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.callbacks2.SdkListener
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.CharBuffer2
import com.pelvinex.mobileEnablement.pushProvisioning.jobs.SupportedWalletCodeJob
import com.pelvinex.mobileEnablement.pushProvisioning.request.RequestBinding
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method

/**
 * Bound to SdkListener and SupportedWalletCodeJob through RequestBinding, and has no instance
 * state, since every counter and mask character lives in the companion.
 */
class WalletCodeHandler : RequestBinding<SdkListener, SupportedWalletCodeJob> {

    private companion object {
        private var pendingStateA = 0
        private var pendingStateB = 1
        /**
         * The mask characters feed the rounds: C and B each become a constant added to a shifted
         * half, while A and D are passed as the last argument to the reflected step.
         */
        private var maskCharA = '\uff25'
        private var maskCharB = '\ue9f0'
        private var maskCharC = '\ud129'
        private var maskCharD = '\u2692'
        private var stateSeed = 0
        private var stateCounter = 1

        // Decodes an enciphered string two characters at a time over 16 rounds;
        // the round step and the buffer advance are resolved by reflection and cached.
        @JvmStatic
        fun decodeString(encoded: String?, length: Int, result: Array<Any?>) {
            pendingStateB = (pendingStateA + 5) % 128
            val input = encoded?.toCharArray()
            val buffer = CharBuffer2()
            // A null encoded string fails on the non-null assertion here, and the output is sized
            // to the whole input while length later decides how much of it is kept.
            val output = CharArray(input!!.size)
            buffer.position = 0
            val pair = CharArray(2)
            pendingStateA = (pendingStateB + 111) % 128
            // Each pass reads the characters at position and position + 1, so the input length is
            // expected to be even, and the loop depends on the reflected advance method to move
            // position forward.
            while (buffer.position < input.size) {
                pendingStateB = (pendingStateA + 47) % 128
                var position = buffer.position
                pair[0] = input[position]
                position++
                pair[1] = input[position]
                // sum starts at 58224 and drops by 40503 after every round, so rounds 0, 1 and 2
                // use 58224, 17721 and -22782, and it keeps going negative as an Int.
                var sum = 58224
                for (round in 0 until 16) {
                    pendingStateB = (pendingStateA + 7) % 128
                    val right = pair[1]
                    val left = pair[0]
                    // This half-round combines (left + sum) xor ((left shl 4) + the maskCharC
                    // constant) with left ushr 5 and maskCharA in the reflected step to produce
                    // the new right half.
                    val mixedLeft = (left.code + sum) xor ((left.code shl 4) +
                        (maskCharC.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5
                    val keyA = maskCharA
                    val newRight: Char
                    try {
                        val args = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, keyA.code)
                        val methods = ReflectionCache.methods
                        // The step method is looked up once and stored under this key, and later
                        // rounds and later calls reuse it.
                        var method: Any? = methods[-1332471874]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0, 0),
                                (41506 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                                50 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            ) as Class<*>
                            method = cls.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methods[-1332471874] = method
                        }
                        newRight = (method as Method).invoke(null, *args) as Char
                    } catch (th: Throwable) {
                        // Method.invoke wraps failures in InvocationTargetException, so the
                        // underlying cause is rethrown when there is one.
                        throw (th.cause ?: th)
                    }
                    pair[1] = newRight
                    val currentLeft = pair[0]
                    // This mirror half-round uses the updated right half with maskCharB and
                    // maskCharD to produce the new left half through the same step method.
                    val mixedRight = (newRight.code + sum) xor ((newRight.code shl 4) +
                        (maskCharB.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val keyD = maskCharD
                    val newLeft: Char
                    try {
                        val args = arrayOf<Any?>(currentLeft.code, mixedRight, shiftedRight, keyD.code)
                        val methods = ReflectionCache.methods
                        // This uses the same cache key as the first half-round, which normally has
                        // already filled it, so the lookup below with its different class
                        // arguments is usually skipped.
                        var method: Any? = methods[-1332471874]
                        if (method == null) {
                            val classIndex = ViewConfiguration.getKeyRepeatTimeout() shr 16
                            val classKey = (41506 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            val cls = ReflectionCache.loadClass(
                                classIndex,
                                classKey,
                                50 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                            ) as Class<*>
                            method = cls.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methods[-1332471874] = method
                        }
                        newLeft = (method as Method).invoke(null, *args) as Char
                    } catch (th: Throwable) {
                        throw (th.cause ?: th)
                    }
                    pair[0] = newLeft
                    sum -= 40503
                }
                // Both halves are written back at the block's starting index before the buffer is
                // advanced.
                val index = buffer.position
                output[index] = pair[0]
                output[index + 1] = pair[1]
                try {
                    val args = arrayOf<Any?>(buffer, buffer)
                    val methods = ReflectionCache.methods
                    // A second cached method under its own key receives the buffer as both
                    // arguments and moves position on to the next block.
                    var method: Any? = methods[-592173855]
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        method = (ReflectionCache.loadClass(
                            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1,
                            (Color.red(0) + 41506).toChar(),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 50
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[-592173855] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (th: Throwable) {
                    throw (th.cause ?: th)
                }
            }
            // Only the first length characters become the result, which is handed back through
            // result[0] because the function returns Unit, so length must not exceed the input
            // size.
            result[0] = String(output, 0, length)
        }
    }


    suspend fun handleWalletCode(job: SupportedWalletCodeJob) {
        val cardDetails = ProvisioningState.cachedWalletModel
        if (cardDetails != null) {
            stateCounter = (stateSeed + 45) % 128
            // Only the Samsung Pay push-provision code launches anything, and every other code
            // falls through to logging.
            when (job.code) {
                VPSupportedWalletCode.SamsungPayPushProvision -> {
                    // Only the exit code is supplied, so the last four digits, challenge message
                    // and attempt count keep their defaults of null, null and an empty string.
                    launchSpinner(cardDetails, VPSupportedWalletCode.SamsungPayPushProvision.name)
                    stateCounter = (stateSeed + 105) % 128
                }
                else -> {
                    val logger = Logger
                    // The message length is 26 plus the edge slop shifted right by 16 bits, which
                    // comes to 26 for any non-negative slop below 65536.
                    val messageLength = (ViewConfiguration.getEdgeSlop() shr 16) + 26
                    val message = arrayOfNulls<Any>(1)
                    decodeString("", messageLength, message)
                    // The decoded text is interned before it is passed to the logger.
                    logger.log((message[0] as String).intern())
                }
            }
        } else {
            // Without cached card details, nothing is launched or logged for this job.
            stateCounter = (stateSeed + 113) % 128
        }
    }

    private fun launchSpinner(
        cardDetails: ProvisionModel.CardDetails,
        pushProvisioningSpinnerExitCode: String? = null,
        cardLast4Digits: String? = null,
        challengeMessage: String? = null,
        numOfAttempts: String = "",
    ) {
        stateSeed = (stateCounter + 33) % 128
        // The spinner is started from the application context held by the in-app SDK config
        // interface, so no activity reference has to be passed in here.
        SpinnerActivity.Launcher.launch(
            VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.applicationContext,
            cardDetails,
            pushProvisioningSpinnerExitCode,
            cardLast4Digits,
            challengeMessage,
            numOfAttempts
        )
        stateSeed = (stateCounter + 121) % 128
    }
}
