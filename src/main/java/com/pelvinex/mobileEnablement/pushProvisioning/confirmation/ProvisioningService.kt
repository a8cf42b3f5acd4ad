/*
 * Sends a provisioning request and returns the decoded reply. postRequest builds the endpoint from
 * the environment's base URL, product path and external app ID. It adds an authorization header,
 * created by createAuthHeader from a method string and the API path, and a session header carrying
 * dfpSessionId. The two header names and the method string are produced at runtime by
 * decryptString. The request object is encrypted, POSTed through dataProvider as a
 * BaseEncDataModel, and the result is decoded into ProvisionResponse.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.confirmation

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.pelvinex.mobileEnablement.dms.model.BaseEncDataModel
import com.pelvinex.mobileEnablement.dms.security.createAuthHeader
import com.pelvinex.mobileEnablement.dms.security.decode
import com.pelvinex.mobileEnablement.dms.security.decode
import com.pelvinex.mobileEnablement.dms.security.encryptBody
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.decoding.DecodeState5
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel.ProvisionRequest
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel.ProvisionResponse
import com.pelvinex.mobileEnablement.service.BaseService
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Endpoint
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Uses environmentConfig, defaultHeaders and dataProvider from BaseService, built from the two
 * configurations passed in here.
 */
internal class ProvisioningService(environmentConfiguration: EnvironmentConfiguration,
                          httpConfiguration: HttpConfiguration): BaseService(environmentConfiguration, httpConfiguration){

    /**
     * Asynchronous method that sends a provisioning request
     *
     * This method must be called from within a coroutine
     * @param request [ProvisionRequest] data to be sent
     * @return [com.pelvinex.mobileFoundation.dataProvider.NetworkResult] that contains the decoded [ProvisionResponse]
     */
    suspend fun provision(request: ProvisionRequest): NetworkResult<ProvisionResponse> {

        // Delegates straight to postRequest, so the NetworkResult it returns is exactly what
        // decode produces, failures included.
        return postRequest(
            requestObject = request
        )
    }

    /**
     * Method that makes the POST request
     *
     * This method must be called from within a coroutine
     * @param requestObject [ProvisionRequest] Object that represents the request data
     * @return [com.pelvinex.mobileFoundation.dataProvider.NetworkResult] including the decoded [ProvisionResponse]
     */
    private suspend fun postRequest(requestObject: ProvisionRequest): NetworkResult<ProvisionResponse> {
        // Joined with no separator, so a product path "/p/" and app ID "42" give "/p/42". The same
        // string goes into the URL and into createAuthHeader, so the authorized path matches the
        // requested one.
        val apiPath ="${environmentConfig.apiProductPath}${environmentConfig.externalAppId}"

        //Construct endpoint based on environment configuration
        val endpoint = Endpoint("${environmentConfig.baseUrl}$apiPath")

        //Construct headers that include the authorization header
        val builder = defaultHeaders.newBuilder()
        // decryptString returns nothing, so a one-element array serves as its out-parameter; index
        // 0 is later cast to String, which fails if decoding did not fill it.
        val authHeaderName = arrayOfNulls<Any>(1)
        decryptString(View.MeasureSpec.makeMeasureSpec(0, 0) + 1001657968, "", "", "",
            (10905 - View.getDefaultSize(0, 0)).toChar(), authHeaderName)
        val authMethod = arrayOfNulls<Any>(1)
        // The resulting string is the first argument to createAuthHeader below, alongside apiPath.
        decryptString(ViewConfiguration.getMinimumFlingVelocity() shr 16, "", "", "",
            (Color.alpha(0) + 46435).toChar(), authMethod)
        // builder.add returns the builder, so the authorization header is added first and the
        // session header is chained onto the same builder.
        val authBuilder = builder.add((authHeaderName[0] as String).intern(),
            createAuthHeader((authMethod[0] as String).intern(), apiPath))
        // Names the header whose value is environmentConfig.dfpSessionId.
        val sessionHeaderName = arrayOfNulls<Any>(1)
        decryptString(KeyEvent.getDeadChar(0, 0), "", "", "",
            View.combineMeasuredStates(0, 0).toChar(), sessionHeaderName)
        val headers = authBuilder
            .add((sessionHeaderName[0] as String).intern(), environmentConfig.dfpSessionId)
            .build()

        //Encrypt the payload before POSTing it
        val body = encryptBody(requestObject)

        //POST the encrypted data and receive the [NetworkResult]
        val response: NetworkResult<BaseEncDataModel> = dataProvider.post(
            endpoint = endpoint,
            headers = headers,
            content = body,
            type = BaseEncDataModelToken().type
        )

        //Decode the network response into [ProvisionResponse]
        return decode(response, ProvisionResponse::class.java)
        return response.decode(ProvisionResponse::class.java)
    }

    /**
     * decryptString is private, so ProvisioningService is its only caller, and the three keys
     * below are shared by every call.
     */
    companion object {
        /**
         * None of these is reassigned in this class; each is XORed with the same 64-bit constant
         * and truncated to Int inside the decode loop.
         */
        private var keyInt = 1131839486
        private var keyChar = '\u7ffe'
        private var keyLong = -3541960526047273063L

        /**
         * Decodes an obfuscated string; the result is stored in the first element of [output].
         */
        private fun decryptString(shift: Int, keyText: String, cipherText: String, tableText: String, keyMask: Char, output: Array<Any?>) {
            // The loop below writes into keyCopy and tableCopy in place, so the caller's strings
            // are never touched.
            val tableChars = tableText.toCharArray()
            val cipherChars = cipherText.toCharArray()
            val keyChars = keyText.toCharArray()

            // ds carries the loop index i and a char field that is read at the end of each pass;
            // it is handed to the reflected methods as their state argument.
            val ds = DecodeState5()
            val keyCopy = CharArray(keyChars.size)
            val tableCopy = CharArray(tableChars.size)

            System.arraycopy(keyChars, 0, keyCopy, 0, keyCopy.size)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableCopy.size)
            // Only the first key char is XORed with keyMask, so the same key text with a different
            // mask yields a different key.
            keyCopy[0] = (keyCopy[0].code xor keyMask.code).toChar()
            // shift is added to the table char at index 2, so callers with different shifts alter
            // the table before decoding.
            tableCopy[2] = (shift + tableCopy[2].code).toChar()
            val decoded = CharArray(cipherChars.size)
            // One cipher char is decoded per pass, at position ds.i, until decoded is full.
            ds.i = 0
            while (ds.i < decoded.size) {
                val tableIndex = try {
                    // Each method is resolved once via ReflectionCache.classFor and getMethod,
                    // then stored under a fixed id and reused; it is invoked statically (null
                    // receiver) with ds and must return an Int used as an index into tableCopy.
                    var method = ReflectionCache.methodCache[304829431]
                    if (method == null) {
                        method = (ReflectionCache.classFor(
                            ViewConfiguration.getEdgeSlop() shr 16,
                            (41506 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                            98 - AndroidCharacter.getMirror('0').code) as Class<*>)
                            .getMethod("", Any::class.java)
                        ReflectionCache.methodCache[304829431] = method
                    }
                    (method as Method).invoke(null, ds) as Int
                } catch (th: Throwable) {
                    // Method.invoke wraps anything the target throws in an
                    // InvocationTargetException; rethrowing the cause lets callers see the
                    // original exception.
                    throw if (th.cause != null) {
                        th.cause!!
                    } else {
                        th
                    }
                }
                // The returned Int indexes both keyCopy and tableCopy below, so it must fall
                // within both arrays.
                val keyIndex = try {
                    var method = ReflectionCache.methodCache[938882170]
                    if (method == null) {
                        method = (ReflectionCache.classFor(
                            ViewConfiguration.getKeyRepeatDelay() shr 16,
                            (View.getDefaultSize(0, 0) + 41506).toChar(),
                            TextUtils.lastIndexOf("", '0') + 51) as Class<*>)
                            .getMethod("", Any::class.java)
                        ReflectionCache.methodCache[938882170] = method
                    }
                    (method as Method).invoke(null, ds) as Int
                } catch (th: Throwable) {
                    throw if (th.cause != null) {
                        th.cause!!
                    } else {
                        th
                    }
                }
                // Cycles over the first four key chars via ds.i % 4, so the key needs at least
                // four chars; a char code of 2 gives 2 * 32718 = 65436.
                val keyProduct = keyCopy[ds.i % 4].code * 32718
                val tableValue = tableCopy[tableIndex].code
                // Called for its effect on ds; its return value is ignored.
                try {
                    var method = ReflectionCache.methodCache[892040091]
                    if (method == null) {
                        method = (ReflectionCache.classFor(
                            Drawable.resolveOpacity(0, 0),
                            (Color.blue(0) + 41506).toChar(),
                            KeyEvent.normalizeMetaState(0) + 50) as Class<*>)
                            .getMethod("", Any::class.java, Int::class.java, Int::class.java)
                        ReflectionCache.methodCache[892040091] = method
                    }
                    (method as Method).invoke(null, ds, keyProduct, tableValue)
                } catch (th: Throwable) {
                    throw if (th.cause != null) {
                        th.cause!!
                    } else {
                        th
                    }
                }
                val mixedKey = keyCopy[keyIndex].code * 32718
                val tableChar = tableCopy[tableIndex]
                // Overwrites a table entry, so later passes read a changed table and each char
                // depends on every earlier pass.
                tableCopy[keyIndex] = try {
                    var method = ReflectionCache.methodCache[-1530874648]
                    if (method == null) {
                        method = (ReflectionCache.classFor(
                            ViewConfiguration.getWindowTouchSlop() shr 8,
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 41506).toChar(),
                            ViewConfiguration.getZoomControlsTimeout().sign + 49) as Class<*>)
                            .getMethod("", Int::class.java, Int::class.java)
                        ReflectionCache.methodCache[-1530874648] = method
                    }
                    (method as Method).invoke(null, mixedKey, tableChar.code) as Char
                } catch (th: Throwable) {
                    throw if (th.cause != null) {
                        th.cause!!
                    } else {
                        th
                    }
                }
                // The key char at keyIndex is replaced by the state char, and the key changes pass
                // by pass as well.
                keyCopy[keyIndex] = ds.char
                val stateChar = ds.char
                val position = ds.i
                val cipherChar = cipherChars[position]
                // These three values never change across passes, because keyLong, keyInt and
                // keyChar are not modified here.
                val longAsInt1 = (keyLong xor 0x6b39f31e43767ffeL).toInt()
                val longAsInt2 = (keyInt.toLong() xor 0x6b39f31e43767ffeL).toInt()
                val longAsInt3 = (keyChar.code.toLong() xor 0x6b39f31e43767ffeL).toInt()
                // toChar keeps only the low 16 bits of the XOR, and the third term is narrowed to
                // 16 bits before mixing.
                decoded[position] = (stateChar.code xor cipherChar.code xor longAsInt1 xor longAsInt2 xor longAsInt3.toChar().code).toChar()
                ds.i += 1
            }
            // Stored as Any, so callers must cast it back to String, as postRequest does.
            output[0] = (String(decoded) as Any)
        }
    }

}
