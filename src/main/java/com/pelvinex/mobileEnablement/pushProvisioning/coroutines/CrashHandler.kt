/*
 * Turns uncaught coroutine failures into SDK crash notifications. handleException ignores
 * cancellations and I/O errors and logs the stack trace. It then notifies the first available
 * receiver: the crash callback if set, else the provisioning listener together with the
 * provisioning interface, and reports the crash to AnalyticsReporter in both cases. With no usable
 * receiver it throws an exception whose message comes from the companion's decode routine. The
 * CoroutineContext.Element overrides delegate to the default implementations while stepping the
 * shared companion counters.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.coroutines

import android.graphics.Color
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.SdkErrors
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.DecodeState3
import com.pelvinex.mobileEnablement.pushProvisioning.request.CrashAware
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.io.IOException
import java.lang.reflect.Method
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * All three collaborators are optional; handleException picks the first non-null of sdkCallback
 * and provisioningListener, and the listener path also needs provisioningInterface.
 */
class CrashHandler(
    private val sdkCallback: CrashAware? = null,
    private val provisioningListener: VisaPushProvisioningListener? = null,
    private val provisioningInterface: VisaPushProvisioningInterface? = null
) : CoroutineExceptionHandler {

    companion object {
        // Control-flow counters shared by all members
        private var flowCounter = 0
        private var flowState = 1

        // Counters and key used while decoding messages
        private var decodeCounter = 0
        private var decodeState = 1
        /**
         * Read on every decoded character and, XORed with a fixed constant, used to seed
         * DecodeState3.transform; nothing in this file reassigns it.
         */
        private var decodeKey = -6668413315430349138L

        // Decodes an encoded message and stores the result in out[0]
        private fun decode(encoded: String?, seed: Int, out: Array<Any?>) {
            // A null encoded string passes a null array on to DecodeState3.transform.
            val source = encoded?.toCharArray()
            val state = DecodeState3()
            // The transformed array's first four characters serve as a repeating key and are left
            // out of the result.
            val chars = DecodeState3.transform(decodeKey xor -0x5348a430352b7f8aL, source, seed)
            // Positions 0 to 3 hold the key, so decoding starts at index 4.
            state.index = 4
            while (state.index < chars.size) {
                decodeState = (decodeCounter + 89) % 128
                val position = state.index
                // relative is the position within the output; for example, position 6 gives offset
                // 2 and is mixed with key character chars[2].
                val relative = position - 4
                state.offset = relative
                // For example, at position 5 the character is XORed with chars[1], and the code is
                // widened to Long to match the reflected method's three long parameters.
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                val offsetValue = relative.toLong()
                val keyValue = decodeKey
                val cache = ReflectionCache.methodCache
                val charValue: Char
                try {
                    val args = arrayOf<Any?>(mixed, offsetValue, keyValue)
                    // The method is resolved by reflection only on a cache miss and kept in
                    // ReflectionCache.methodCache under a fixed key, so later characters skip the
                    // class load and lookup.
                    var method = cache[990525636]
                    if (method == null) {
                        // These platform calls take constant inputs, so loadClass receives the
                        // same three arguments on every lookup.
                        val first = AndroidCharacter.getMirror('0').code - 48
                        val second = (41506 - Color.argb(0, 0, 0, 0)).toChar()
                        val complexValue = TypedValue.complexToFloat(0)
                        val type = ReflectionCache.loadClass(
                            first,
                            second,
                            (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 50
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod("", longType, longType, longType)
                        cache.put(990525636, method)
                    }
                    // Invoked statically with the mixed value, offset and key; its Char result
                    // becomes the decoded character.
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                // Writing back in place never touches positions 0 to 3, so the key stays intact
                // for every later position.
                chars[position] = charValue
                try {
                    // Only this call receives state inside the loop, so any advance of
                    // state.index, which ends the loop, happens here.
                    val args = arrayOf<Any?>(state, state)
                    // Resolved and cached the same way as the first method, under its own key.
                    var method = cache[-1439467299]
                    if (method == null) {
                        val offsetAfter = TextUtils.getOffsetAfter("", 0)
                        val second = (41506 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        method = (ReflectionCache.loadClass(
                            offsetAfter,
                            second,
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 50
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(-1439467299, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                decodeCounter = (decodeState + 67) % 128
            }
            // Drops the four key characters; for example, a ten-character array yields a
            // six-character string.
            out[0] = String(chars, 4, chars.size - 4)
        }
    }

    /**
     * These Element overrides call the interface defaults, so folding, lookup, removal and
     * combining behave as for any CoroutineExceptionHandler, with the shared counters stepped
     * around them.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R {
        flowState = (flowCounter + 101) % 128
        val result = super.fold(initial, operation)
        flowCounter = (flowState + 101) % 128
        return result
    }

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        val step = flowCounter + 61
        flowState = step % 128
        if (step % 2 == 0) {
            super.get(key)
            throw NullPointerException()
        }
        val element = super.get(key)
        flowState = (flowCounter + 75) % 128
        return element
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        flowState = (flowCounter + 53) % 128
        val result = super.minusKey(key)
        val step = flowCounter + 69
        flowState = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    override fun plus(context: CoroutineContext): CoroutineContext {
        val step = flowCounter + 77
        flowState = step % 128
        val result = super.plus(context)
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        flowCounter = (flowState + 111) % 128
        return result
    }

    /**
     * Returning CoroutineExceptionHandler.Key is what lets coroutines find this handler when they
     * look up that key in their context.
     */
    override val key: CoroutineContext.Key<*>
        get() {
            val current = flowState
            flowCounter = (current + 29) % 128
            val result = CoroutineExceptionHandler.Key
            val step = current + 83
            flowCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return result
        }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // kotlinx.coroutines aliases its CancellationException to this java.util.concurrent class,
        // so ordinary coroutine cancellation is dropped without logging.
        if (exception is CancellationException) {
            return
        }
        // I/O failures are likewise swallowed: they are neither logged nor passed to the callback,
        // listener or analytics.
        if (exception is IOException) {
            return
        }
        // Every other exception is logged with its full stack trace before any receiver is
        // notified.
        Logger.log("" + exception.stackTraceToString())
        // The crash callback takes precedence; when it is set, the listener is never consulted for
        // this exception.
        val callback = sdkCallback
        if (callback != null) {
            val step = flowState + 7
            flowCounter = step % 128
            if (step % 2 != 0) {
                callback.onSdkCrashed()
                AnalyticsReporter.reportCrash(exception.toString(), exception.stackTraceToString())
                throw NullPointerException()
            }
            // Notifies the SDK first, then sends the exception text and stack trace to analytics.
            callback.onSdkCrashed()
            AnalyticsReporter.reportCrash(exception.toString(), exception.stackTraceToString())
            return
        }
        val listener = provisioningListener
        if (listener != null) {
            val step = flowCounter + 77
            flowState = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            // cardProvisioningFailure needs the provisioning interface as its first argument, so a
            // listener without one cannot be notified.
            val provisioning = provisioningInterface
            if (provisioning != null) {
                // The listener gets a generic internal SDK error rather than the exception itself;
                // the details go only to analytics.
                listener.cardProvisioningFailure(
                    provisioning,
                    SdkErrors.createSdkInternalError()
                )
                AnalyticsReporter.reportCrash(exception.toString(), exception.stackTraceToString())
                return
            }
            // With a listener but no interface, a message is decoded into out[0] and thrown as
            // IllegalStateException.
            val out = arrayOfNulls<Any>(1)
            decode("", KeyEvent.getModifierMetaStateMask().toByte() + 1, out)
            throw IllegalStateException((out[0] as String).intern())
        }
        // With neither callback nor listener, the decoded message is thrown as
        // IllegalArgumentException out of the handler.
        val out = arrayOfNulls<Any>(1)
        decode("", View.getDefaultSize(0, 0), out)
        throw IllegalArgumentException((out[0] as String).intern())
    }
}
