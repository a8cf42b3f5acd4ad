/*
 * Posts a VerifyTokenRequest as JSON through the inherited dataProvider and returns its
 * NetworkResult as Any. postRequest hands off to buildAndPost. buildAndPost builds headers from
 * defaultHeaders plus one header whose name and value come from decryptString, serialises the
 * request with JsonUtil and posts it to environmentConfig.baseUrl. decryptString walks its input
 * one character at a time, driving a Cursor2 through four static methods found by reflection, with
 * decodeBytes supplying their names and ReflectionCache.methodCache holding each Method once
 * found. The counters live in the companion object, so all instances share them and each call
 * advances them.
 */
package com.pelvinex.mobileEnablement.displayCard.decode

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.reflect.TypeToken
import com.pelvinex.mobileEnablement.displayCard.api.VerifyTokenRequest
import com.pelvinex.mobileEnablement.displayCard.cipher.Cursor2
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.JsonUtil
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method
import java.lang.reflect.Type

class DataPostService(configuration: EnvironmentConfiguration, httpConfiguration: HttpConfiguration) :
    BaseService(configuration, httpConfiguration) {

    /**
     * Returns the result of buildAndPost unchanged, advancing the shared counters around the call.
     */
    suspend fun postRequest(request: VerifyTokenRequest): NetworkResult<Any>
    {
        val i = requestIndexA + 49
        requestIndexB = i % 128
        val result = buildAndPost(request)
        val i2 = requestIndexB + 115
        requestIndexA = i2 % 128
        if (i2 % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    private suspend fun buildAndPost(request: VerifyTokenRequest): NetworkResult<Any>
    {
        // Appending an empty string leaves the base URL itself as the endpoint address.
        val endPoint = Endpoint(environmentConfig.baseUrl + "")

        val builder = defaultHeaders.newBuilder()
        // decryptString hands back its result through slot zero of a one-element array, so the
        // header name is read from headerName[0] after the call.
        val headerName = arrayOfNulls<Any>(1)
        decryptString("", 17292.toChar(), encodedString, encodedProcess, 0, headerName)
        val uptimeMillis = SystemClock.uptimeMillis()
        val headerValue = arrayOfNulls<Any>(1)
        // The key character is the sign of uptimeMillis minus one; uptime since boot is positive,
        // so the sign is 1 and the key is char 0.
        decryptString(
            "",
            ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1).toChar(),
            encodedString,
            encodedProcess,
            0,
            headerValue
        )
        // Both slots are cast to String, so a decode that left either slot null would throw here
        // before any request is sent; intern returns the canonical instance of each string.
        val headers = builder
            .set((headerName[0] as String).intern(), (headerValue[0] as String).intern())
            .build()

        val content = Content(JsonUtil.convertObjectToJson(request))
        // ResponseTypeToken fixes the target type as Any, so the response is parsed without a
        // specific model class.
        val type: Type = ResponseTypeToken().type
        val result = dataProvider.post<Any>(endPoint, headers, content, type)

        val i2 = requestIndexA + 9
        requestIndexB = i2 % 128
        if (i2 % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }


    /**
     * Gson's TypeToken reads its type argument from the generic superclass of a subclass, which is
     * why a named subclass is declared here.
     */
    class ResponseTypeToken : TypeToken<Any>()

    companion object {
        const val encodedSeed = 192
        private const val encodedLetter = '\ud728'
        @JvmField
        val encodedBytes: ByteArray? = byteArrayOf()
        private const val encodedString = ""
        private const val encodedProcess = "\u0000\u0000\u0000\u0000"
        /**
         * decryptString XORs encodedMessage, encodedNumber and encodedLetter with the same 64-bit
         * mask and folds all three into every output character.
         */
        private const val encodedNumber = -903413854
        private const val encodedMessage = 5134744328741246760L

        // Counters that only steer control flow; their throw branches are never reached.
        private var keyIndexA = 0
        /**
         * keyIndexA and keyIndexB change only inside decryptString; there keyIndexA stays even and
         * keyIndexB odd across calls.
         */
        private var keyIndexB = 1
        private var requestIndexA = 0
        private var requestIndexB = 1
    }

    // Rebuilds a reflected method name from encodedBytes.
    private fun decodeBytes(encKey: Short, mult: Int, delta: Short, encData: Array<Any?>)
    {
        // The output holds 1 - 3 * encKey bytes, and the loop stops once i6 reaches -3 * encKey.
        // Every caller passes encKey and mult as 0, so one pass writes delta + 70 and returns a
        // one-character name without reading encodedBytes.
        val bArr: ByteArray? = encodedBytes
        val i3: Int = encKey * 3
        var value = delta + 70
        var index = 3 - mult * 3
        val bArr2 = ByteArray(1 - i3)
        val i4: Int = 0 - i3

        var i6 = 0

        if (bArr == null)
        {
            value = i4 - index
        }

        while (true) {
            index++
            bArr2[i6] = value.toByte()
            if (i6 == i4) {
                // The two-argument java.lang.String constructor uses each byte as the low eight
                // bits of a char whose high byte is the second argument, here 0.
                val str = java.lang.String(bArr2, 0) as String
                encData[0] = str
                return
            }
            i6++
            value += -bArr!![index]
        }
    }


    // Deobfuscates a string through the reflected cipher steps and stores it in paramArrayOfObject[0].
    private fun decryptString(
        param1: String?,
        param2: Char,
        param3: String?,
        param4: String?,
        param5: Int,
        paramArrayOfObject: Array<Any?>
    ) {
        // With keyIndexA even, i1 is odd and the check passes. Every later update in this method
        // adds an odd constant to keyIndexA or 107 to the odd keyIndexB, which keeps that parity.
        val i1 = keyIndexA + 5
        keyIndexB = i1 % 128
        if (i1 % 2 == 0) {
            throw NullPointerException()
        }
        val cArr: CharArray?
        if (param4 != null) {
            cArr = param4.toCharArray()
            val i2 = keyIndexA + 73
            keyIndexB = i2 % 128
        } else {
            cArr = null
        }
        val cArr2: CharArray?
        if (param3 != null) {
            val i2 = keyIndexB + 107
            keyIndexA = i2 % 128
            if (i2 % 2 != 0) {
                param3.toCharArray()
                throw NullPointerException()
            }
            cArr2 = param3.toCharArray()
        } else {
            cArr2 = null
        }
        val encoded = param1?.toCharArray()
        val obj = Cursor2()
        // param3 feeds charArray and param4 feeds charArray2; both must be non-null for the !!
        // casts, and the copies are the ones the loop changes, leaving cArr and cArr2 as they
        // were.
        val length = cArr2!!.size
        val charArray = CharArray(length)
        val length2 = cArr!!.size
        val charArray2 = CharArray(length2)
        System.arraycopy(cArr2, 0, charArray, 0, length)
        System.arraycopy(cArr, 0, charArray2, 0, length2)
        // The key character and param5 alter the first slot of one table and the third of the
        // other, so the same tables give different output for different keys. These writes need at
        // least one character in param3 and three in param4.
        charArray[0] = (charArray[0].code xor param2.code).toChar()
        charArray2[2] = (charArray2[2].code + param5).toChar()
        // param1 is the input text; the output has the same length and the loop runs once per
        // character.
        val length3 = encoded!!.size
        val cArr3 = CharArray(length3)
        obj.position = 0
        while (obj.position < length3) {
            val loop = keyIndexA + 85
            keyIndexB = loop % 128
            val cache = ReflectionCache.methodCache
            val num = try {
                // Each reflected Method is looked up only while its methodCache entry under a
                // fixed integer key is empty; later passes reuse the stored instance.
                var method = cache[-1473382485]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val cls = ReflectionCache.loadClass(
                        55 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        (21486 - View.combineMeasuredStates(0, 0)).toChar(),
                        390 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                    ) as Class<*>
                    val b1: Byte = 0
                    val b2 = b1
                    val methodName = arrayOfNulls<Any>(1)
                    decodeBytes(b1.toShort(), b2.toInt(), (b2 + 3).toShort(), methodName)
                    method = cls.getMethod(methodName[0] as String, Any::class.java)
                    cache[-1473382485] = method
                }
                (method as Method).invoke(null, obj) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException, so rethrowing the cause surfaces the original error;
                // lookup failures without a cause are rethrown as they are.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val num2 = try {
                var method = cache[1393177060]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        46 - Color.argb(0, 0, 0, 0),
                        (View.MeasureSpec.getSize(0) + 53968).toChar(),
                        KeyEvent.keyCodeFromString("") + 1474
                    ) as Class<*>
                    val b1: Byte = 0
                    val b2 = b1
                    val methodName = arrayOfNulls<Any>(1)
                    decodeBytes(b1.toShort(), b2.toInt(), (b2 + 1).toShort(), methodName)
                    method = cls.getMethod(methodName[0] as String, Any::class.java)
                    cache[1393177060] = method
                }
                (method as Method).invoke(null, obj) as Int
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // obj.position % 4 cycles through the first four key slots, so once param1 has four or
            // more characters, charArray needs at least four entries.
            val i = charArray[obj.position % 4].code * 32718
            // Whatever the first reflected method returns is used directly as an index into
            // charArray2.
            val c = charArray2[num].code
            try {
                var method = cache[1562233641]
                if (method == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val length4 = PointF.length(0.0f, 0.0f)
                    val cls = ReflectionCache.loadClass(
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 46,
                        (3737 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar(),
                        998 - (if (length4 > 0.0f) 1 else if (length4 == 0.0f) 0 else -1)
                    ) as Class<*>
                    val b1: Byte = 0
                    val b2 = b1
                    val methodName = arrayOfNulls<Any>(1)
                    decodeBytes(b1.toShort(), b2.toInt(), (b2 + 2).toShort(), methodName)
                    method = cls.getMethod(
                        methodName[0] as String,
                        Any::class.java,
                        Integer.TYPE,
                        Integer.TYPE
                    )
                    cache[1562233641] = method
                }
                (method as Method).invoke(null, obj, i, c)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val i2 = charArray[num2].code * 32718
            val c2 = charArray2[num].code
            val charValue = try {
                var method = cache[-114504661]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        47 - (android.os.Process.myPid() shr 22),
                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                        android.os.Process.getGidForName("") + 1138
                    ) as Class<*>
                    val b1: Byte = 0
                    val b2 = b1
                    val methodName = arrayOfNulls<Any>(1)
                    decodeBytes(b1.toShort(), b2.toInt(), b2.toShort(), methodName)
                    method = cls.getMethod(
                        methodName[0] as String,
                        Integer.TYPE,
                        Integer.TYPE
                    )
                    cache[-114504661] = method
                }
                (method as Method).invoke(null, i2, c2) as Char
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            // Both tables are overwritten at num2 on each pass, so later characters depend on the
            // earlier ones.
            charArray2[num2] = charValue
            val current = obj.current
            charArray[num2] = current
            val position = obj.position
            // Only the low 16 bits survive the final toChar, so the constant terms work as one
            // fixed 16-bit mask applied with obj.current to each input character.
            cArr3[position] = (current.code.toLong()
                    xor encoded[position].code.toLong()
                    xor (encodedMessage xor 0x474246c30f12d728L)
                    xor (encodedNumber.toLong() xor 0x474246c30f12d728L).toInt().toLong()
                    xor (encodedLetter.code.toLong() xor 0x474246c30f12d728L).toInt().toChar().code.toLong()
                    ).toInt().toChar()
            // position is read after the reflected calls and then incremented, so the write index
            // and the loop end follow whatever value obj holds at this point.
            obj.position = position + 1
        }
        // The result goes back through slot zero, the same convention decodeBytes uses.
        paramArrayOfObject[0] = String(cArr3)
    }
}
