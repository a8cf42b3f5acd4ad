/*
 * Installs itself as the process-wide default uncaught-exception handler while at least one
 * handler is registered, and restores the earlier default when the last one is removed.
 * Registrations live both in a key map, which rejects duplicates and finds handlers to remove, and
 * in a stack whose top receives each crash. A crash is passed through the filter chain, and the
 * resulting throwable goes to the top handler. The original throwable goes to the earlier default
 * handler: one second later on the main thread, and on other threads only when the filters
 * swallowed it. Dispatch is synchronized, so crashes on several threads are handled one at a time.
 */
package com.pelvinex.mobileEnablement.displayCard.filter

import android.os.Looper
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState3
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.trace.ObfuscatedFrameRestorer
import com.pelvinex.mobileEnablement.displayCard.trace.SensitiveFrameFilter
import com.pelvinex.mobileEnablement.displayCard.trace.StackTraceCollapser
import com.pelvinex.mobileEnablement.displayCard.trace.StackTraceTrimmer
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileEnablement.module.inAppCore.ApplicationContextProvider
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import java.util.Stack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object UncaughtHandler : Thread.UncaughtExceptionHandler {
    // 0xb000bea0ece844e6 as a signed long
    private const val KEY_MASK = -0x4FFF415F1317BB1AL

    @JvmField
    val nameBytes: ByteArray = byteArrayOf()

    private val stringKey = -6862038700066350320L

    /**
     * Default handler seen when this object first took over; passed the original throwable after
     * dispatch and restored once no registrations remain.
     */
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    /**
     * Registered handlers in registration order; only the top one receives filtered exceptions.
     */
    @Volatile
    private var pendingHandlers = Stack<Thread.UncaughtExceptionHandler>()
    @Volatile
    private var handlersByKey = mutableMapOf<String, Thread.UncaughtExceptionHandler>()

    /**
     * Filters run in list order, each receiving the previous filter's output.
     */
    private val exceptionFilters = listOf(
        SensitiveFrameFilter(),
        ObfuscatedFrameRestorer(ApplicationContextProvider.context),
        StackTraceCollapser(10),
        StackTraceTrimmer(1024)
    )

    private val scope: CoroutineScope = CoroutineScope(DaemonDispatcher())

    fun register(handler: Thread.UncaughtExceptionHandler, key: String) {
        // The key must split into exactly two dash-separated parts, with a non-empty first part
        // and the correlation id as the second; "a-b-id" has three parts and is ignored silently.
        val splitted = key.split("-")
        if (splitted.size != 2 || splitted[0].isNullOrEmpty() || splitted[1] != VisaInAppCoreInterfaceFactory.visaInAppSdkConfigInterface.correlationId) {
            return
        }
        if (handlersByKey.containsKey(key)) {
            Logger.log("UEH already register $key before, please check your unregister")
            return
        }
        handlersByKey[key] = handler
        pendingHandlers.push(handler)
        Logger.log("${pendingHandlers.size}")

        // If this object is already the default, previousHandler is kept; overwriting it would
        // make this object its own fallback.
        val existingHandler = Thread.getDefaultUncaughtExceptionHandler()
        if (existingHandler == this) {
            // 已经是默认处理器, 不覆盖之前保存的处理器
            return
        }
        previousHandler = existingHandler
        Logger.log("UEH replace $existingHandler")
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    fun unregister(key: String) {
        if (!handlersByKey.containsKey(key)) {
            return
        }
        val handler = handlersByKey[key]
        // Stack.remove drops only the first equal entry, so a handler registered under two keys is
        // popped once per unregister.
        pendingHandlers.remove(handler)
        handlersByKey.remove(key)
        Logger.log("UEH unset ${pendingHandlers.size}")
        // The earlier default is restored only after every registration is gone.
        if (pendingHandlers.size > 0) {
            return
        }
        // If another component has replaced the default since then, its handler is left in place.
        if(Thread.getDefaultUncaughtExceptionHandler() == this){
            Logger.log("UEH revert $previousHandler")
            Thread.setDefaultUncaughtExceptionHandler(previousHandler)
            previousHandler = null
        }
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        dispatchException(thread, throwable)
    }

    @Synchronized
    private fun dispatchException(thread: Thread, throwable: Throwable) {
        // With nothing registered, the throwable is forwarded unfiltered to the earlier default.
        if (pendingHandlers.size == 0) {
            Logger.log(decodeString("", 37171).intern())
            previousHandler?.uncaughtException(thread, throwable)
            return
        }
        // peek leaves the handler on the stack, so later crashes reach it as well.
        val originHandler = pendingHandlers.peek()
        val notifier = HandlerNotifier(thread, previousHandler, throwable)
        // On the main thread the earlier default is always notified, with a one-second delay on
        // the daemon scope, after the registered handler has run.
        if (thread == Looper.getMainLooper().thread) {
            val exception = applyFilters(throwable)
            notifyHandler(exception, originHandler, thread)
            // The bound runDelayed reference fits launch's CoroutineScope-receiver block.
            scope.launch(block = DelayedInvoker(notifier::report)::runDelayed)
            return
        }
        val exception = applyFilters(throwable)
        notifyHandler(exception, originHandler, thread)
        // Off the main thread the earlier default is called only when the filters returned null.
        exception ?: notifier.report()

    }

    // Runs the throwable through every filter; a filter returning null swallows it
    private fun applyFilters(throwable: Throwable): Throwable? {
        var current: Throwable = throwable
        // If a filter throws, the loop stops and the last successful output is returned rather
        // than null.
        try {
            Logger.log(decodeString("", 27763).intern())
            for (filter in exceptionFilters) {
                current = filter.trim(current) ?: return null
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        return current
    }

    /**
     * A null throwable means a filter swallowed it, so the handler is skipped; errors thrown by
     * the handler are printed and not rethrown, so dispatch goes on.
     */
    private fun notifyHandler(throwable: Throwable?, handler: Thread.UncaughtExceptionHandler, thread: Thread) {
        throwable?.let {
            try {
                Logger.log(decodeString("", 29947).intern())
                handler.uncaughtException(thread, it)
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Works in two passes over the input: the first turns each character into a long through a
     * reflectively resolved method and xors it with the combined constants; the second keeps the
     * low 16 bits of each long as a char.
     */
    private fun decodeString(encoded: String, key: Int): String {
        val chars = encoded.toCharArray()
        val state = DecodeState3()
        state.key = key
        val length = chars.size
        val values = LongArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val position = state.index
            val mixed = unwrapCause {
                val methods = ReflectionCache.methods
                var charMethod = methods[1447744431]
                // The Method is looked up once and cached in ReflectionCache.methods under a fixed
                // key.
                if (charMethod == null) {
                    val owner = ReflectionCache.loadClass(47, '\u0000', 1427) as Class<*>
                    val seed = nameBytes[1]
                    val negated = (-seed).toByte()
                    charMethod = owner.getMethod(
                        decodeName(seed.toShort(), negated.toInt(), (negated + 1).toByte()),
                        Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                    )
                    methods[1447744431] = charMethod
                }
                (charMethod as Method).invoke(null, chars[position].code, state, state) as Long
            }
            // Each value is xored with the same combined constant for every character.
            values[position] = mixed xor (stringKey xor KEY_MASK)
            advance(state)
        }
        val result = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val position = state.index
            result[position] = values[position].toInt().toChar()
            advance(state)
        }
        return String(result)
    }

    // Moves the decode state on to the next character
    private fun advance(state: DecodeState3) {
        unwrapCause {
            val methods = ReflectionCache.methods
            var stepMethod = methods[-764595836]
            // Resolved and cached the same way as the per-character method in decodeString.
            if (stepMethod == null) {
                val owner = ReflectionCache.loadClass(47, '\u0000', 756) as Class<*>
                val seed = nameBytes[1]
                val negated = (-seed).toByte()
                stepMethod = owner.getMethod(
                    decodeName((seed - 1).toByte().toShort(), negated.toInt(), (negated + 1).toByte()),
                    Any::class.java, Any::class.java
                )
                methods[-764595836] = stepMethod
            }
            (stepMethod as Method).invoke(null, state, state)
        }
    }

    /**
     * Produces count * 2 + 1 bytes, read as ISO-8859-1 so that each byte becomes one char; for
     * count 2 the result has 5 characters.
     */
    private fun decodeName(seed: Short, offset: Int, count: Byte): String {
        val table = nameBytes
        // The first byte is 115 - seed * 3; each later byte subtracts one table entry, starting
        // from table[offset + 5].
        var value = 115 - seed * 3
        val last = count * 2
        var position = offset + 4
        val result = ByteArray(last + 1)
        var index = 0
        while (true) {
            position++
            result[index] = value.toByte()
            if (index == last) {
                return String(result, Charsets.ISO_8859_1)
            }
            index++
            value += -table[position]
        }
    }

    // Rethrows the cause of a failed reflective call instead of its wrapper
    private inline fun <T> unwrapCause(block: () -> T): T {
        try {
            return block()
        } catch (ex: Throwable) {
            throw ex.cause ?: ex
        }
    }

}
