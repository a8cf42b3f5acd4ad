package com.pelvinex.mobileEnablement.service

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState3
import com.pelvinex.mobileEnablement.displayCard.cipher.Cursor2
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.service.utils.encodeToUrlString
import com.pelvinex.mobileFoundation.dataProvider.DataProvider
import com.pelvinex.mobileFoundation.dataProvider.DataProviderFactory
import com.pelvinex.mobileFoundation.dataProvider.Headers
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration

import java.lang.reflect.Method
import com.pelvinex.mobileFoundation.dataProvider.Endpoint

/**
 * The httpConfig parameter is not kept as a property; it is used only once, to obtain
 * dataProvider.
 */
open class BaseService(
        @JvmField protected val environmentConfig: EnvironmentConfiguration,
        httpConfig: HttpConfiguration
) {

    /**
     * Created once per instance from the HTTP configuration, before the init block runs, because
     * Kotlin initializes properties and init blocks in textual order.
     */
    @JvmField protected val dataProvider: DataProvider = DataProviderFactory.getDataProvider(httpConfig)

    /**
     * cursorA and cursorB belong to the companion, so every instance and every getter advances the
     * same pair. For example, after companion initialization leaves cursorB at 123, step is 208,
     * cursorA becomes 80, and the parity check lets the config be returned.
     */
    fun getEnvironmentConfig(): EnvironmentConfiguration {
        val step = cursorB + 85
        cursorA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return environmentConfig
    }

    /**
     * This follows the same cursor pattern as getEnvironmentConfig. With cursorB at 123, step is
     * 160, which is even, so dataProvider is returned and cursorA becomes 32.
     */
    fun getDataProvider(): DataProvider {
        val step = cursorB + 37
        cursorA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return dataProvider
    }

    @JvmField protected val defaultHeaders: Headers

    /**
     * Unlike the other getters, this one writes both cursors. It writes cursorA from cursorB, then
     * writes cursorB from the new cursorA. With cursorB at 123: step 198 gives cursorA 70, then
     * nextStep 155 gives cursorB 27, which is odd, so the headers are returned.
     */
    fun getDefaultHeaders(): Headers {
        val step = cursorB + 75
        cursorA = step % 128
        val headers = defaultHeaders
        val nextStep = cursorA + 85
        cursorB = nextStep % 128
        if (nextStep % 2 == 0) {
            throw NullPointerException()
        }
        return headers
    }

    /**
     * This set is private, so outside this class it can only be read through
     * getDefaultVmprsHeaders.
     */
    private val defaultVmprsHeaders: Headers

    fun getDefaultVmprsHeaders(): Headers {
        val step = cursorB + 81
        cursorA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return defaultVmprsHeaders
    }

    /**
     * Each decoder call gets a key argument made from a constant adjusted by an Android framework
     * call. The strings are interned, so equal header names share a single String instance.
     */
    init {
        // The comparison chains reduce complexToFloat to -1, 0 or 1 according to its sign. In the
        // same way, packedPositionForChild.compareTo(0L) yields -1, 0 or 1 before it is added to a
        // key constant.
        val complexToFloat = TypedValue.complexToFloat(0)
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        // The arguments go to Headers.of in the order written: decoded strings alternate with
        // channel, appVersion and correlationId taken from environmentConfig.
        val headers = Headers.Companion.of(
                decodeInto("", ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 52982).toChar(),
                        "", "", TextUtils.getOffsetAfter("", 0), arrayOfNulls(1)).intern(),
                decodeInto("", (45079 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                        "", "", Color.green(0), arrayOfNulls(1)).intern(),
                decodeWithKey("", packedPositionForChild.compareTo(0L) + 43014).intern(),
                environmentConfig.channel,
                decodeWithKey("", 11273 - KeyEvent.normalizeMetaState(0)).intern(),
                environmentConfig.appVersion,
                decodeInto("", (ExpandableListView.getPackedPositionChild(0L) + 47121).toChar(),
                        "", "", if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1,
                        arrayOfNulls(1)).intern(),
                environmentConfig.correlationId
        )

        // The Vmprs set takes only appVersion from the configuration. Channel and correlationId do
        // not appear in it.
        val vmprsHeaders = Headers.Companion.of(
                decodeWithKey("", 57331 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).intern(),
                decodeInto("", (45079 - KeyEvent.normalizeMetaState(0)).toChar(),
                        "", "", View.resolveSizeAndState(0, 0, 0), arrayOfNulls(1)).intern(),
                decodeInto("", (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                        "", "", (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1080816136,
                        arrayOfNulls(1)).intern(),
                decodeWithKey("", TextUtils.lastIndexOf("", '0', 0, 0) + 7412).intern(),
                decodeWithKey("", View.MeasureSpec.getMode(0) + 26759).intern(),
                environmentConfig.appVersion
        )

        // Builders are taken from the two sets so that the optional headers below can be appended
        // before the final sets are built.
        val headersBuilder = headers.newBuilder()
        val vmprsHeadersBuilder = vmprsHeaders.newBuilder()

        // The external app id goes into both sets, and only when the configuration reports it as
        // defined. orEmpty turns a null externalAppId into an empty value instead of failing.
        if (!environmentConfig.isExternalAppIdNotDefined) {
            headersBuilder.add(decodeInto("", (22639 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                    "", "", 1878291923 - MotionEvent.axisFromString(""), arrayOfNulls(1)).intern(),
                    environmentConfig.externalAppId.orEmpty())
            vmprsHeadersBuilder.add(decodeInto("", (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                    "", "", View.resolveSize(0, 0) - 422177819, arrayOfNulls(1)).intern(),
                    environmentConfig.externalAppId.orEmpty())
        }

        // The DFP session id goes into both sets only when it is defined, and it is passed through
        // unchanged.
        if (!environmentConfig.isDfpSessionIdNotDefined) {
            headersBuilder.add(decodeInto("", Color.argb(0, 0, 0, 0).toChar(),
                    "", "", ViewConfiguration.getDoubleTapTimeout() shr 16, arrayOfNulls(1)).intern(),
                    environmentConfig.dfpSessionId)
            vmprsHeadersBuilder.add(decodeInto("", (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                    "", "", ViewConfiguration.getWindowTouchSlop() shr 8, arrayOfNulls(1)).intern(),
                    environmentConfig.dfpSessionId)
        }
        // These two assignments come last and are the only writes to the fields, so the getters
        // always return the sets that include the optional headers.
        defaultHeaders = headersBuilder.build()
        defaultVmprsHeaders = vmprsHeadersBuilder.build()
    }

    /**
     * Entries are appended in the map's iteration order, and each key and value passes through
     * encodeToUrlString. A separator from decodeInto is written before every entry except the
     * first, because result is still empty at that point. An empty map therefore gives an empty
     * string.
     */
    fun urlEncode(params: Map<String, String>): String {
        val result = StringBuilder()
        val entrySet = params.entries
        for ((key, value) in entrySet) {
            // These cursor writes do not change the returned string; they only advance the shared
            // counters.
            cursorA = (cursorB + 15) % 128
            if (result.isNotEmpty()) {
                val current = cursorB
                cursorA = (current + 89) % 128
                cursorA = (current + 105) % 128
                result.append(decodeInto("", (MotionEvent.axisFromString("") + 39751).toChar(), "", "",
                        -1750569850 - (ViewConfiguration.getTapTimeout() shr 16), arrayOfNulls(1)).intern())
            }
            result.append(encodeToUrlString(key)).append("").append(encodeToUrlString(value))
        }
        return result.toString()
    }

    /**
     * The companion holds the decoder state and the header-name constants that every BaseService
     * instance shares.
     */
    companion object {
        /**
         * decodeLiteral reads this table as a run of signed byte increments.
         */
        @JvmField
        val decodeTable = byteArrayOf()
        @JvmField
        val decodeTableSize = 56
        /**
         * These seeds are zero until initSeeds runs. decodeInto mixes seedChar, seedInt and
         * seedLongB into every character, and decodeWithKey mixes in seedLongA.
         */
        private var seedChar = '\u0000'
        private var seedLongA = 0L
        private var seedLongB = 0L
        private var seedInt = 0
        /**
         * decodeInto and decodeWithKey both rewrite these two slots on each call. The parity of
         * the sums built from them decides which branch each decoder takes, so results depend on
         * the order of calls.
         */
        private var stateSlotA: Int = 0
        private var stateSlotB: Int = 1
        /**
         * These are used only by the instance getters and urlEncode. No decoder touches them.
         */
        private var cursorA = 0
        private var cursorB = 1

        /**
         * Every constant below is assigned in the companion init block, in the order written
         * there, through decodeWithKey or decodeInto.
         */
        @JvmField
        val VMPRS_KEY_VERSION: String
        @JvmField
        val VMPRS_KEY_DEVICE_OS: String
        @JvmField
        val VMPRS_KEY_APP_ID: String
        @JvmField
        val KEY_ACCEPT_LANGUAGE: String
        @JvmField
        val KEY_AUTH_BASIC: String
        @JvmField
        val KEY_AUTH_BEARER: String
        @JvmField
        val KEY_AUTHORIZATION_HEADER: String
        @JvmField
        val KEY_DFP_SESSION_ID: String
        @JvmField
        val KEY_CORRELATION_ID: String
        @JvmField
        val KEY_ACCESS_TOKEN: String
        @JvmField
        val VALUE_ANDROID: String
        @JvmField
        val KEY_CHANNEL: String
        @JvmField
        val KEY_APP_VERSION: String
        @JvmField
        val KEY_APP_ID: String

        // Header names are decoded once when the class is loaded.
        init {
            // This call must come first: the decoders read the seeds on every character, and
            // before this call the seeds still hold their zero defaults.
            initSeeds()
            VMPRS_KEY_VERSION = decodeWithKey("", 26759 - KeyEvent.getDeadChar(0, 0)).intern()
            VMPRS_KEY_DEVICE_OS = decodeInto("", (Process.myPid() shr 22).toChar(), "", "",
                    1080816136 - Color.argb(0, 0, 0, 0), arrayOfNulls(1)).intern()
            VMPRS_KEY_APP_ID = decodeInto("", (TextUtils.indexOf("", '0') + 1).toChar(), "", "",
                    -422177820 - TextUtils.lastIndexOf("", '0', 0, 0), arrayOfNulls(1)).intern()
            KEY_ACCEPT_LANGUAGE = decodeWithKey("",
                    12980 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).intern()
            val complexToFloat = TypedValue.complexToFloat(0)
            KEY_AUTH_BASIC = decodeInto("",
                    (60939 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar(),
                    "", "", ImageFormat.getBitsPerPixel(0) + 1172306615, arrayOfNulls(1)).intern()
            KEY_AUTH_BEARER = decodeWithKey("", 48018 - Process.getElapsedCpuTime().compareTo(0L)).intern()
            val scrollFriction = ViewConfiguration.getScrollFriction()
            KEY_AUTHORIZATION_HEADER = decodeInto("",
                    ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 15868).toChar(),
                    "", "", TextUtils.indexOf("", "", 0) - 1456074655, arrayOfNulls(1)).intern()
            val maxVolume = AudioTrack.getMaxVolume()
            KEY_DFP_SESSION_ID = decodeInto("",
                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar(),
                    "", "", KeyEvent.normalizeMetaState(0), arrayOfNulls(1)).intern()
            KEY_CORRELATION_ID = decodeInto("", (Color.alpha(0) + 47120).toChar(), "", "",
                    -1 - ImageFormat.getBitsPerPixel(0), arrayOfNulls(1)).intern()
            KEY_ACCESS_TOKEN = decodeInto("", Color.blue(0).toChar(), "", "",
                    ViewConfiguration.getMinimumFlingVelocity() shr 16, arrayOfNulls(1)).intern()
            VALUE_ANDROID = decodeWithKey("", (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 7411).intern()
            KEY_CHANNEL = decodeWithKey("", 43013 - View.resolveSize(0, 0)).intern()
            KEY_APP_VERSION = decodeWithKey("", Color.rgb(0, 0, 0) + 16788489).intern()
            KEY_APP_ID = decodeInto("", (KeyEvent.getDeadChar(0, 0) + 22639).toChar(), "", "",
                    1878291924 + (ViewConfiguration.getScrollBarSize() shr 8), arrayOfNulls(1)).intern()
            // No decoder changes cursorA, so it is still 0 here. That makes step 123: cursorB
            // becomes 123, and because 123 is odd the initialization completes.
            val step = cursorA + 123
            cursorB = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * All four seeds are set together in a single call, before any decoding in the companion.
         */
        private fun initSeeds() {
            seedLongB = 5134744328741246760L
            seedInt = 252892968
            seedChar = '\u7187'
            seedLongA = -7472984830486063960L
        }

        // Decodes an obfuscated string using a key mask, a delta table and reflective helpers.
        private fun decodeInto(source: String, keyMask: Char, keyText: String, tagText: String, offset: Int, out: Array<Any?>): String {
            // The three steps alternate between the two slots. For example, with stateSlotB at 1,
            // tagStep is 36 and stateSlotA becomes 36, keyStep is 153 and stateSlotB becomes 25,
            // and codesStep is again 153 because it is also built from stateSlotA.
            val tagStep = stateSlotB + 35
            stateSlotA = tagStep % 128
            val tag = tagText.toCharArray()
            if (tagStep % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            val keyStep = stateSlotA + 117
            stateSlotB = keyStep % 128
            if (keyStep % 2 == 0) {
                keyText.toCharArray()
                throw NullPointerException()
            }
            val key = keyText.toCharArray()
            val codesStep = stateSlotA + 117
            stateSlotB = codesStep % 128
            if (codesStep % 2 == 0) {
                source.toCharArray()
                throw NullPointerException()
            }
            val codes = source.toCharArray()
            val stateMachine = Cursor2()

            // keyText and tagText are copied into working arrays. The loop overwrites entries of
            // maskBytes and deltas, and those changes carry over to later characters within the
            // same call.
            val maskBytes = CharArray(key.size)
            val deltas = CharArray(tag.size)

            System.arraycopy(key, 0, maskBytes, 0, key.size)
            System.arraycopy(tag, 0, deltas, 0, tag.size)

            // This step needs maskBytes to have at least one element and deltas to have at least
            // three. Only the first mask char and the third delta receive the per-call keyMask and
            // offset.
            maskBytes[0] = (maskBytes[0].code xor keyMask.code).toChar()
            deltas[2] = (deltas[2].code + offset).toChar()

            val output = CharArray(codes.size)

            // stateMachine.position is the loop index. Each pass writes exactly one output char,
            // at that position, and then moves to the next position.
            stateMachine.position = 0
            while (stateMachine.position < codes.size) {
                // This call returns seq, which picks the entry of deltas used below. The helper is
                // resolved on first use and then reused from ReflectionCache.methods under its
                // integer id.
                val seq = try {
                    val methods = ReflectionCache.methods
                    // On a cache miss, ReflectionCache.loadClass supplies the owner class and
                    // decodeLiteral supplies the method name. The Method found is then stored
                    // under the same id for every later call.
                    var method = methods[-1473382485]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                                55 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                (21486 - TextUtils.getTrimmedLength("")).toChar(),
                                TextUtils.lastIndexOf("", '0', 0) + 390) as Class<*>
                        val start: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(start.toShort(), start, (start.toInt() or 0x2a).toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java)
                        methods[-1473382485] = method
                    }
                    (method as Method).invoke(null, stateMachine) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException.
                    // Rethrowing the cause lets the helper's own exception reach the caller; if
                    // there is no cause, the caught throwable itself is rethrown.
                    throw e.cause ?: e
                }

                // This call returns pre, an index used for both maskBytes and deltas in the rest
                // of the pass.
                val pre = try {
                    val methods = ReflectionCache.methods
                    var method = methods[1393177060]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                                46 - Gravity.getAbsoluteGravity(0, 0),
                                (53968 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                                TextUtils.lastIndexOf("", '0', 0) + 1475) as Class<*>
                        val start: Byte = 0
                        val delta = (-decodeTable[1]).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(start.toShort(), start, delta.toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java)
                        methods[1393177060] = method
                    }
                    (method as Method).invoke(null, stateMachine) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The mask char is chosen by position modulo 4, so maskBytes needs at least four
                // entries. For example, position 5 reads maskBytes[1] and multiplies its code by
                // 32718.
                val mask = maskBytes[stateMachine.position % 4].code * 32718
                val delta = deltas[seq]
                // The return value of this helper is discarded. It receives stateMachine together
                // with mask and the delta code, so any effect it has comes through that object.
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[1562233641]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                                Color.green(0) + 46,
                                ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 3736).toChar(),
                                998 - Color.red(0)) as Class<*>
                        val start: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(start.toShort(), start, (start.toInt() or 0x2b).toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[1562233641] = method
                    }
                    (method as Method).invoke(null, stateMachine, mask, delta.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val preMask = maskBytes[pre].code * 32718
                val preDelta = deltas[seq]
                // deltas[pre] is replaced with the char this helper returns. Later passes that
                // index deltas by seq can therefore see the updated value.
                deltas[pre] = try {
                    val methods = ReflectionCache.methods
                    var method = methods[-114504661]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                                46 - KeyEvent.getModifierMetaStateMask().toByte(),
                                (-1 - TextUtils.indexOf("", '0')).toChar(),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1137) as Class<*>
                        val start: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(start.toShort(), start, (start.toInt() or 0x2d).toShort(), name)
                        method = owner.getMethod(name[0] as String,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[-114504661] = method
                    }
                    (method as Method).invoke(null, preMask, preDelta.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // stateMachine.marker is stored at the pre index before the XOR below, so the char
                // mixed into this output position is that marker.
                maskBytes[pre] = stateMachine.marker

                val idx = stateMachine.position
                // The three seed terms stay the same for the whole call. Converting a Long with
                // toInt() keeps only its low 32 bits.
                val codeXor = codes[idx].code xor
                        (seedLongB xor 0x474246c30f12d728L).toInt() xor
                        (seedInt xor 0x474246c30f12d728L.toInt()) xor
                        (seedChar.code xor 0x474246c30f12d728L.toInt())

                // The XOR result becomes a char through toChar(), which keeps its low 16 bits.
                output[idx] = (codeXor xor maskBytes[pre].code).toChar()
                stateMachine.position = idx + 1
            }

            // The result is written to out[0] as well as returned, so out needs at least one slot.
            // The callers here pass a fresh one-element array and use only the return value.
            out[0] = String(output)
            return out[0] as String
        }

        // Decodes an obfuscated string whose characters are mixed with a numeric key.
        private fun decodeWithKey(encoded: String, key: Int): String {
            // Two passes follow: the first turns each char into a Long, the second turns each Long
            // back into a char. The key is stored on the DecodeState3 object that every helper
            // call receives.
            val codes = encoded.toCharArray()
            val compute = DecodeState3()
            compute.key = key

            val buffer = LongArray(codes.size)
            compute.index = 0
            // The loop body never increments compute.index itself. The loop ends only if a helper
            // that receives compute moves its index forward.
            while (compute.index < codes.size) {
                val pos = compute.index
                // The parity of stateSlotB plus 115 chooses between two paths. Both call the same
                // two helpers in the same order; they differ only in how seedLongA is combined
                // with the helper result.
                val step = stateSlotB + 115
                stateSlotA = step % 128
                if (step % 2 != 0) {
                    val code = codes[pos]
                    val mixed = try {
                        val methods = ReflectionCache.methods
                        var method = methods[1447744431]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                    (Process.myTid() shr 22) + 47,
                                    (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                                    1427 - KeyEvent.keyCodeFromString("")) as Class<*>
                            val start: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeLiteral(start.toShort(), start, (start + 3).toShort(), name)
                            method = owner.getMethod(name[0] as String,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            methods[1447744431] = method
                        }
                        (method as Method).invoke(null, code.code, compute, compute) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // This path keeps the bits of mixed that are also set in seedLongA plus the
                    // constant (an AND), instead of XORing.
                    buffer[pos] = mixed and (seedLongA + -5764397924655545114L)
                    try {
                        val methods = ReflectionCache.methods
                        var method = methods[-764595836]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                    48 - Process.getElapsedCpuTime().compareTo(0L),
                                    View.combineMeasuredStates(0, 0).toChar(),
                                    ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 755) as Class<*>
                            val start: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeLiteral(start.toShort(), start, start.toShort(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[-764595836] = method
                        }
                        (method as Method).invoke(null, compute, compute)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    continue
                }
                val code = codes[pos]
                val mixed = try {
                    val methods = ReflectionCache.methods
                    var method = methods[1447744431]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val owner = ReflectionCache.loadClass(
                                46 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                                Color.green(0).toChar(),
                                1427 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)) as Class<*>
                        val start: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(start.toShort(), start, (start + 3).toShort(), name)
                        method = owner.getMethod(name[0] as String,
                                Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        methods[1447744431] = method
                    }
                    (method as Method).invoke(null, code.code, compute, compute) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // On this path the helper result is XORed with seedLongA XOR the constant.
                // decodeString performs the same step with keyMask in place of seedLongA.
                buffer[pos] = mixed xor (seedLongA xor 0xb000bea0ece844e6uL.toLong())
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[-764595836]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                                Color.alpha(0) + 47,
                                View.resolveSize(0, 0).toChar(),
                                Color.green(0) + 756) as Class<*>
                        val start: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(start.toShort(), start, start.toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-764595836] = method
                    }
                    (method as Method).invoke(null, compute, compute)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // The second pass reuses compute.index, which is reset to 0 here, and again depends on
            // the same helper to advance it.
            val chars = CharArray(codes.size)
            compute.index = 0
            while (compute.index < codes.size) {
                val pos = compute.index
                val step = stateSlotA + 81
                stateSlotB = step % 128
                if (step % 2 == 0) {
                    chars[pos] = buffer[pos].toInt().toChar()
                    try {
                        val methods = ReflectionCache.methods
                        var method = methods[-764595836]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val owner = ReflectionCache.loadClass(
                                    48 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                    Color.green(0).toChar(),
                                    Process.getElapsedCpuTime().compareTo(0L) + 755) as Class<*>
                            val start: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeLiteral(start.toShort(), start, start.toShort(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[-764595836] = method
                        }
                        (method as Method).invoke(null, compute, compute)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
                // toInt().toChar() keeps only the low 16 bits of each Long.
                chars[pos] = buffer[pos].toInt().toChar()
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[-764595836]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                                Color.red(0) + 47,
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                756 - TextUtils.indexOf("", "", 0)) as Class<*>
                        val start: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(start.toShort(), start, start.toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-764595836] = method
                    }
                    (method as Method).invoke(null, compute, compute)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            val decoded = String(chars)
            // The last step updates stateSlotA, so the next decoder call starts from a different
            // state.
            val endStep = stateSlotB + 73
            stateSlotA = endStep % 128
            if (endStep % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return decoded
        }

        // Builds a reflective member name by summing bytes of the decode table.
        private fun decodeLiteral(inLen: Short, offset: Byte, delta: Short, result: Array<Any?>) {
            // The name is last plus one bytes long. The first byte is 115 minus delta, and each
            // later byte adds the next decodeTable entry, starting at index offset times 3 plus 4.
            // When inLen is 0, as every caller here passes, last is 0, a single byte is produced,
            // and the table is never read.
            val last = inLen * 3
            var cursor = offset * 3 + 4
            val table = decodeTable
            var lastByte = 115 - delta
            val buffer = ByteArray(last + 1)
            var index = -1

            if (table == null) {
                cursor++
                lastByte = last + lastByte
            }

            while (true) {
                index++
                buffer[index] = lastByte.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char in the range 0 to 255.
                    result[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }

                val next = table[cursor]
                cursor++
                lastByte += next
            }
        }
    }
}

/**
 * lookupName reads this array. It is declared nullable and mutable, so it may be replaced or
 * cleared from outside.
 */
@JvmField
var lookupBytes: ByteArray? = ByteArray(0)

@JvmField
var lookupMarker = 78

/**
 * These counters are shared by decodeString and buildEndpoint. Only the parity of their running
 * sums affects control flow.
 */
private var decodeCounter = 0
private var decodeToggle = 1
private var flowCounter = 0
private var flowToggle = 1

/**
 * decodeString's first stage XORs this value, combined with a fixed constant, into every
 * character.
 */
private val keyMask = -736471111660026564L

/**
 * Both regex patterns are decoded and compiled again on every call, so nothing is cached between
 * calls.
 */
fun buildEndpoint(vararg segments: String?): Endpoint {
    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
    val firstKey = 41879 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
    val firstPattern = Regex(decodeString("", firstKey).intern())
    val secondKey = 26633 - View.resolveSizeAndState(0, 0, 0)
    val secondPattern = Regex(decodeString("", secondKey).intern())

    // keep only non-empty segments
    val kept = ArrayList<String>()
    // Null and empty segments are dropped and the remaining segments keep their order. For
    // example, ("a", null, "", "b") leaves kept as [a, b].
    for (index in 0 until segments.size) {
        val step = flowCounter + 77
        flowToggle = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val segment = segments[index]
        if (segment != null && segment.length != 0) {
            kept.add(segment)
        } else {
            val next = flowToggle + 77
            flowCounter = next % 128
        }
    }

    // strip both patterns from every segment
    val cleaned = ArrayList<String>(kept.size)
    // Each kept segment loses the first match of firstPattern, and then the first match of
    // secondPattern is removed from that result. Only one match of each pattern is removed per
    // segment.
    val iterator = kept.iterator()
    val step = flowToggle + 7
    flowCounter = step % 128
    while (iterator.hasNext()) {
        val segment = iterator.next()
        val check = flowToggle + 53
        flowCounter = check % 128
        if (check % 2 != 0) {
            firstPattern.replaceFirst(segment, "")
            throw NullPointerException()
        }
        cleaned.add(secondPattern.replaceFirst(firstPattern.replaceFirst(segment, ""), ""))
    }

    val fraction2 = TypedValue.complexToFraction(0, 0.0f, 0.0f)
    val separatorKey = (if (fraction2 > 0.0f) 1 else if (fraction2 == 0.0f) 0 else -1) + 24533
    // The cleaned segments are joined with a separator from decodeString. When no segment
    // survives, joinToString gives an empty path.
    val path = cleaned.joinToString(decodeString("", separatorKey).intern())
    return Endpoint(path)
}

// Decodes an obfuscated string literal through reflectively resolved helpers.
private fun decodeString(encoded: String, key: Int): String {
    // Stage 1 maps each char to a Long and stage 2 narrows each Long back to a char. The key is
    // stored in state.seed; decodeWithKey instead sets the key field.
    val chars = encoded.toCharArray()
    val state = DecodeState3()
    state.seed = key
    val length = chars.size
    val decoded = LongArray(length)

    // stage 1
    state.index = 0
    // The loop never increments state.index itself. It advances only through the helper cached
    // under -764595836, which receives state.
    while (state.index < chars.size) {
        val position = state.index
        val current = chars[position]
        // Unlike the companion decoders, this function uses ReflectionCache.methodCache and
        // resolveClass. Method names come from lookupName, which builds them from lookupBytes.
        val cache = ReflectionCache.methodCache
        val value: Long = try {
            var method = cache[1447744431]
            if (method == null) {
                val owner = ReflectionCache.resolveClass(
                    46 - TextUtils.lastIndexOf("", '0', 0),
                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                    ExpandableListView.getPackedPositionType(0L) + 1427
                ) as Class<*>
                val first: Byte = 0
                val second = (first + 1).toByte()
                method = owner.getMethod(
                    lookupName(first, second, (second - 1).toByte()),
                    Int::class.javaPrimitiveType,
                    Any::class.java, Any::class.java
                )
                cache[1447744431] = method
            }
            (method as Method).invoke(null, current.code, state, state) as Long
        } catch (ex: Throwable) {
            throw ex.cause ?: ex
        }
        // The same XOR shape as decodeWithKey's second path, with keyMask taking the place of
        // seedLongA.
        decoded[position] = value xor (keyMask xor 0xB000BEA0ECE844E6UL.toLong())

        try {
            var method = cache[-764595836]
            if (method == null) {
                val owner = ReflectionCache.resolveClass(
                    (ViewConfiguration.getScrollBarSize() shr 8) + 47,
                    (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                    756 - TextUtils.getOffsetBefore("", 0)
                ) as Class<*>
                val first: Byte = 0
                val second = first
                method = owner.getMethod(lookupName(first, second, second), Any::class.java, Any::class.java)
                cache[-764595836] = method
            }
            (method as Method).invoke(null, state, state)
        } catch (ex: Throwable) {
            throw ex.cause ?: ex
        }

        // This tick changes only the shared counters, not the decoded value.
        val tick = decodeCounter + 27
        decodeToggle = tick % 128
    }

    // stage 2
    val result = CharArray(length)
    state.index = 0
    // The parity of decodeCounter plus 41 chooses the branch. The normal path narrows each Long to
    // its low 16 bits and then advances state through the helper.
    val step = decodeToggle + 67
    decodeCounter = step % 128
    while (state.index < chars.size) {
        val position = state.index
        val check = decodeCounter + 41
        decodeToggle = check % 128
        if (check % 2 == 0) {
            result[position] = decoded[position].toInt().toChar()
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[-764595836]
                if (method == null) {
                    val owner = ReflectionCache.resolveClass(
                        47 - Color.argb(0, 0, 0, 0),
                        TextUtils.getTrimmedLength("").toChar(),
                        755 - TextUtils.indexOf("", '0')
                    ) as Class<*>
                    val first: Byte = 0
                    val second = first
                    method = owner.getMethod(lookupName(first, second, second), Any::class.java, Any::class.java)
                    cache[-764595836] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (ex: Throwable) {
                throw ex.cause ?: ex
            }
            12 / 0
            continue
        }
        // toInt().toChar() keeps the low 16 bits of each stage 1 value.
        result[position] = decoded[position].toInt().toChar()
        try {
            val cache = ReflectionCache.methodCache
            var method = cache[-764595836]
            if (method == null) {
                val owner = ReflectionCache.resolveClass(
                    46 - TextUtils.lastIndexOf("", '0'),
                    (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 756
                ) as Class<*>
                val first: Byte = 0
                val second = first
                method = owner.getMethod(lookupName(first, second, second), Any::class.java, Any::class.java)
                cache[-764595836] = method
            }
            (method as Method).invoke(null, state, state)
        } catch (ex: Throwable) {
            throw ex.cause ?: ex
        }
    }
    return String(result)
}

// Builds a reflective member name from lookupBytes.
private fun lookupName(first: Byte, second: Byte, third: Byte): String {
    // The array length is 1 minus twice third, and last is its final index. With third 0, as every
    // caller passes, one byte of value 115 minus three times second is written, and source is
    // never indexed.
    val doubled = third * 2
    val source = lookupBytes
    var offset = 4 - first * 3
    var value = 115 - second * 3
    val bytes = ByteArray(1 - doubled)
    val last = 0 - doubled
    var pos: Int
    // When lookupBytes is null, the first byte comes from last and offset instead. With a one-byte
    // result the loop still returns before source is dereferenced.
    if (source == null) {
        value = -offset + last
        offset++
        pos = 0
    } else {
        pos = 0
    }
    while (true) {
        bytes[pos] = value.toByte()
        if (pos == last) {
            // each byte becomes one char with a zero high byte
            return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
        }
        pos++
        val next = source!![offset]
        offset++
        value = -next + value
    }
}
