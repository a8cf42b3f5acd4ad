/*
 * Builds the ViewModel for the provisioning flow. create returns a VcehViewModel when the
 * requested class is assignable from ProvisionViewModel. That VcehViewModel gets the send-request
 * and status services from ServiceFactory, the Main dispatcher and the factory's user, session,
 * reference and version values. A class that does not match ends in IllegalArgumentException,
 * whose message comes from the companion's decode. decode rebuilds a string char by char from
 * encodedBytes or encodedShorts, using a length and start position that come from reflective
 * helpers cached in ReflectionCache.methodCache. keyA, keyB, keyC and a 64-bit constant mix the
 * values. The companion's counters are shared by every factory instance and change on each call.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.viewmodel

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.decode.DecodeState2
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ProvisionStatusService
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.SendProvisionRequest
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ServiceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ServiceType
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisionViewModel
import com.pelvinex.mobileEnablement.pushProvisioning.flow.VcehViewModel
import java.lang.reflect.Method
import kotlin.math.sign
import kotlinx.coroutines.Dispatchers

/**
 * The factory keeps the constructor values for its whole life and passes them unchanged into every
 * VcehViewModel it builds; referenceId may be null.
 */
class ProvisionViewModelFactory(
    private val application: Application,
    private val userId: String,
    private val sessionId: String,
    private val referenceId: String?,
    private val appVersion: String
) : ViewModelProvider.AndroidViewModelFactory(application) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // opIndex takes stepIndex + 17 modulo 128, which stays in 0..127.
        val step = stepIndex + 17
        opIndex = step % 128
        if (step % 2 == 0) {
            modelClass.isAssignableFrom(ProvisionViewModel::class.java)
            throw NullPointerException()
        }

        // isAssignableFrom is true when modelClass is ProvisionViewModel or one of its supertypes.
        if (modelClass.isAssignableFrom( ProvisionViewModel::class.java )) {

            // Both services come from ServiceFactory by type. The !! throws NullPointerException
            // if the factory returns null, and each cast throws ClassCastException if it returns
            // some other type.
            val viewModel = VcehViewModel( application,
                ServiceFactory.createService(ServiceType.SEND_PROVISION_REQUEST)!! as SendProvisionRequest,
                ServiceFactory.createService(ServiceType.GET_PROVISION_STATUS)!! as ProvisionStatusService,
                Dispatchers.Main,
                userId, sessionId, referenceId, appVersion )

            val next = stepIndex + 39
            opIndex = next % 128
            if (next % 2 == 0) {
                55 / 0
            }
            // Erasure means this unchecked cast is not checked at run time; a type mismatch only
            // shows up where the caller uses the result.
            return viewModel as T
        }

        // decode fills message[0], and the exception uses its interned text as the message.
        val message = arrayOfNulls<Any>(1)
        decode(View.getDefaultSize(0, 0).toByte(),
            ExpandableListView.getPackedPositionForChild(0, 0).sign + 23,
            ExpandableListView.getPackedPositionGroup(0L) + 622432148,
            -821037517 - ViewConfiguration.getZoomControlsTimeout().sign,
            (ViewConfiguration.getZoomControlsTimeout().sign - 1).toShort(),
            message)
        throw IllegalArgumentException((message[0] as String).intern())

    }

    /**
     * These fields live in the companion, so every factory instance reads and writes the same
     * counters, tables and keys.
     */
    private companion object {

        private var counterB: Int = 0
        private var counterA: Int = 1
        /**
         * decode reads the string data from one of these two tables: encodedBytes when it is
         * non-null, otherwise encodedShorts.
         */
        private var encodedShorts: ShortArray? = null
        /**
         * keyB goes raw to the length helper and keyA raw to the append helper. keyB and keyC are
         * also XORed with the 64-bit constant and used as additive offsets.
         */
        private var keyA = -670482760
        private var keyB = -386321254
        private var keyC = 840910071
        private var stepIndex: Int = 0
        private var opIndex: Int = 1
        private var encodedBytes: ByteArray? = byteArrayOf()

        // Decodes a string from the byte or short table with reflectively loaded helpers; the result is stored in out[0]
        private fun decode(mask: Byte, lengthSeed: Int, offset: Int, tableKey: Int, shift: Short, out: Array<Any?>) {
            // DecodeState2 carries position, current, previous and count across the helper calls
            // and the char loop below.
            val state = DecodeState2()
            val builder = StringBuilder()
            val lengthKey = keyB
            // A reflective helper derives count from lengthSeed and keyB; a result of -1 means the
            // length has to be read from a table instead.
            var count = try {
                val cache = ReflectionCache.methodCache
                var method = cache[529234932]
                if (method == null) {
                    val clazz = ReflectionCache.resolveClass(Gravity.getAbsoluteGravity(0, 0),
                        (Drawable.resolveOpacity(0, 0) + 41506).toChar(),
                        50 - (ViewConfiguration.getFadingEdgeLength() shr 16)) as Class<*>
                    method = clazz.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[529234932] = method
                }
                (method as Method).invoke(null, lengthSeed, lengthKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val fromTable = count == -1
            if (fromTable) {
                // Each byte of encodedBytes goes through a helper into a new local array.
                // encodedBytes itself is not changed, and the later reads still index it directly.
                var table = encodedBytes
                if (table != null) {
                    val length = table.size
                    val decodedTable = ByteArray(length)
                    for (index in 0 until length) {
                        val value = table[index]
                        decodedTable[index] = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[-373874477]
                            if (method == null) {
                                method = (ReflectionCache.resolveClass(AndroidCharacter.getMirror('0').code - 48,
                                    (41506 - KeyEvent.normalizeMetaState(0)).toChar(),
                                    KeyEvent.getDeadChar(0, 0) + 50) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                cache[-373874477] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    val next = counterB + 51
                    counterA = next % 128
                    table = decodedTable
                }
                if (table != null) {
                    val bytes = encodedBytes
                    // This lookup shares cache key 529234932 with the length helper, so whichever
                    // call runs first resolves the method and the other reuses it.
                    val position = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[529234932]
                        if (method == null) {
                            val clazz = ReflectionCache.resolveClass(SystemClock.uptimeMillis().sign - 1,
                                (41505 - TextUtils.lastIndexOf("", '0')).toChar(),
                                View.combineMeasuredStates(0, 0) + 50) as Class<*>
                            method = clazz.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[529234932] = method
                        }
                        (method as Method).invoke(null, offset, keyC) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // count comes from the byte at position, XORed with the constant and narrowed
                    // to a byte, plus the derived keyB, then narrowed to a byte again. That keeps
                    // it in -128..127.
                    count = ((bytes!![position].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte()
                            + (keyB.toLong() xor 0x3eba2021e8f9349bL).toInt()).toByte().toInt()
                } else {
                    // With no byte table, count comes from encodedShorts at offset plus the
                    // derived keyC, narrowed to a short in the same way; encodedShorts must then
                    // be non-null.
                    count = ((encodedShorts!![offset + (keyC.toLong() xor 0x3eba2021e8f9349bL).toInt()].toLong()
                            xor 0x3eba2021e8f9349bL).toInt().toShort()
                            + (keyB.toLong() xor 0x3eba2021e8f9349bL).toInt()).toShort().toInt()
                }
            }

            // When count is zero or negative no chars are decoded, and out[0] receives an empty
            // string.
            if (count > 0) {
                // The start is offset + count - 2 + derived keyC, plus 1 on the table path. If
                // offset plus derived keyC were 10 and count 5, start is 13 on the table path and
                // 12 otherwise.
                val start = offset + count - 2 + (keyC.toLong() xor 0x3eba2021e8f9349bL).toInt()
                val extra: Int
                if (fromTable) {
                    val next = counterA + 91
                    counterB = next % 128
                    extra = 1
                } else {
                    extra = 0
                }
                state.position = start + extra
                val appendKey = keyA
                // The helper gets state, tableKey, keyA and builder and returns the builder.
                // state.current is then appended as the first char and becomes previous.
                val appended = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1129032930]
                    if (method == null) {
                        val clazz = ReflectionCache.resolveClass(Color.rgb(0, 0, 0) + 16777216,
                            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 41506).toChar(),
                            50 - (ViewConfiguration.getScrollDefaultDelay() shr 16)) as Class<*>
                        method = clazz.getMethod("", Any::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Any::class.java)
                        cache[-1129032930] = method
                    }
                    (method as Method).invoke(null, state, tableKey, appendKey, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                state.previous = state.current

                var table = encodedBytes
                if (table != null) {
                    val next = counterB + 61
                    counterA = next % 128
                    val length = table.size
                    val decodedTable = ByteArray(length)
                    for (index in 0 until length) {
                        val inner = counterB + 27
                        counterA = inner % 128
                        decodedTable[index] = (table[index].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte()
                    }
                    table = decodedTable
                }
                // hasTable simply records whether encodedBytes is non-null, and it picks the byte
                // or short branch for the whole loop.
                val hasTable: Boolean
                if (table != null) {
                    val next = counterA + 87
                    counterB = next % 128
                    hasTable = true
                } else {
                    hasTable = false
                }
                // The loop produces count - 1 more chars, so with the first char the string has
                // count chars. Each char derives from the previous one, so a wrong value spoils
                // the rest.
                state.count = 1
                val next = counterB + 27
                counterA = next % 128
                while (state.count < count) {
                    if (hasTable) {
                        val inner = counterB + 125
                        counterA = inner % 128
                        val decodedChar: Char
                        // When counterB + 125 is even, the loop reads forward and shifts previous
                        // right. When it is odd, it reads backward and adds the shifted, masked
                        // value to previous.
                        if (inner % 2 == 0) {
                            val value = (encodedBytes!![state.position++].toLong() - 4519960506034369691L).toInt().toByte()
                            decodedChar = (state.previous.code shr ((value - shift).toByte().toInt() or mask.toInt())).toChar()
                        } else {
                            val value = (encodedBytes!![state.position--].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte()
                            decodedChar = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                        }
                        state.current = decodedChar
                    } else {
                        // The short table is always read backward, with the value shifted, XORed
                        // with mask and added to previous.
                        val value = (encodedShorts!![state.position--].toLong() xor 0x3eba2021e8f9349bL).toInt().toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }

            val text = builder.toString()
            // counterB advances before the built string is handed back through out[0].
            val step = counterA + 5
            counterB = step % 128
            out[0] = text
        }
    }

}
