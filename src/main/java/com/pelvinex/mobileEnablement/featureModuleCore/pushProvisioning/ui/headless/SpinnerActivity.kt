/*
 * Shows a progress spinner while a card is pushed into a wallet, and closes itself once the view
 * model reports a result. The companion's launch writes the card details and optional values into
 * intent extras, using keys rebuilt at run time by decodeBundleKey. onCreate reads them back with
 * keys rebuilt by decodeString, then picks a view model by wallet code. The Samsung Pay and Google
 * Pay paths feed the factory with the lazily built provider and launcher, which need request and
 * session set first. The VCEH path needs a push token instead. After start, the observers toggle
 * the spinner and finish on any result, and later lifecycle callbacks pass events on to the same
 * view model.
 */
package com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.ui.headless

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.pelvinex.mobileEnablement.pushProvisioning.R
import com.pelvinex.mobileEnablement.pushProvisioning.ReflectionCache
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode
import com.pelvinex.mobileEnablement.pushProvisioning.codec.DecodeState2
import com.pelvinex.mobileEnablement.pushProvisioning.codec.DecodeState3
import com.pelvinex.mobileEnablement.pushProvisioning.codec.DecodeState5
import com.pelvinex.mobileEnablement.pushProvisioning.codec.DecodeState6
import com.pelvinex.mobileEnablement.pushProvisioning.viewmodel.CardViewModelFactory
import com.pelvinex.mobileEnablement.pushProvisioning.viewmodel.ProvisionViewModelFactory
import com.pelvinex.mobileEnablement.pushProvisioning.viewmodel.ServiceViewModelFactory
import com.pelvinex.mobileEnablement.pushProvisioning.flow.CardProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.flow.ProvisionViewModel
import com.pelvinex.mobileEnablement.pushProvisioning.flow.VcehViewModel
import com.pelvinex.mobileEnablement.pushProvisioning.flow.WalletStatusPresenter
import com.pelvinex.mobileEnablement.pushProvisioning.callback.PushProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.launcher.ActivityProvisioningLauncher
import com.pelvinex.mobileEnablement.pushProvisioning.launcher.ProvisioningController
import com.pelvinex.mobileEnablement.pushProvisioning.launcher.ProvisioningRegistry
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.ProvisionService
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.SamsungPayProvisioner
import com.pelvinex.mobileEnablement.pushProvisioning.samsungPay.SamsungPayGateway
import com.pelvinex.mobileEnablement.pushProvisioning.samsungpay.ProvisioningMarker
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.interfaces.ProvisioningState
import com.pelvinex.mobileEnablement.pushProvisioningService.model.ProvisionModel
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method

class SpinnerActivity : AppCompatActivity() {

    /**
     * Set only when the extras carry card details. Both the lazy provider and the VCEH branch read
     * it, so a missing parcel makes them throw UninitializedPropertyAccessException.
     */
    private lateinit var request: ProvisionModel.CardDetails
    /**
     * Stays null when the extras lack the key. In that case no branch of the when in onCreate
     * matches, viewModel is never assigned, and viewModel.start() throws
     * UninitializedPropertyAccessException.
     */
    private var walletCode: String? = null
    private lateinit var viewModel: ProvisionViewModel
    /**
     * Assigned from ProvisioningState.getSdkConfig in onCreate before the first read of provider,
     * which passes it on to both provisioner types.
     */
    private lateinit var session: SamsungPayGateway
    private lateinit var progressBar: ProgressBar
    /**
     * Read only by the VCEH branch, where null aborts onCreate with an exception.
     */
    private var pushToken: String? = null
    private var secondaryToken: String? = null
    /**
     * Defaults to false when the extra is absent. It is passed only to the Google Pay factory.
     */
    private var autoStart: Boolean = false
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Replaced by the extra's value, or by an empty default when the key is missing, and passed to
     * the Google Pay and VCEH factories.
     */
    private var extraValue: String = ""

    /**
     * Built on first access, which happens only inside the Samsung Pay or Google Pay branch of
     * onCreate, after request and session are set. The VCEH branch never touches it, and any other
     * wallet code throws IllegalArgumentException with a message from decodeProviderText.
     */
    private val provider: ProvisioningMarker? by lazy {
        when (walletCode) {
            VPSupportedWalletCode.SamsungPayPushProvision.name -> {
                // The Samsung Pay provisioner also takes the session's current card and a
                // ProvisionService wrapping the same session.
                SamsungPayProvisioner(application, request, session.getCurrentCard(), ProvisionService(session))
            }
            VPSupportedWalletCode.GooglePayPushProvision.name -> {
                PushProvisioner(application, request, session)
            }
            else -> {
                throw IllegalArgumentException(
                    decodeProviderText("", 59652 - SystemClock.uptimeMillis().compareTo(0L)).intern()
                )
            }
        }
    }

    /**
     * Reading this forces provider to be built first, and casts it to the concrete type matching
     * the branch. A provider of the other type would fail the cast with ClassCastException.
     */
    private val launcher: ProvisioningRegistry? by lazy {
        when (walletCode) {
            VPSupportedWalletCode.SamsungPayPushProvision.name -> {
                // Samsung Pay gets a controller around the provisioner, while Google Pay gets a
                // launcher bound to this activity so it can start activities and receive their
                // results.
                ProvisioningController(provider!! as SamsungPayProvisioner)
            }
            VPSupportedWalletCode.GooglePayPushProvision.name -> {
                ActivityProvisioningLauncher(
                    this,
                    provider!! as PushProvisioner
                )
            }
            else -> {
                // This branch can only be reached if walletCode matches neither name. Because
                // provider is read first and would already have thrown for such a code, this
                // message is effectively never built through onCreate.
                throw IllegalArgumentException(
                    decodeLauncherText("", -ImageFormat.getBitsPerPixel(0)).intern()
                )
            }
        }
    }

    companion object Launcher {

        /**
         * The three masks are XOR-ed with the keys and table entries below before any of them is
         * used, so a stored value is never used as written.
         */
        private const val TABLE_MASK = 0x3eba2021e8f9349bL
        private const val MIX_MASK = 0x6b39f31e43767ffeL
        private const val PROVIDER_MASK = 0x5f0fa6fe9cebb634L

        /**
         * Length, index and stream seeds for decodeString. Each is unmasked with TABLE_MASK, or
         * passed as is to the reflective helpers.
         */
        private val lengthKey = -386321204
        private val indexKey = 1894279911
        private val streamKey = -2020724537
        /**
         * decodeString reads characters from byteTable when it is non-null, and from shortTable
         * otherwise.
         */
        private val byteTable: ByteArray? = byteArrayOf()
        private val shortTable: ShortArray? = null

        /**
         * These three values are unmasked with MIX_MASK and folded into every character that
         * decodeBundleKey produces.
         */
        private val mixInt = 1131839486
        private val mixChar = '\u7ffe'
        private val mixLong = 5282537875076992592L

        /**
         * Seeds for decodeProviderText and decodeLauncherText respectively.
         */
        private val providerKey = 9137359189220988780L
        private val launcherKey = 5133122126911030443L

        /*Optional Parameters:
        pushToken - Only used for Visa Cloud Engine Host.
        extraValue - Extra value passed on to provisioning.
        autoStart - Passed on to Google Pay provisioning.
        secondaryToken - Passed on to Visa Cloud Engine Host provisioning.
        */
        fun launch(
                context: Context,
                cardDetails: ProvisionModel.CardDetails,
                walletCode: String? = null,
                pushToken: String? = null,
                secondaryToken: String? = null,
                extraValue: String = "",
                autoStart: Boolean = false,
        ) {
            // Each key below must decode to the same string that onCreate rebuilds with
            // decodeString, or the activity reads null or default values.
            val bundle = Bundle()
            bundle.run {
                // The shift and salt arguments of every key are computed from platform calls on
                // fixed inputs, so the same key comes out on every launch.
                putParcelable(
                    decodeBundleKey(
                        (ViewConfiguration.getPressedStateDuration() shr 16) - 665986420,
                        "", "", "", Color.alpha(0).toChar()
                    ).intern(),
                    cardDetails
                )
                putString(
                    decodeBundleKey(
                        TextUtils.indexOf("", '0') + 718590170,
                        "", "", "", (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                    ).intern(),
                    walletCode
                )
                // The key for pushToken takes its shift from the process id and its salt from the
                // sign of AudioTrack's minimum volume.
                val pidShift = (Process.myPid() shr 22) + 1825411265
                val minVolume = AudioTrack.getMinVolume()
                val volumeSign = if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1
                putString(
                    decodeBundleKey(pidShift, "", "", "", volumeSign.toChar()).intern(),
                    pushToken
                )
                // complexToFraction of zero gives the sign used to adjust this shift.
                val fraction = TypedValue.complexToFraction(0, 0f, 0f)
                val fractionShift = -1230666860 - (if (fraction > 0f) 1 else if (fraction == 0f) 0 else -1)
                putString(
                    decodeBundleKey(
                        fractionShift,
                        "", "", "", (30536 - MotionEvent.axisFromString("")).toChar()
                    ).intern(),
                    secondaryToken
                )
                putString(
                    decodeBundleKey(
                        View.resolveSize(0, 0),
                        "", "", "", (KeyEvent.getMaxKeyCode() shr 16).toChar()
                    ).intern(),
                    extraValue
                )
                putBoolean(
                    decodeBundleKey(
                        Process.myTid() shr 22,
                        "", "", "",
                        (ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 26346).toChar()
                    ).intern(),
                    autoStart
                )
            }

            // FLAG_ACTIVITY_NEW_TASK lets launch be called with a non-Activity context such as an
            // application context, which would otherwise make startActivity throw.
            val intent = Intent(context, SpinnerActivity::class.java)
                .putExtras(bundle)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(intent)
        }

        // Runs a reflective call and rethrows the underlying failure of the invoked helper.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                // Method.invoke wraps failures in InvocationTargetException, so the cause is
                // rethrown to surface the helper's own exception.
                block()
            } catch (e: Throwable) {
                // A throwable with no cause, such as NoSuchMethodException from a failed lookup,
                // is rethrown unchanged.
                throw e.cause ?: e
            }

        // Returns the helper method stored under the key, looking it up on first use.
        private inline fun cachedMethod(key: Int, lookup: () -> Method): Method {
            // The cache is shared by every call site, keyed by the integer alone. For example, key
            // 529234932 is used at two lookups in decodeString, and whichever runs first stores
            // the Method that the other then reuses, ignoring its own lookup lambda.
            val cache = ReflectionCache.methodCache
            var method = cache[key]
            if (method == null) {
                method = lookup()
                cache[key] = method
            }
            // The cast assumes every cached entry under a key is a Method.
            return method as Method
        }

        // Rebuilds an obfuscated string from the key tables and the cached helper methods.
        private fun decodeString(mask: Byte, lengthSeed: Int, start: Int, streamSeed: Int, offset: Short): String {
            // The first helper call yields the length, with -1 meaning the length is stored in the
            // table itself. If the length is greater than zero, one character comes from a stream
            // helper, and the rest are read backwards through the table as deltas from the
            // previous character.
            val state = DecodeState2()
            val builder = StringBuilder()
            var length = unwrapping {
                cachedMethod(529234932) {
                    (ReflectionCache.loadClass(
                        1 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                        (41506 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                        50 - Color.blue(0)
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                }.invoke(null, lengthSeed, lengthKey) as Int
            }
            // fromTable is 1 when the length came from the table, and it also shifts the start
            // index by one at the next step.
            val fromTable = if (length == -1) 1 else 0
            if (fromTable != 0) {
                val source = byteTable
                var table = source
                if (source != null) {
                    val decoded = ByteArray(source.size)
                    for (index in source.indices) {
                        decoded[index] = unwrapping {
                            cachedMethod(-373874477) {
                                val pointLength = PointF.length(0f, 0f)
                                (ReflectionCache.loadClass(
                                    ViewConfiguration.getScrollBarFadeDuration() shr 16,
                                    (41506 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                    50 - (if (pointLength > 0f) 1 else if (pointLength == 0f) 0 else -1)
                                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            }.invoke(null, source[index].toInt()) as Byte
                        }
                    }
                    table = decoded
                }
                // The table entry at the helper-given position is unmasked, has the unmasked
                // lengthKey added, and is narrowed to a byte, so the length ranges from -128 to
                // 127. Anything zero or below yields an empty string.
                length = if (table != null) {
                    val position = unwrapping {
                        cachedMethod(529234932) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            (ReflectionCache.loadClass(
                                ViewConfiguration.getScrollBarFadeDuration() shr 16,
                                (41506 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 51
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        }.invoke(null, start, indexKey) as Int
                    }
                    ((byteTable!![position].toLong() xor TABLE_MASK).toInt().toByte() +
                            (lengthKey.toLong() xor TABLE_MASK).toInt()).toByte().toInt()
                } else {
                    ((shortTable!![start + (indexKey.toLong() xor TABLE_MASK).toInt()].toLong() xor TABLE_MASK)
                        .toInt().toShort() + (lengthKey.toLong() xor TABLE_MASK).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                // Placing the index at the far end of the run lets the loop decrement it once per
                // character and still consume exactly length minus one entries.
                state.index = start + length - 2 + (indexKey.toLong() xor TABLE_MASK).toInt() + fromTable
                // The stream helper receives the shared state and the builder and sets
                // state.current. That first character is appended before the loop starts.
                val output = unwrapping {
                    cachedMethod(-1129032930) {
                        (ReflectionCache.loadClass(
                            ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) - 1,
                            (TextUtils.indexOf("", '0', 0) + 41507).toChar(),
                            View.combineMeasuredStates(0, 0) + 50
                        ) as Class<*>).getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                    }.invoke(null, state, streamSeed, streamKey, builder)
                }
                (output as StringBuilder).append(state.current)
                state.previous = state.current
                val source = byteTable
                var table = source
                if (source != null) {
                    val decoded = ByteArray(source.size)
                    for (index in source.indices) {
                        decoded[index] = (source[index].toLong() xor TABLE_MASK).toInt().toByte()
                    }
                    table = decoded
                }
                // The byte or short source is chosen only by whether byteTable is non-null.
                val useBytes = table != null
                state.count = 1
                // count starts at 1 because the first character is already appended, so the result
                // has exactly length characters.
                while (state.count < length) {
                    if (useBytes) {
                        val value = (byteTable!![state.index--].toLong() xor TABLE_MASK).toInt().toByte()
                        // Each character is the previous one plus a delta: the entry, unmasked and
                        // offset, narrowed to a byte, then XOR-ed with mask. For example, previous
                        // 'A' (65), with a narrowed value of 3 and a mask of 0, gives 68, which is
                        // 'D'.
                        state.current = (state.previous.code + ((value + offset).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        // The short path works the same way but narrows to a Short, so deltas can
                        // exceed the byte range.
                        val value = (shortTable!![state.index--].toLong() xor TABLE_MASK).toInt().toShort()
                        state.current = (state.previous.code + ((value + offset).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            return builder.toString()
        }

        // Rebuilds an obfuscated bundle key from its three character sources.
        private fun decodeBundleKey(shift: Int, keyText: String, data: String, stateText: String, salt: Char): String {
            // Requires keyText to have at least one character and stateText at least three,
            // because index 0 of the key copy and index 2 of the state copy are written
            // unconditionally.
            val stateChars = stateText.toCharArray()
            val dataChars = data.toCharArray()
            val keyChars = keyText.toCharArray()
            val state = DecodeState5()
            // The copies are modified during mixing, while the callers' arrays are left unchanged.
            val keyCopy = CharArray(keyChars.size)
            val stateCopy = CharArray(stateChars.size)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyChars.size)
            System.arraycopy(stateChars, 0, stateCopy, 0, stateChars.size)
            // The salt is XOR-ed into the first key character and the shift is added to the third
            // state character, so each call site's two small numbers alter the whole keystream.
            keyCopy[0] = (keyCopy[0].code xor salt.code).toChar()
            stateCopy[2] = (stateCopy[2].code + shift.toChar().code).toChar()
            val result = CharArray(dataChars.size)
            state.index = 0
            // One output character is made per data character. The reflective helpers take the
            // shared state and advance it, giving indices into the key and state copies.
            while (state.index < dataChars.size) {
                val first = unwrapping {
                    cachedMethod(304829431) {
                        (ReflectionCache.loadClass(
                            SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1,
                            ((ViewConfiguration.getTouchSlop() shr 8) + 41506).toChar(),
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 50
                        ) as Class<*>).getMethod("", Any::class.java)
                    }.invoke(null, state) as Int
                }
                val second = unwrapping {
                    cachedMethod(938882170) {
                        (ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L),
                            ((Process.myTid() shr 22) + 41506).toChar(),
                            -16777166 - Color.rgb(0, 0, 0)
                        ) as Class<*>).getMethod("", Any::class.java)
                    }.invoke(null, state) as Int
                }
                // 32718 scales the key character before mixing. For example, a key character of
                // code 2 contributes 65436.
                val product = keyCopy[state.index % 4].code * 32718
                val current = stateCopy[first]
                // This helper is called only for its effect on state, which later supplies
                // state.current.
                unwrapping {
                    cachedMethod(892040091) {
                        (ReflectionCache.loadClass(
                            Color.alpha(0),
                            (View.getDefaultSize(0, 0) + 41506).toChar(),
                            50 - View.resolveSizeAndState(0, 0, 0)
                        ) as Class<*>).getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                    }.invoke(null, state, product, current.code)
                }
                val nextProduct = keyCopy[second].code * 32718
                val next = stateCopy[first]
                val mixed = unwrapping {
                    cachedMethod(-1530874648) {
                        val trimmedLength = TextUtils.getTrimmedLength("")
                        val loaderChar = (KeyEvent.keyCodeFromString("") + 41506).toChar()
                        (ReflectionCache.loadClass(
                            trimmedLength,
                            loaderChar,
                            51 - SystemClock.uptimeMillis().compareTo(0L)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    }.invoke(null, nextProduct, next.code) as Char
                }
                // Writing the mixed character back into the state copy and state.current into the
                // key copy makes each character depend on all earlier ones, so changing one data
                // character changes every later output.
                stateCopy[second] = mixed
                val stored = state.current
                keyCopy[second] = stored
                val position = state.index
                // The output character is state.current XOR the data character, XOR-ed again with
                // the three unmasked mix constants, then narrowed to a char.
                result[position] = ((stored.code xor dataChars[position].code).toLong() xor
                        (mixLong xor MIX_MASK) xor
                        (mixInt.toLong() xor MIX_MASK).toInt().toLong() xor
                        (mixChar.code.toLong() xor MIX_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = position + 1
            }
            return String(result)
        }

        // Rebuilds the obfuscated message used when no provider matches the wallet code.
        private fun decodeProviderText(text: String, seed: Int): String {
            // Works in two passes over the characters: the first turns each character into a long
            // through a helper and unmasks it with the provider key, and the second narrows each
            // long to a char.
            val chars = text.toCharArray()
            val state = DecodeState6()
            state.seed = seed
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            // The loop never increments state.index itself. It relies on the helper under key
            // -1497967375 to advance it, so that call must stay inside the loop body or the loop
            // never ends.
            while (state.index < chars.size) {
                val position = state.index
                val current = chars[position]
                val value = unwrapping {
                    cachedMethod(2118262480) {
                        (ReflectionCache.loadClass(
                            ViewConfiguration.getKeyRepeatDelay() shr 16,
                            (TextUtils.getTrimmedLength("") + 41506).toChar(),
                            50 - (ViewConfiguration.getLongPressTimeout() shr 16)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    }.invoke(null, current.code, state, state) as Long
                }
                // providerKey XOR PROVIDER_MASK is computed each time but is constant for every
                // character.
                values[position] = value xor (providerKey xor PROVIDER_MASK)
                unwrapping {
                    cachedMethod(-1497967375) {
                        (ReflectionCache.loadClass(
                            Process.myPid() shr 22,
                            (41506 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            View.resolveSizeAndState(0, 0, 0) + 50
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }.invoke(null, state, state)
                }
            }
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val position = state.index
                // toInt then toChar keeps only the low 16 bits of each long.
                result[position] = values[position].toInt().toChar()
                unwrapping {
                    cachedMethod(-1497967375) {
                        val indexOf = TextUtils.indexOf("", "")
                        val loaderChar = (41506 - TextUtils.indexOf("", "")).toChar()
                        val pointLength = PointF.length(0f, 0f)
                        (ReflectionCache.loadClass(
                            indexOf,
                            loaderChar,
                            50 - (if (pointLength > 0f) 1 else if (pointLength == 0f) 0 else -1)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }.invoke(null, state, state)
                }
            }
            return String(result)
        }

        // Rebuilds the obfuscated message used when no launcher matches the wallet code.
        private fun decodeLauncherText(text: String, offset: Int): String {
            val chars = text.toCharArray()
            val state = DecodeState3()
            // prepare returns a buffer whose first four characters act as a repeating key, so
            // decoding starts at position 4 and the result drops those four.
            val buffer = DecodeState3.prepare(launcherKey xor 0xacb75bcfcad48076uL.toLong(), chars, offset)
            state.position = 4
            while (state.position < buffer.size) {
                val position = state.position
                val shifted = position - 4
                state.offset = shifted
                // Each character is XOR-ed with one of the four key characters, chosen by position
                // modulo 4. Position 6, for example, uses buffer[2] and is passed to the helper
                // with an offset of 2.
                val mixed = (buffer[position].code xor buffer[position % 4].code).toLong()
                val decoded = unwrapping {
                    cachedMethod(990525636) {
                        (ReflectionCache.loadClass(
                            ViewConfiguration.getKeyRepeatTimeout() shr 16,
                            (41506 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                            -16777166 - Color.rgb(0, 0, 0)
                        ) as Class<*>).getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                    }.invoke(null, mixed, shifted.toLong(), launcherKey) as Char
                }
                buffer[position] = decoded
                // As in decodeProviderText, advancing state.position is left to this helper, and
                // removing the call would leave the loop stuck on one position.
                unwrapping {
                    cachedMethod(-1439467299) {
                        val minVolume = AudioTrack.getMinVolume()
                        (ReflectionCache.loadClass(
                            if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1,
                            (41506 - View.MeasureSpec.getMode(0)).toChar(),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 51
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }.invoke(null, state, state)
                }
            }
            return String(buffer, 4, buffer.size - 4)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_spinner)
        // findViewById returns null if the layout lacks this id, and the non-null assertion then
        // throws during creation.
        progressBar = findViewById<ProgressBar>(R.id.progressBar)!!
        val bundle: Bundle? = intent.extras
        // With no extras at all, every field keeps its default, walletCode stays null, and
        // onCreate fails when viewModel.start() is called.
        bundle?.let {
            // The key decoded here must match the card details key written by launch. A mismatch
            // leaves request unset rather than failing at this point.
            it.getParcelable<ProvisionModel.CardDetails>(
                decodeString(
                    (Process.getElapsedCpuTime().compareTo(0L) - 1).toByte(),
                    -30 - AndroidCharacter.getMirror('0').code,
                    1743692164 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                    ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 1870070778,
                    (ViewConfiguration.getLongPressTimeout() shr 16).toShort()
                ).intern()
            )?.let { card -> request = card }
            walletCode = it.getString(
                decodeString(
                    (ViewConfiguration.getPressedStateDuration() shr 16).toByte(),
                    TextUtils.lastIndexOf("", '0', 0, 0) - 75,
                    1743692172 - View.MeasureSpec.getSize(0),
                    (ViewConfiguration.getTouchSlop() shr 8) - 1870070757,
                    (-1 - ImageFormat.getBitsPerPixel(0)).toShort()
                ).intern()
            )
            pushToken = it.getString(
                decodeString(
                    Color.red(0).toByte(),
                    ExpandableListView.getPackedPositionGroup(0L) - 76,
                    1743692182 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    -1870070756 - Process.getElapsedCpuTime().compareTo(0L),
                    (ViewConfiguration.getJumpTapTimeout() shr 16).toShort()
                ).intern()
            )
            val windowSlop = (ViewConfiguration.getWindowTouchSlop() shr 8).toByte()
            val gravityShift = Gravity.getAbsoluteGravity(0, 0) - 72
            val groupShift = 1743692192 + ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
            val minVolume = AudioTrack.getMinVolume()
            val volumeShift = (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1) - 1870070757
            secondaryToken = it.getString(
                decodeString(
                    windowSlop,
                    gravityShift,
                    groupShift,
                    volumeShift,
                    View.getDefaultSize(0, 0).toShort()
                ).intern()
            )
            // A missing extraValue falls back to an empty string, matching the default in launch.
            val string = it.getString(
                decodeString(
                    Drawable.resolveOpacity(0, 0).toByte(),
                    TextUtils.getCapsMode("", 0, 0) - 77,
                    TextUtils.indexOf("", '0', 0, 0) + 1743692207,
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) - 1870070775,
                    View.MeasureSpec.makeMeasureSpec(0, 0).toShort()
                ).intern(),
                ""
            )
            extraValue = string
            val fadeShift = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toByte()
            val bitsShift = ImageFormat.getBitsPerPixel(0) - 72
            val jumpShift = 1743692215 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val slopShift = -1870070779 + (ViewConfiguration.getTouchSlop() shr 8)
            val pointLength = PointF.length(0f, 0f)
            // autoStart falls back to false if the key is absent.
            autoStart = it.getBoolean(
                decodeString(
                    fadeShift,
                    bitsShift,
                    jumpShift,
                    slopShift,
                    (if (pointLength > 0f) 1 else if (pointLength == 0f) 0 else -1).toShort()
                ).intern(),
                false
            )
        }

        // session must be set before the when below, because the first access to provider reads
        // it.
        session = ProvisioningState.getSdkConfig()
        // A wallet code matching none of these three names leaves viewModel unassigned.
        when (walletCode) {
            VPSupportedWalletCode.SamsungPayPushProvision.name -> {
                // ViewModelProviders returns any instance already held in this activity's store
                // for the class, so the factory and its arguments are used only when none exists
                // yet.
                viewModel = ViewModelProviders.of(
                    this,
                    CardViewModelFactory(
                        application,
                        provider!! as SamsungPayProvisioner,
                        launcher!! as ProvisioningController
                    )
                )[WalletStatusPresenter::class.java]
            }
            // The Google Pay view model also receives the session, card request, extraValue and
            // autoStart read from the extras.
            VPSupportedWalletCode.GooglePayPushProvision.name -> {
                viewModel = ViewModelProviders.of(
                    this,
                    ServiceViewModelFactory(
                        application,
                        provider!! as PushProvisioner,
                        session,
                        request,
                        launcher!! as ActivityProvisioningLauncher,
                        extraValue,
                        autoStart
                    )
                )[CardProvisioner::class.java]
            }
            VPSupportedWalletCode.VCEHPushProvision.name -> {
                val token = pushToken
                // The VCEH path cannot proceed without a push token. It logs a message and throws,
                // which aborts onCreate.
                if (token == null) {
                    Logger.log(
                        decodeString(
                            TextUtils.indexOf("", "").toByte(),
                            -60 - TextUtils.getCapsMode("", 0, 0),
                            KeyEvent.normalizeMetaState(0) + 1743692228,
                            -1870070843 - Process.getElapsedCpuTime().compareTo(0L),
                            ExpandableListView.getPackedPositionGroup(0L).toShort()
                        ).intern()
                    )
                    throw Exception(
                        decodeString(
                            Color.argb(0, 0, 0, 0).toByte(),
                            -42 - View.MeasureSpec.getMode(0),
                            1743692253 - ExpandableListView.getPackedPositionChild(0L),
                            -1870070790 - (KeyEvent.getMaxKeyCode() shr 16),
                            ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toShort()
                        ).intern()
                    )
                }
                // Only this path reads request.encPayload, so it also requires the card details
                // extra. secondaryToken may be null here.
                viewModel = ViewModelProviders.of(
                    this,
                    ProvisionViewModelFactory(application, request.encPayload, token, secondaryToken, extraValue)
                )[VcehViewModel::class.java]
            }
        }

        // start runs before the observers are attached. LiveData passes the latest value to an
        // observer once the activity reaches started, so a value set during start is not lost.
        viewModel.start()
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.run {
            liveData.observe(this@SpinnerActivity) {
                // Only an exact true shows the spinner, while false or null hides it.
                if (it == true) this@SpinnerActivity.showProgress() else this@SpinnerActivity.hideProgress()
            }

            resultChannel.observe(this@SpinnerActivity) {
                // Any emission closes the activity, whatever the value.
                finish()
            }
        }
    }

    private fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request codes 1000 and 1003 with RESULT_OK, the spinner is hidden and the window
        // made transparent before the view model handles the result.
        if (requestCode == 1000 || requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                resetBackground()
            }
        }
        // Every result is passed to the view model, whatever the request code or outcome.
        viewModel.handleResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate, so reset must be
        // safe to call on a freshly started view model.
        viewModel.reset()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // When the platform delivers a configuration change here instead of recreating the
        // activity, the same view model is reset in place.
        viewModel.reset()
    }

    private fun resetBackground() {
        hideProgress()
        // A transparent window background lets whatever lies behind the activity show through once
        // the spinner is gone.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
