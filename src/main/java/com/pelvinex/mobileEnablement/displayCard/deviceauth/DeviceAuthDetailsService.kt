/*
 * Requests device authentication details from the server with one form-encoded POST.
 * fetchDeviceAuthDetails builds each literal it needs by calling the companion's decodeChars,
 * which writes every result into a one-slot array: the path pieces, the form field name and value,
 * the content type and a header parameter. It then builds the endpoint, adds auth headers and
 * posts through the inherited dataProvider. decodeChars maps a range of the companion's chars
 * through methods it finds by reflection and caches in ReflectionCache.methods, and decodeBytes
 * supplies the names of two of those methods.
 */
package com.pelvinex.mobileEnablement.displayCard.deviceauth

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState
import com.pelvinex.mobileEnablement.dms.model.DeviceAuthenticationDetails
import com.pelvinex.mobileEnablement.dms.security.defaultWithAuthHeaders
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileEnablement.service.buildEndpoint
import com.pelvinex.mobileFoundation.dataProvider.Content
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.encodeFormUrl
import java.lang.reflect.Method

/**
 * Inherits environmentConfig and dataProvider from BaseService; the request takes its auth path,
 * base URL and context path from environmentConfig.
 */
class DeviceAuthDetailsService(
    configuration: EnvironmentConfiguration,
    httpConfig: HttpConfiguration
) : BaseService(configuration, httpConfig) {

    /**
     * Suspends for the network call and returns the provider's NetworkResult without inspecting
     * it, so the caller handles both success and failure.
     */
    suspend fun fetchDeviceAuthDetails(): NetworkResult<DeviceAuthenticationDetails> {
        // decodeChars returns Unit and reports through a one-element array; slot 0 then holds the
        // decoded String, which the cast below relies on.
        val pathStartHolder = arrayOfNulls<Any>(1)
        decodeChars(
            ViewConfiguration.getMinimumFlingVelocity() shr 16,
            TextUtils.indexOf("", "", 0).toChar(),
            (ViewConfiguration.getFadingEdgeLength() shr 16) + 5,
            pathStartHolder
        )
        // intern() gives the canonical String instance, so repeated requests share one copy of
        // each decoded literal.
        val pathStart = (pathStartHolder[0] as String).intern()
        val apiAuthPath = environmentConfig.apiAuthPath
        val pathEndHolder = arrayOfNulls<Any>(1)
        decodeChars(
            5 - View.resolveSize(0, 0),
            (-1 - Process.getGidForName("")).toChar(),
            Color.red(0) + 21,
            pathEndHolder
        )
        // The configured apiAuthPath sits between two decoded pieces, and this one authPath feeds
        // both the endpoint and the auth headers, so any change must reach both.
        val authPath = pathStart + apiAuthPath + (pathEndHolder[0] as String).intern()

        val formKeyHolder = arrayOfNulls<Any>(1)
        decodeChars(
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 26,
            (55929 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
            10 - (ViewConfiguration.getWindowTouchSlop() shr 8),
            formKeyHolder
        )
        val formKey = (formKeyHolder[0] as String).intern()
        val formValueHolder = arrayOfNulls<Any>(1)
        decodeChars(
            KeyEvent.normalizeMetaState(0) + 36,
            (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
            20 - Color.red(0),
            formValueHolder
        )
        // The map has exactly one entry, so the encoded body carries a single form field whose
        // name and value are both decoded literals.
        val formBody = encodeFormUrl(mapOf(formKey to (formValueHolder[0] as String).intern()))

        val contentTypeHolder = arrayOfNulls<Any>(1)
        decodeChars(
            56 - ExpandableListView.getPackedPositionGroup(0L),
            (31878 - Process.getElapsedCpuTime().compareTo(0L)).toChar(),
            33 - (KeyEvent.getMaxKeyCode() shr 16),
            contentTypeHolder
        )
        val contentType = (contentTypeHolder[0] as String).intern()
        // Content pairs the encoded body with the decoded content type; its body is passed again
        // to the header builder below.
        val content = Content(formBody, contentType)

        // buildEndpoint joins baseUrl, contextPath and authPath into the URL that is posted to.
        val endpoint = buildEndpoint(environmentConfig.baseUrl, environmentConfig.contextPath, authPath)
        val provider = dataProvider

        val headerParameterHolder = arrayOfNulls<Any>(1)
        decodeChars(
            TextUtils.getTrimmedLength("") + 89,
            (TextUtils.lastIndexOf("", '0') + 31538).toChar(),
            (ViewConfiguration.getJumpTapTimeout() shr 16) + 4,
            headerParameterHolder
        )
        // The headers are built from the decoded first argument, the same authPath and the very
        // body value that post sends, so altering path or body after this point would leave
        // headers and request out of step.
        val headers =
            defaultWithAuthHeaders(
                (headerParameterHolder[0] as String).intern(),
                authPath,
                body = content.body
            )

        // The Type taken from DeviceAuthDetailsTypeToken tells post what to read the response
        // into.
        val type = DeviceAuthDetailsTypeToken().type
        val result = provider.post<DeviceAuthenticationDetails>(endpoint, headers, content, type)

        val round = stateB + 1
        stateA = round % 128
        if (round % 2 != 0) {
            3 / 0
        }
        return result
    }

    /**
     * Every field here is shared by all instances of the service.
     */
    companion object {
        @JvmField
        val data: ByteArray? = byteArrayOf()

        @JvmField
        val dataSize: Int = 180

        private var counterA: Int = 0
        private var counterB: Int = 1
        private var stateA: Int = 0
        private var stateB: Int = 1
        private var chars: CharArray = CharArray(0)
        /**
         * Passed unchanged to the second mixing method for every character; nothing here reassigns
         * it.
         */
        private var seed: Long = 7392388808684772676L

        /** Decodes a string from [chars] through reflectively loaded transforms. */
        private fun decodeChars(offset: Int, keyChar: Char, decodeLen: Int, outputContainer: Array<Any?>) {
            // Only the index field of this state is used; the reflective call at the end of each
            // pass gets the state as both of its arguments.
            val state = DecodeState()
            // Holds one long per output character before narrowing; with decodeLen 0 both loops
            // are skipped and the result is an empty string with no reflective call.
            val decodeArray = LongArray(decodeLen)
            state.index = 0
            val firstRound = counterB + 5
            counterA = firstRound % 128
            firstRound % 2

            // Nothing in this body increments state.index directly, so the loop ends only through
            // the reflective call at the end of each pass; position is captured first and used for
            // both the read and the store.
            while (state.index < decodeLen) {
                val position = state.index
                // Reads chars at offset plus position, so offset + decodeLen must not exceed
                // chars.size or an ArrayIndexOutOfBoundsException stops the decode.
                val encodedChar = chars[offset + position]
                val methods = ReflectionCache.methods

                val charVal: Long = try {
                    // Looked-up methods are kept in ReflectionCache.methods under a fixed int key;
                    // only the first call per key loads the class and finds the method, and later
                    // calls reuse it.
                    var method = methods[1645692776]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionChild(0L) + 48,
                            (TextUtils.indexOf("", '0', 0) + 47810).toChar(),
                            View.MeasureSpec.getSize(0) + 1613
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        // decodeBytes writes the method name into nameHolder; index 0 here and 1
                        // below select the two different names.
                        decodeBytes(0, 0, 0, nameHolder)
                        method = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                        methods[1645692776] = method
                    }
                    (method as Method).invoke(null, encodedChar.code) as Long
                } catch (throwable: Throwable) {
                    // Method.invoke wraps a callee's exception in InvocationTargetException;
                    // rethrowing the cause surfaces the original, and a throwable with no cause is
                    // rethrown as is.
                    throw throwable.cause ?: throwable
                }

                // The second step takes the widened character, its index, the companion seed and
                // the code of keyChar, so its result can vary with position, seed and key.
                val mixed: Long = try {
                    var method = methods[622065320]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            47 - TextUtils.getCapsMode("", 0, 0),
                            (26299 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                            1752 - TextUtils.lastIndexOf("", '0')
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeBytes(1, 0, 0, nameHolder)
                        method = cls.getMethod(
                            nameHolder[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[622065320] = method
                    }
                    (method as Method).invoke(null, charVal, state.index.toLong(), seed, keyChar.code) as Long
                } catch (throwable: Throwable) {
                    throw throwable.cause ?: throwable
                }

                // Storing at the position captured before the advance call keeps each write
                // aligned with the character just read.
                decodeArray[position] = mixed

                // Advances the decode state.
                try {
                    var method = methods[274625570]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 47,
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                            ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 2600
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[274625570] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (throwable: Throwable) {
                    throw throwable.cause ?: throwable
                }
            }

            // The second pass narrows each long to Int and then Char, keeping only the low 16
            // bits; a stored 0x10041, for example, becomes the char 0x0041.
            val decodeCharArray = CharArray(decodeLen)
            // Reset because the first loop left index at or past decodeLen.
            state.index = 0
            while (state.index < decodeLen) {
                val position = state.index
                val secondRound = counterA + 117
                counterB = secondRound % 128
                secondRound % 2
                decodeCharArray[position] = decodeArray[position].toInt().toChar()

                try {
                    val methods = ReflectionCache.methods
                    var method = methods[274625570]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 47,
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                            2600 - ImageFormat.getBitsPerPixel(0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[274625570] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (throwable: Throwable) {
                    throw throwable.cause ?: throwable
                }
            }

            // Slot 0 is written only after both passes finish.
            outputContainer[0] = String(decodeCharArray)
        }

        /** Builds a reflection method name from [data]. */
        private fun decodeBytes(offset: Short, decodeLen: Short, decodeKey: Short, outputContainer: Array<Any?>) {
            // Sizes follow from decodeKey: the buffer holds 1 - 2*decodeKey bytes and the loop
            // stops once its counter equals -2*decodeKey; with decodeKey 0, as both callers pass,
            // one byte is written and the function returns on its first pass without reading data.
            val keyL = decodeKey * 2
            // offset*2 + 119 becomes the first byte written, and decodeLen*3 + 4 is the data index
            // where reading would begin.
            var localOffset = offset * 2 + 119
            var localDRLL = decodeLen * 3 + 4
            val source = data
            val decodedLocalData = ByteArray(1 - keyL)
            val outputContentLength = 0 - keyL
            // data is a non-null val from the companion's initialiser, so this branch is skipped.
            if (source == null) {
                localOffset += outputContentLength
                localDRLL++
            }
            var outputContentLengthValue = 0

            while (true) {
                decodedLocalData[outputContentLengthValue] = localOffset.toByte()
                val next = outputContentLengthValue + 1
                if (outputContentLengthValue == outputContentLength) {
                    // ISO-8859-1 maps each byte to exactly one char of the name.
                    outputContainer[0] = decodedLocalData.toString(Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the running sum of the previous value and the next data byte,
                // kept as an Int and truncated to a byte when stored.
                localOffset += source!![localDRLL]
                localDRLL++
                outputContentLengthValue = next
            }
        }
    }
}
