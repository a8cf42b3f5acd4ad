/*
 * Runs two device-integrity checks by calling methods found through reflection on classes resolved
 * by ReflectionCache. Each Method is looked up once and stored in the shared methodCache under a
 * fixed integer key. The method name is built by decodeKeyA from keyTableA, which the init block
 * fills before any lookup. checkDeviceRooted suspends until RootCheckCallback or a failure resumes
 * it, while isHookDetected returns at once and treats any exception as a detected hook.
 */
package com.pelvinex.mobileEnablement.displayCard.config

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.displayCard.reflection.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.callback.ComparisonCallback
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal object RootDetector {

    private var keyTableA: ByteArray? = null
    private var keyTableAOffset: Int = 0

    init {
        initKeyTableA()
    }

    suspend fun checkDeviceRooted(context: Context): Result<Boolean> =
        suspendCoroutine { continuation ->
            try {
                // The callback holds the continuation and resumes it once the reflected method
                // reports its two values.
                val callback = RootCheckCallback(continuation)
                try {
                    // The checker method is resolved reflectively once and cached
                    val methodCache = ReflectionCache.methodCache
                    // A cache hit skips class resolution and name decoding.
                    var method = methodCache[-505145662]
                    if (method == null) {
                        val clazz = ReflectionCache.resolveClass(
                            Drawable.resolveOpacity(0, 0) + 47,
                            (KeyEvent.normalizeMetaState(0) + 9130).toChar(),
                            234 - java.lang.Long.signum(ViewConfiguration.getGlobalActionKeyTimeout())
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeKeyA(0, 0, 0, name)
                        method = clazz.getMethod(
                            name[0] as String, Context::class.java, Int::class.java, ComparisonCallback::class.java
                        )
                        // The method is stored only after getMethod succeeds, so a failed lookup
                        // is retried on the next call.
                        methodCache[-505145662] = method
                    }
                    (method as Method).invoke(null, context, 999, callback)
                } catch (e: Throwable) {
                    // Reflection wraps the target's exception in InvocationTargetException;
                    // rethrowing the cause makes the log and the failure show the underlying
                    // error.
                    throw e.cause ?: e
                }
            } catch (e: Throwable) {
                Logger.log("RootDetector.checkDeviceRooted exception $e")
                // Errors resume with a failure so the coroutine does not stay suspended.
                continuation.resume(Result.failure(e))
            }
        }

    fun isHookDetected(context: Context): Boolean {
        val result = try {
            try {
                val methodCache = ReflectionCache.methodCache
                var method = methodCache[127216418]
                if (method == null) {
                    val clazz = ReflectionCache.resolveClass(
                        47 - java.lang.Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()),
                        View.combineMeasuredStates(0, 0).toChar(),
                        187 - View.MeasureSpec.makeMeasureSpec(0, 0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeKeyA(0, 0, 0, name)
                    method = clazz.getMethod(name[0] as String, Context::class.java)
                    methodCache[127216418] = method
                }
                (method as Method).invoke(null, context) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } catch (e: Throwable) {
            Logger.log("RootDetector.isHookDetected exception $e")
            // A failing check is reported as a hook rather than passing quietly.
            return true
        }
        // Any nonzero code from the reflected method is reported as detected.
        return result != 0
    }

    private fun initKeyTableA() {
        keyTableA = byteArrayOf()
        keyTableAOffset = 223
    }

    // Rebuilds an obfuscated name from keyTableA; each byte maps to one char
    private fun decodeKeyA(codeA: Short, codeB: Short, codeC: Byte, codeD: Array<Any?>) {
        // The output holds length + 1 bytes, with length = codeB * 3, while codeA and codeC set
        // the table position and the first byte.
        var current = 100 - codeC * 3
        val length = codeB * 3
        var index = 3 - codeA * 3
        val keyTable = keyTableA
        val decodedKey = ByteArray(length + 1)
        var decodedKeyOffset = 0
        if (keyTable == null) {
            current = length - current
        }

        while (true) {
            index++
            decodedKey[decodedKeyOffset] = current.toByte()
            // The check comes after the write, so the last byte is stored before returning and the
            // table is read only between bytes.
            if (decodedKeyOffset == length) {
                // ISO_8859_1 maps each byte to the char with the same code, 0 to 255.
                codeD[0] = String(decodedKey, Charsets.ISO_8859_1)
                return
            }
            decodedKeyOffset++
            current -= keyTable!![index]
        }
    }
}
