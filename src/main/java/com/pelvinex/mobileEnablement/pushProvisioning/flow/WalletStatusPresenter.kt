/*
 * Decides what to do next in the Samsung Pay push-provisioning flow and tells the UI when the flow
 * is busy or finished. start() sets the busy flag, fetches the provision result on an IO coroutine
 * and either hands the spinner back to the registered observer, forwards to the navigator through
 * showStatus(), or ends the flow. showStatus() sets the active flag, so a later reset() resumes
 * the observer with the same callback. Both that callback and the unhandled branch end the same
 * way: liveData goes false and resultChannel is cleared. Every log text is built at run time by
 * decryptString(), which rebuilds characters from the companion's key and data fields.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.flow

import android.app.Application
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.VPProvisionStatus
import com.pelvinex.mobileEnablement.pushProvisioning.decode.DecodeState2
import com.pelvinex.mobileEnablement.pushProvisioning.launcher.ProvisioningController
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.state.ObserverHolder
import com.pelvinex.mobileEnablement.pushProvisioning.wallet2.FetchWalletListener
import com.pelvinex.mobileFoundation.dataProvider.Logger

import java.lang.reflect.Method

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class WalletStatusPresenter(
    application: Application,
    private val samsungPayPushProvider: SamsungPayProvisioner,
    private val samsungPayNavigator: ProvisioningController?
) : ProvisionViewModel(application) {

    /**
     * Sets the busy flag, then fetches the status off the main thread and branches on it; the
     * method itself returns before the fetch completes.
     */
    override fun start() {
        decryptString(
            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) - 2).toByte(),
            -62 - TextUtils.lastIndexOf("", '0'), TypedValue.complexToFloat(0).compareTo(
                0.0f
            ) - 1607582013, -1335634327 - AudioTrack.getMinVolume().compareTo(0.0f), (-70 - Color.green(0)).toShort(),
            arrayOfNulls(1)
        ).intern()
            .run {
                    Logger.log(this)
                }
        // Set before the coroutine is launched, so observers see the busy state while the fetch is
        // still running.
        liveData.value = true
        CoroutineScope(Dispatchers.IO).launch {
            val response = samsungPayPushProvider.fetchProvisionResult()
            val status = response.provisionStatus
            when (status) {
                // Both states go back to the observer held by ObserverHolder, if its reference is
                // still set; the observer later ends the flow through callback.notifyDone().
                VPProvisionStatus.AlreadyProvisioned, VPProvisionStatus.ReadyToProvision ->
                    ObserverHolder.getRef().get()
                        ?.onSpinnerResumeCalled(callback)
                // These two states need user action in the wallet, so they go to showStatus(),
                // which calls the navigator.
                VPProvisionStatus.WalletAppUpdateAvailable, VPProvisionStatus.WalletSetupNotCompleted ->
                    {
                        Logger.log("WalletStatus , $response")
                        showStatus(response.provisionStatus)
                    }
                else -> {
                    Logger.log("Unhandled $response")
                    // The fallback is the only branch here that switches to the main dispatcher
                    // before clearing the busy flag and resultChannel.
                    withContext(Dispatchers.Main) {
                        liveData.value = false
                        resultChannel.clear()
                    }
                }
            }
        }

    }

    /**
     * Runs the parent's reset, then resumes the observer only if showStatus() had marked the
     * presenter active.
     */
    override fun reset() {
        super.reset()
        decryptString(
            ((ViewConfiguration.getFadingEdgeLength() shr 16) - 69).toByte(),
            -61 - View.combineMeasuredStates(0, 0), (ViewConfiguration.getTapTimeout() shr 16) - 1607581987, -1335634299 - (ViewConfiguration.getTapTimeout() shr 16), (67 - Color.red(
                0
            )).toShort(), arrayOfNulls(1)
        ).intern()
            .run {
                Logger.log(this)
            }
        if (isActive()) {
            // The flag is cleared before the observer is notified, so a second reset() does not
            // notify it again.
            setActive(false)
            ObserverHolder.getRef().get()
                ?.onSpinnerResumeCalled(callback)
        }


    }


    /**
     * Passed to the observer when the spinner resumes; notifyDone() ends the flow in the same way
     * as start()'s fallback branch.
     */
    private val callback = object : FetchWalletListener {

        override fun notifyDone() {

            liveData.value = false
            resultChannel.clear()

        }

    }

    /**
     * Marks the presenter active before calling the navigator, so reset() knows a hand-off took
     * place; a null navigator skips the call but keeps the flag.
     */
    private fun showStatus(it: VPProvisionStatus?)  {
        when (it) {
            VPProvisionStatus.WalletAppUpdateAvailable -> {
                setActive(true)
                decryptString(
                    (-54 - TypedValue.complexToFloat(0).compareTo(0.0f)).toByte(),
                    TextUtils.getCapsMode("", 0, 0) - 61, -1607581974 - TextUtils.lastIndexOf("", '0'), -1335634308 - TextUtils.indexOf("", '0', 0, 0), (-96 - Color.green(
                        0
                    )).toShort(), arrayOfNulls(1)
                ).intern()
                    .run {
                        Logger.log(this)
                    }
                samsungPayNavigator?.start()
            }

            VPProvisionStatus.WalletSetupNotCompleted -> {
                setActive(true)
                decryptString(
                    (View.combineMeasuredStates(0, 0) + 21).toByte(),
                    -61 - TextUtils.indexOf("", ""), -1607581959 - View.resolveSizeAndState(
                        0,
                        0,
                        0
                    ), -1335634313 - (ViewConfiguration.getScrollDefaultDelay() shr 16), (PointF.length(
                        0.0f,
                        0.0f
                    ).compareTo(0.0f) - 6).toShort(), arrayOfNulls(1)
                ).intern()
                    .run {
                        Logger.log(this)
                    }
                samsungPayNavigator?.initKeys()
            }
            else -> {
                // Any other status, null included, is only logged, and liveData keeps its current
                // value.
                Logger.log("Unhandled $it")

            }
        }
    }


    // Decodes an obfuscated string into out[0] and returns it.
    private fun decryptString(
        xorKey: Byte,
        lengthKey: Int,
        offset: Int,
        seed: Int,
        shift: Short,
        out: Array<Any?>
    ): String {
        // state carries the read index, the previous and current character and the count between
        // the reflective call and the loop below.
        val state = DecodeState2()
        val sb = StringBuilder()
        // The length comes from a two-int method that is looked up once and then cached in
        // ReflectionCache.methodCache under a fixed key; lengthKey and keyA are its arguments.
        var length: Int = try {
            val methodCache = ReflectionCache.methodCache
            var method = methodCache[529234932]
            if (method == null) {
                val type = ReflectionCache.classFor(
                    ViewConfiguration.getMinimumFlingVelocity() shr 16,
                    (View.MeasureSpec.makeMeasureSpec(0, 0) + 41506).toChar(),
                    TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) + 50
                ) as Class<*>
                method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                // This slot is also used by the position lookup below, so whichever path runs
                // first fills it for both.
                methodCache[529234932] = method
            }
            (method as Method).invoke(null, lengthKey, keyA) as Int
        } catch (e: Throwable) {
            // Reflection wraps thrown exceptions in InvocationTargetException; rethrowing the
            // cause passes the real exception to the caller.
            throw e.cause ?: e
        }
        // A length of -1 means the length itself is stored in the encoded data
        val fromData = if (length == -1) 1 else 0
        // Only when the length is stored in the data is it read from encodedBytes or
        // encodedShorts; fromData also moves the start index by one below.
        if (fromData != 0) {
            var bytes = encodedBytes
            if (bytes != null) {
                val original = ByteArray(bytes.size)
                for (i in bytes.indices) {
                    val encoded = bytes[i]
                    // Each byte is passed through a cached one-argument method.
                    original[i] = try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-373874477]
                        if (method == null) {
                            method = (ReflectionCache.classFor(
                                ViewConfiguration.getPressedStateDuration() shr 16,
                                (41506 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                                Color.alpha(0) + 50
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            methodCache[-373874477] = method
                        }
                        (method as Method).invoke(null, encoded.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                bytes = original
            }
            if (bytes != null) {
                val source = encodedBytes!!
                // The position of the length byte comes from the same cached two-int method, this
                // time with offset and keyB.
                val position: Int = try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[529234932]
                    if (method == null) {
                        val type = ReflectionCache.classFor(
                            Gravity.getAbsoluteGravity(0, 0),
                            (ImageFormat.getBitsPerPixel(0) + 41507).toChar(),
                            49 - TextUtils.indexOf("", '0', 0)
                        ) as Class<*>
                        method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methodCache[529234932] = method
                    }
                    (method as Method).invoke(null, offset, keyB) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The stored byte and keyA are each masked with the same 64-bit constant, added
                // and truncated to a byte, so the result is a length between -128 and 127.
                length = ((source[position].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte() +
                        (keyA.toLong() xor 0x3eba2021e8f9349bL).toInt()).toByte().toInt()
            } else {
                // Without byte data, the length is taken from encodedShorts at offset plus the
                // masked keyB and truncated to a short.
                length = ((encodedShorts!![offset + (keyB.toLong() xor 0x3eba2021e8f9349bL).toInt()].toLong() xor 0x3eba2021e8f9349bL).toInt().toShort() +
                        (keyA.toLong() xor 0x3eba2021e8f9349bL).toInt()).toShort().toInt()
            }
        }
        // A zero or negative length skips decoding and returns an empty string.
        if (length > 0) {
            // Reading starts at the highest index and goes down, because the loop below
            // post-decrements state.index.
            state.index = offset + length - 2 + (keyB.toLong() xor 0x3eba2021e8f9349bL).toInt() + fromData
            val builder: Any? = try {
                val methodCache = ReflectionCache.methodCache
                var method = methodCache[-1129032930]
                if (method == null) {
                    val type = ReflectionCache.classFor(
                        View.getDefaultSize(0, 0),
                        ((ViewConfiguration.getJumpTapTimeout() shr 16) + 41506).toChar(),
                        TextUtils.indexOf("", "", 0) + 50
                    ) as Class<*>
                    method = type.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    methodCache[-1129032930] = method
                }
                (method as Method).invoke(null, state, seed, keyC, sb)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (builder as StringBuilder).append(state.current)
            state.previous = state.current
            var bytes = encodedBytes
            if (bytes != null) {
                val original = ByteArray(bytes.size)
                for (i in bytes.indices) {
                    original[i] = (bytes[i].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte()
                }
                bytes = original
            }
            // count starts at 1 because the first character is already appended, so the loop adds
            // length - 1 more.
            var count = 1
            val useBytes = if (bytes != null) 1 else 0
            while (true) {
                state.count = count
                if (state.count >= length) {
                    break
                }
                // The condition is true when byte data exists, so encodedBytes is read; otherwise
                // encodedShorts is read.
                if ((useBytes xor 1) != 1) {
                    val cur = (encodedBytes!![state.index--].toLong() xor 0x3eba2021e8f9349bL).toInt().toByte()
                    // Each character is the previous character's code plus ((cur + shift) xor
                    // xorKey). For example, previous 'A' (65), cur 3, shift 2 and xorKey 1 give 5
                    // xor 1 = 4, which yields 69, 'E'.
                    state.current = (state.previous.code + ((cur + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                } else {
                    val cur = (encodedShorts!![state.index--].toLong() xor 0x3eba2021e8f9349bL).toInt().toShort()
                    state.current = (state.previous.code + ((cur + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                }
                sb.append(state.current)
                state.previous = state.current
                // The count goes through state so that the exit check and the state field stay the
                // same.
                count = state.count + 1
            }
        }
        val result = sb.toString()
        // Callers pass arrayOfNulls(1), so index 0 exists; an empty array would throw here.
        out[0] = result
        return result
    }


    companion object {

        /**
         * These fields are set once, when the class loads. encodedShorts is only used when
         * encodedBytes is null.
         */
        private var encodedShorts: ShortArray?
        private var encodedBytes: ByteArray?
        private var keyC: Int
        /**
         * keyA goes into the length lookup and into the length read from the data.
         */
        private var keyA: Int
        /**
         * keyB, after masking, shifts both the position of the stored length and the start index
         * of the character reads.
         */
        private var keyB: Int

        init {
            keyA = -386321241
            keyB = -1222052442
            encodedShorts = null

            encodedBytes = byteArrayOf()


            // keyC is passed, with seed, to the reflective call that produces the first character.
            keyC = -1486545551
        }
    }
}
