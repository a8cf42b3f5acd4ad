/*
 * Sends a provisioning confirmation request to the confirmation service and reports the outcome to
 * analytics. confirm hands off to confirmImpl, which builds a ConfirmRequest from either the
 * encrypted external id or a token reference taken from clientData, together with the action name,
 * the device id and the client id. handleResult then sends a Success to notifySuccess and a
 * Failure to notifyFailure, along with the error's status code. Event names and fallback values
 * come from the companion's decode, which maps character pairs through a grid built with
 * reflectively resolved methods that ReflectionCache keeps between calls.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.confirmer

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ConfirmProvisioningService
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ServiceFactory
import com.pelvinex.mobileEnablement.pushProvisioning.confirmation.ServiceType
import com.pelvinex.mobileEnablement.pushProvisioning.cipher.CharState
import com.pelvinex.mobileEnablement.pushProvisioning.analytics.AnalyticsReporter
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel.ActionType
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ConfirmRequest
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ConfirmResponse
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel.TokenRef
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.statusCode
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.ProvisioningState
import java.lang.reflect.Method

internal class ProvisioningConfirmer {

    /**
     * Suspends for as long as the confirmation call runs. Both optional ids default to null, and
     * if both stay null, confirmImpl sends no request and reports nothing.
     */
    suspend fun confirm(externalId: String? = null,
                        action: ActionType,
                        clientData: String? = null,
                        clientId: String) {
        confirmImpl(externalId, action, clientData, clientId)
    }

    /**
     * An externalId takes priority, and clientData becomes the token reference only when
     * externalId is null. In either branch, clientData still goes to handleResult, so failure
     * reporting can use it as the token reference and the reason.
     */
    private suspend fun confirmImpl(externalId: String?,
                                    action: ActionType,
                                    clientData: String?,
                                    clientId: String) {
        if (externalId == null) {
            if (clientData != null) {
                // The device id is read from ProvisioningState's SDK config on each call, not
                // stored, so the current config is always used.
                val result = provisioningService.confirmProvisioning(
                    ConfirmRequest(
                        tokenRef = TokenRef(clientData),
                        action = action.name,
                        appInstance = ProvisioningState.getSdkConfig().getDeviceId(),
                        clientId = clientId
                    )
                )
                handleResult(result, clientData)
            }
        } else {
            val result = provisioningService.confirmProvisioning(
                ConfirmRequest(
                    encryptedExternalId = externalId,
                    action = action.name,
                    appInstance = ProvisioningState.getSdkConfig().getDeviceId(),
                    clientId = clientId,
                )
            )
            handleResult(result, clientData)
        }
    }

    /**
     * result is typed Any?, so a value that is neither a Success nor a Failure, null included,
     * matches no branch and is not reported.
     */
    private fun handleResult(result: Any?, clientData: String?) {
        when (result) {
            is NetworkResult.Success<*> -> {
                // The generic type is erased at runtime, so only the Success class is checked and
                // the ConfirmResponse type argument is assumed.
                val success = result as NetworkResult.Success<ConfirmResponse>

                success.statusCode
                success.headers
                success.result
                notifySuccess()
            }
            is NetworkResult.Failure<*> -> {
                val failure = result as NetworkResult.Failure<ConfirmResponse>
                val errorCode = failure.error
                // When clientData is null, both the token reference and the reason fall back to
                // decode results. intern() returns the pooled canonical String, so repeated
                // failures share one instance.
                val tokenReferenceId = clientData ?: decode(
                    TextUtils.lastIndexOf("", '0', 0, 0) + 10,
                    (ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 124).toByte(),
                    ""
                ).intern()
                // The failure's error supplies the status code, which is turned into text because
                // every analytics argument is a String.
                val statusCode = errorCode.statusCode.toString()
                val reason = clientData ?: decode(
                    8 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                    (124 - KeyEvent.keyCodeFromString("")).toByte(),
                    ""
                ).intern()
                // The token reference is passed into the parameter named externalId, so the
                // analytics call receives it in that position.
                notifyFailure(tokenReferenceId, statusCode, reason)
            }
        }
    }

    /**
     * Reports a single event whose two arguments both come from decode and contain no request
     * data.
     */
    private fun notifySuccess() {
        AnalyticsReporter.trackEvent(
            decode(21 - (ViewConfiguration.getTapTimeout() shr 16), (29 - Color.red(0)).toByte(), "").intern(),
            decode(
                ViewConfiguration.getScrollFriction().compareTo(0.0f) + 31,
                (64 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toByte(),
                ""
            ).intern())
    }

    /**
     * trackFull gets two decoded strings first, then the token reference, status code and reason,
     * in that order.
     */
    private fun notifyFailure(externalId: String, statusCode: String, reason: String) {
        AnalyticsReporter.trackFull(
            decode(21 - View.resolveSize(0, 0), (29 - View.getDefaultSize(0, 0)).toByte(), "").intern(),
            decode(
                9 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                (Color.rgb(0, 0, 0) + 16777334).toByte(),
                ""
            ).intern(),
            externalId,
            statusCode,
            reason)
    }

    /**
     * A getter with no backing field, so each access asks ServiceFactory again. The !! throws
     * NullPointerException if the factory returns null, and the cast throws ClassCastException if
     * the service has another type.
     */
    private val provisioningService: ConfirmProvisioningService
        get() {
            return ServiceFactory.createService(ServiceType.ANDROID_CONFIRM_PROVISIONING)!!
                    as ConfirmProvisioningService
        }

    private companion object {
        /**
         * Each character here is sent through a reflectively resolved method in decode to build
         * the grid alphabet that pair lookups index into.
         */
        private val encodedAlphabet = charArrayOf()
        /**
         * Sent through the same resolved method as the alphabet characters, and the resulting
         * character's code becomes the grid row width.
         */
        private const val encodedGridWidth = '\uca5b'

        /**
         * Invokes a reflectively resolved static method, caching the resolved method under [key].
         * Failures are rethrown as their underlying cause when there is one.
         */
        private inline fun invokeCached(key: Int, args: Array<Any?>, lookup: () -> Method): Any? {
            // The lookup lambda runs only on a cache miss. After that, the Method stored under key
            // is reused for every caller that shares that key.
            try {
                val methods = ReflectionCache.methods
                var method = methods[key]
                if (method == null) {
                    method = lookup()
                    methods.put(key, method)
                }
                // The null receiver means the resolved method must be static, or invoke fails and
                // the catch rethrows.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Decodes an obfuscated string: character pairs are substituted through a character grid,
         * a trailing odd character is shifted by [offset], and every result character is XOR-masked.
         */
        private fun decode(length: Int, offset: Byte, encoded: String): String {
            val input = encoded.toCharArray()
            val state = CharState()

            // The alphabet is rebuilt on every decode call, but the mapping method itself is
            // resolved only once thanks to the cache key.
            val alphabet = CharArray(encodedAlphabet.size)
            for (index in encodedAlphabet.indices) {
                alphabet[index] = invokeCached(-373963850, arrayOf(encodedAlphabet[index].code)) {
                    (ReflectionCache.loadClass(
                        ExpandableListView.getPackedPositionType(0L),
                        ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 41506).toChar(),
                        KeyEvent.getModifierMetaStateMask().toByte() + 51
                    ) as Class<*>).getMethod("", Int::class.java)
                } as Char
            }

            // Uses the same cache key as the alphabet loop, so it reuses that already resolved
            // method instead of loading another.
            val width = (invokeCached(-373963850, arrayOf(encodedGridWidth.code)) {
                (ReflectionCache.loadClass(
                    View.resolveSizeAndState(0, 0, 0),
                    ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 41506).toChar(),
                    50 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                ) as Class<*>).getMethod("", Int::class.java)
            } as Char).code

            // length sets the output size. encoded must hold at least length characters, or the
            // input reads throw ArrayIndexOutOfBoundsException.
            val output = CharArray(length)
            var pairLength = length
            // An odd length leaves one unpaired last character, which is only shifted. For
            // example, length 7 gives pairLength 6, and input[6] = 'k' (107) with offset 3 gives
            // output[6] = 'h' (104).
            if (length % 2 != 0) {
                pairLength = length - 1
                output[pairLength] = (input[pairLength].code - offset).toChar()
            }

            // With a length of 0 or 1 the pair loop is skipped, and only the shift and the XOR
            // pass apply.
            if (pairLength > 1) {
                state.index = 0
                while (state.index < pairLength) {
                    val position = state.index
                    val first = input[position]
                    state.firstChar = first
                    val second = input[position + 1]
                    state.secondChar = second
                    // A pair of equal characters cannot be placed as two grid positions, so both
                    // are just shifted by offset, like the unpaired last character.
                    if (first == second) {
                        output[position] = (first.code - offset).toChar()
                        output[position + 1] = (second.code - offset).toChar()
                    } else {
                        // The resolved method receives state and width. The loop reads state's row
                        // and column fields only after this call, and compares the returned int
                        // with the second column.
                        val firstLookup = invokeCached(
                            -686980292,
                            arrayOf(state, state, width, state, state, width, state, state, width, state, state, width, state)
                        ) {
                            val objectType = Any::class.java
                            val intType = Int::class.java
                            (ReflectionCache.loadClass(
                                TextUtils.indexOf("", '0', 0) + 1,
                                (Color.red(0) + 41506).toChar(),
                                50 - TextUtils.indexOf("", "", 0, 0)
                            ) as Class<*>).getMethod(
                                "",
                                objectType, objectType, intType, objectType, objectType, intType,
                                objectType, objectType, intType, objectType, objectType, intType, objectType
                            )
                        } as Int
                        val secondColumn = state.secondColumn
                        // When the lookup matches the second column, a second resolved method
                        // supplies the first output's alphabet index, while the second output's
                        // index is row times width plus column. For example, width 5, row 2,
                        // column 3 gives 13.
                        if (firstLookup == secondColumn) {
                            val sameColumnIndex = invokeCached(
                                -524935502,
                                arrayOf(state, state, width, width, state, state, width, width, state, width, state)
                            ) {
                                val objectType = Any::class.java
                                val intType = Int::class.java
                                (ReflectionCache.loadClass(
                                    TextUtils.getOffsetAfter("", 0),
                                    (41507 - SystemClock.elapsedRealtime().compareTo(0L)).toChar(),
                                    50 - ((Process.getThreadPriority(0) + 20) shr 6)
                                ) as Class<*>).getMethod(
                                    "",
                                    objectType, objectType, intType, intType, objectType, objectType,
                                    intType, intType, objectType, intType, objectType
                                )
                            } as Int
                            val secondIndex = state.secondRow * width + state.secondColumn
                            val current = state.index
                            output[current] = alphabet[sameColumnIndex]
                            output[current + 1] = alphabet[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: subtracting one is done as adding width - 1 before the
                            // modulo, so column 0 with width 5 gives (0 + 5 - 1) % 5 = 4, the last
                            // column, and never a negative index.
                            if (firstRow == secondRow) {
                                // Same row: step both columns one to the left, wrapping around.
                                state.firstColumn = (state.firstColumn + width - 1) % width
                                // secondColumn was captured before the update, so this still steps
                                // the original second column.
                                state.secondColumn = (secondColumn + width - 1) % width
                                val current = state.index
                                output[current] = alphabet[firstRow * width + state.firstColumn]
                                output[current + 1] = alphabet[secondRow * width + state.secondColumn]
                            } else {
                                // Different rows and columns: swap the columns.
                                val secondIndex = secondRow * width + state.firstColumn
                                val current = state.index
                                output[current] = alphabet[firstRow * width + secondColumn]
                                output[current + 1] = alphabet[secondIndex]
                            }
                        }
                    }
                    // Moves to the next pair. pairLength is always even, so the loop never reads
                    // past index pairLength - 1.
                    state.index += 2
                }
            }

            // The XOR covers every output character, the shifted unpaired one included. It runs
            // last, after all grid lookups, and because XOR undoes itself, applying the same mask
            // twice restores the original.
            for (index in 0 until length) {
                output[index] = (output[index].code xor 0x359a).toChar()
            }
            return String(output)
        }
    }
}
