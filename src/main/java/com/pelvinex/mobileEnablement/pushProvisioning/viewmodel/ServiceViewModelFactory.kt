/*
 * Builds the card provisioning view model, and otherwise fails with a message that it rebuilds at
 * runtime. create forwards the constructor values to a new CardProvisioner, together with a
 * payload encryption service from ServiceFactory and the IO dispatcher. Any other requested class
 * gets an IllegalArgumentException whose text comes from the companion's decode routine. That
 * routine reverses 16 rounds per character pair, using four companion keys and a reflected round
 * function held in ReflectionCache.methodCache.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.viewmodel

import android.app.Application
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.CharBuffer2
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ProvisioningService
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ServiceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ServiceType
import com.pelvinex.mobileEnablement.pushProvisioning.flow.CardProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.launcher.ActivityProvisioningLauncher
import com.pelvinex.mobileEnablement.pushProvisioning.callback.PushProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.samsungPay.SamsungPayGateway
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel

import java.lang.reflect.Method

import kotlinx.coroutines.Dispatchers

/**
 * tokenRef and enabled are declared var, but create only reads them and passes their current
 * values to CardProvisioner.
 */
class ServiceViewModelFactory(
    private val application: Application,
    private val request: PushProvisioner,
    private val config: SamsungPayGateway,
    private val cardData: ProvisionModel.CardDetails,
    private val callback: ActivityProvisioningLauncher?,
    private var tokenRef: String,
    private var enabled: Boolean
) : ViewModelProvider.AndroidViewModelFactory(application) {
    /**
     * The cast to T holds only after isAssignableFrom has confirmed that CardProvisioner satisfies
     * the requested class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // createTick and createMark are stepped modulo 128 but are not read to pick a path in
        // create.
        val entry = createTick + 123
        createMark = entry % 128
        if (modelClass.isAssignableFrom(CardProvisioner::class.java)) {
            // The !! throws a NullPointerException if the factory returns null, and the cast
            // throws a ClassCastException if the service is not a ProvisioningService; in both
            // cases no view model is built.
            val viewModel = CardProvisioner(
                application, cardData, request,
                ServiceFactory.createService(ServiceType.GOOGLE_ENCRYPT_PAYLOAD)!! as ProvisioningService,
                        Dispatchers.IO, config, callback, tokenRef, enabled)
            val exit = createMark + 39
            createTick = exit % 128
            return viewModel as T
        }
        // The output length is derived from a platform call; decode truncates its result to this
        // many characters.
        val length = (KeyEvent.getMaxKeyCode() shr 16) + 23
        val out = arrayOfNulls<Any>(1)
        decode("", length, out)
        val message = (out[0] as String).intern()
        throw IllegalArgumentException(message)
    }

    /**
     * These keys and counters are shared by every factory instance through the companion.
     */
    private companion object {
        private var decodeTick = 0
        private var decodeMark = 1
        private var roundKey0 = '\u80f2'
        private var roundKey3 = '\u7aa0'
        private var roundKey2 = '\ueb8e'
        private var createTick = 0
        private var createMark = 1
        private var roundKey1 = '\ua5ad'

        // Restores an encoded message by running 16 reflected Feistel rounds over each pair of characters.
        private fun decode(encoded: String?, length: Int, out: Array<Any?>) {
            val entry = decodeTick + 15
            decodeMark = entry % 128
            val source: CharArray?
            if (encoded != null) {
                source = encoded.toCharArray()
                val tick = decodeTick + 105
                decodeMark = tick % 128
            } else {
                source = null
            }
            val state = CharBuffer2()
            // The result has the same size as source; each loop pass fills two slots, so source
            // must have even length or the read at position + 1 overflows.
            val result = CharArray(source!!.size)
            state.position = 0
            val block = CharArray(2)
            while (true) {
                var position = state.position
                if (position < source.size) {
                    val tick = decodeTick + 59
                    decodeMark = tick % 128
                    // sum starts at 58224 and drops by 40503 each round, so it is 17721 in round
                    // two and 58224 - 16 * 40503 = -589824 after the last round.
                    var sum = 58224
                    if (tick % 2 == 0) {
                        block[0] = source[position]
                        position++
                        block[1] = source[position]
                    } else {
                        block[0] = source[position]
                        position++
                        block[1] = source[position]
                    }
                    // Each round first rebuilds the right half from the left, then rebuilds the
                    // left from the new right. This is the reverse of the order used when the pair
                    // was encoded.
                    var round = 0
                    while (round < 16) {
                        val right = block[1]
                        val left = block[0]
                        // The round input mixes left plus sum with left shifted up by 4 plus a
                        // key. The key is roundKey0 XORed with a 64-bit constant and then cut down
                        // to Int and to Char.
                        val mixed = (left.code + sum) xor
                                ((left.code shl 4) + (roundKey0.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                        val shifted = left.code ushr 5
                        val firstKey = roundKey1
                        val cache = ReflectionCache.methodCache
                        val newRight = try {
                            val args = arrayOf<Any?>(right.code, mixed, shifted, firstKey.code)
                            // The round function is cached under one key, so the second half-round
                            // below reuses the method resolved here.
                            var method: Any? = cache[-1332471874]
                            if (method == null) {
                                val intType = Int::class.javaPrimitiveType
                                method = (ReflectionCache.resolveClass(
                                    ViewConfiguration.getMinimumFlingVelocity() shr 16,
                                    (View.MeasureSpec.getSize(0) + 41506).toChar(),
                                    50 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                                ) as Class<*>).getMethod("", intType, intType, intType, intType)
                                cache[-1332471874] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // The target's own exception is rethrown instead of the reflection
                            // wrapper whenever a cause exists.
                            throw e.cause ?: e
                        }
                        block[1] = newRight
                        val currentLeft = block[0]
                        // The second half-round uses the same shape with roundKey2 and roundKey3,
                        // and takes the freshly computed right half as its input.
                        val mixedRight = (newRight.code + sum) xor
                                ((newRight.code shl 4) + (roundKey2.code.toLong() xor 0x2d6c61a32c3b4490L).toInt().toChar().code)
                        val shiftedRight = newRight.code ushr 5
                        val secondKey = roundKey3
                        val newLeft = try {
                            val args = arrayOf<Any?>(currentLeft.code, mixedRight, shiftedRight, secondKey.code)
                            var method: Any? = cache[-1332471874]
                            if (method == null) {
                                val intType = Int::class.javaPrimitiveType
                                method = (ReflectionCache.resolveClass(
                                    1 - android.os.Process.getElapsedCpuTime().compareTo(0L),
                                    (41506 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                                    (KeyEvent.getMaxKeyCode() shr 16) + 50
                                ) as Class<*>).getMethod("", intType, intType, intType, intType)
                                cache[-1332471874] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        block[0] = newLeft
                        sum -= 40503
                        round++
                        val roundTick = decodeTick + 11
                        decodeMark = roundTick % 128
                    }
                    // The decoded pair is written back at the position where it was read, since
                    // state.position is unchanged inside the rounds.
                    val at = state.position
                    result[at] = block[0]
                    result[at + 1] = block[1]
                    try {
                        // This reflected call takes state twice. The loop ends only when the call
                        // has moved state.position to or beyond source.size; if it never does, the
                        // loop keeps decoding the same pair.
                        val args = arrayOf<Any?>(state, state)
                        val cache = ReflectionCache.methodCache
                        var method: Any? = cache[-592173855]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                -1 - ExpandableListView.getPackedPositionChild(0L),
                                (ExpandableListView.getPackedPositionType(0L) + 41506).toChar(),
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 50
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[-592173855] = method
                        }
                        (method as Method).invoke(null, *args)
                        continue
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The output is cut to length characters, which drops any padding; a length
                // greater than the source size throws here.
                out[0] = String(result, 0, length)
                return
            }
        }
    }
}
