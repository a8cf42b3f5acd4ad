/*
 * Records card analytics events and uploads them in batches while a device session is active. A
 * caller starts the engine with a handler per event type, each pairing a payload transformer with
 * a storage. Before start, logged events are held in memory; start replays them into storage. A
 * timer built in start calls checkSession on each tick, which posts one batch at a time. Log
 * messages are assembled at run time by decodeString and decodeChars, whose per-character steps
 * are looked up by reflection and cached.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.engines

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.CharDecodeState
import com.pelvinex.mobileEnablement.displayCard.cipher.DecodeState
import com.pelvinex.mobileEnablement.displayCard.info.CardInfo
import com.pelvinex.mobileEnablement.displayCard.lifecycle.CardLifecycleListener
import com.pelvinex.mobileEnablement.displayCard.lifecycle.HandlerTimer
import com.pelvinex.mobileEnablement.displayCard.request.CardPostService
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.summary.AnalyticsConfigurations
import com.pelvinex.mobileEnablement.displayCard.summary.CardSummary
import com.pelvinex.mobileEnablement.displayCard.summary.EventDetails
import com.pelvinex.mobileEnablement.mepAnalytics.EventType
import com.pelvinex.mobileEnablement.mepAnalytics.database.EventStatus
import com.pelvinex.mobileEnablement.mepAnalytics.session.DeviceSessionManager
import com.pelvinex.mobileEnablement.mepAnalytics.storages.AnalyticsMemoryStorageManager
import com.pelvinex.mobileEnablement.mepAnalytics.storages.AnalyticsStorage
import com.pelvinex.mobileEnablement.service.JsonUtil
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.dataProvider.NetworkResult
import com.pelvinex.mobileFoundation.dataProvider.getStatusCode
import java.lang.reflect.Method
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The core engine that manages session start, event processing, and data storage.
 */
object MepAnalyticsEngine {
    private val nameBytes = byteArrayOf()
    private val nameSeed = 114
    private val stringKey = -8867288131629499601L
    private val charTable = charArrayOf()
    private val charKey = -5483453163814707033L

    @JvmField
    var running: Boolean = false
    /**
     * Maps each event type to the transformer that shapes its payload and the storage that holds
     * its rows; null until start runs.
     */
    private var eventHandlers: Map<EventType, Pair<PayloadTransformer, AnalyticsStorage>>? = null
    /**
     * Created in start with a period of timerIntervalInSecond * 1000 ms (for example 30 s gives
     * 30000 ms); its tick runs checkSession.
     */
    private var timer: CardLifecycleListener? = null

    fun getLifecycleListener(): CardLifecycleListener? = timer
    private var environment : AnalyticsConfigurations? = null
    private var deviceInfo : EventDetails? = null
    private var cardInfo : CardInfo? = null
    private var pendingRequest : CardSummary? = null
         get() { return field }
         set(value) { field = value }

    /**
     * Toggled by setAnalyticsEnabled and checked by stopTimer, so while it is false the timer is
     * never started from checkHandlers.
     */
    private var enabled: Boolean = true

    /**
     * A second call while running returns at once, so the first handlers and configuration stay in
     * place.
     */
    internal suspend fun start(handlers: Map<EventType, Pair<PayloadTransformer, AnalyticsStorage>>, environment: AnalyticsConfigurations, cardInfo: CardInfo, deviceInfo: EventDetails) {
        if(running) {
            return
        }

        this.environment = environment
        this.eventHandlers = handlers
        this.cardInfo = cardInfo
        this.deviceInfo = deviceInfo
        environment.apply {
            this@MepAnalyticsEngine.timer = HandlerTimer(this.analyticsConfig.timerIntervalInSecond * 1000L, { checkSession() }, {})
        }

        // Each storage is told to handle pending rows and drop expired ones before any new event
        // can be written to it.
        eventHandlers?.apply { forEach { it.value.second.apply { hasPending(); flushPending(); deleteExpired() } } }
        // Must be set before flushEvents so the replayed events take logEvent's storage path
        // instead of being buffered again into the list being iterated.
        running = true
        flushEvents()
        checkHandlers()
    }

    /**
     * Routes an event by the running flag: to storage once started, otherwise to the in-memory
     * buffer that start replays.
     */
    fun logEvent(data: Map<String, Any>, eventType: EventType) {
        if(running) {
            Logger.log(decodeString("", compareToZero(AudioTrack.getMaxVolume()) + 17158).intern())
            // Each call launches its own coroutine on the IO dispatcher, so the order in which
            // events reach storage is not fixed.
            CoroutineScope(Dispatchers.IO).launch {
                // An event type with no registered handler is silently dropped. The summary row is
                // inserted first and its result is passed to saveBatch together with the
                // transformed payload.
                eventHandlers?.get(eventType)?.let { (transformer, storage) ->
                    storage.saveBatch(transformer.transform(data), storage.insertEvent(JsonUtil.convertObjectToMap(buildSummary(eventType.name))))
                }
            }
        } else {
            Logger.log(decodeChars(Drawable.resolveOpacity(0, 0),
                (54056 - compareToZero(TypedValue.complexToFraction(0, 0.0f, 0.0f))).toChar(),
                41 - compareToZero(ViewConfiguration.getZoomControlsTimeout())).intern())
            // Buffered events wait here until start calls flushEvents.
            AnalyticsMemoryStorageManager.addEvent(data, eventType)
        }
    }

    /**
     * Enabling re-runs checkHandlers, which may start the timer; disabling resets the timer.
     */
    fun setAnalyticsEnabled(enabled: Boolean) {
        Logger.log("" + enabled)
        this.enabled = enabled
        if(enabled) {
            checkHandlers()
        } else {
            timer?.onReset()
        }
    }

    /**
     * Calls onShow on the timer only while analytics is enabled; timer is null before start, so
     * this does nothing then.
     */
    private fun stopTimer() {
        if(enabled) {
            Logger.log(decodeString("", 15541 - ExpandableListView.getPackedPositionType(0L)).intern())
            timer?.onShow()
        }
    }

    /**
     * Starts the session when it is missing, otherwise sends the first pending batch of events.
     */
    suspend fun checkSession(): Boolean {
        // Both checks guard the rest: before start, or without configuration, the method logs and
        // returns false.
        if(running && environment != null) {
            if(DeviceSessionManager.isActive()) {
                Logger.log(decodeChars(40 - ((Process.getThreadPriority(0) + 20) shr 6),
                    (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 31).intern())
                return true
            } else {
                // A session that is inactive but not expired is started, and this tick returns
                // true without sending anything.
                if(!DeviceSessionManager.checkExpiry()) {
                    Logger.log(decodeString("", 28229 - TextUtils.getCapsMode("", 0, 0)).intern())
                    startEngine()
                    return true
                } else {
                    // Only the first storage that yields a batch is handled: the return inside the
                    // inline forEach leaves checkSession, so later storages wait for a later tick.
                    eventHandlers?.apply {
                        forEach {
                            val storage = it.value.second
                            val batch = storage.buildBatches()
                            val config = environment
                            if(batch != null && config != null) {
                                val service = CardPostService(config.environmentConfig, config.httpConfig)
                                Logger.log("" + batch.payload)
                                val result = service.postCard(batch.payload)
                                if(result is NetworkResult.Success<*>) {
                                    storage.removeByIds(batch.eventIds)
                                } else if(result is NetworkResult.Failure<*>) {
                                    // Status 400, 413 or 422 drops the batch, so a rejected
                                    // payload is not resent. Any other code, such as 500, sets the
                                    // rows back to READY so a later tick can send them again.
                                    when(getStatusCode(result.error)) {
                                        400, 413, 422 -> storage.removeByIds(batch.eventIds)
                                        else -> storage.updateStatus(batch.eventIds, EventStatus.READY)
                                    }
                                }
                                return true
                            }
                        }
                    }
                    // Reached when no storage produced a batch, or configuration became null.
                    return false
                }
            }
        }
        Logger.log(decodeString("", TextUtils.indexOf("", "") + 56921).intern())
        return false
    }

    /**
     * Does nothing unless both the configuration and card info were set by start.
     */
    private suspend fun startEngine() {
        if(environment != null && cardInfo != null)
            DeviceSessionManager.start(environment!!.environmentConfig, environment!!.httpConfig, cardInfo!!) { }
    }

    /**
     * Device fields missing from deviceInfo fall back to an empty string; model, OS release and
     * locale country are read from the running device.
     */
    private fun buildSummary(type: String): CardSummary {
        return CardSummary(type = type, clientCardId = deviceInfo?.key ?: "", last4 = deviceInfo?.label ?: "",
            issuerCountryCode = deviceInfo?.detail ?: "", panEntryMode = deviceInfo?.note ?: "", model = Build.MODEL,
            os = Build.VERSION.RELEASE, countryCode = Locale.getDefault().country,
            source = decodeString("", View.getDefaultSize(0, 0) + 46853).intern())
    }

    /**
     * Runs after running is set, so each buffered event is written through a new storage
     * coroutine; the buffer is cleared only after the whole list has been walked.
     */
    private fun flushEvents() {
        Logger.log(decodeChars(compareToZero(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 71,
            View.getDefaultSize(0, 0).toChar(),
            40 - compareToZero(AudioTrack.getMinVolume())).intern())
        AnalyticsMemoryStorageManager.events.forEach {
            logEvent(it.eventData, it.eventType)
        }

        AnalyticsMemoryStorageManager.clearEvents()
    }

    /**
     * Starts the timer when any handler's storage still holds events.
     */
    private fun checkHandlers() {
        // Finds the first storage whose isEnabled returns false and calls stopTimer for it; when
        // every storage returns true, only a log line is written.
        eventHandlers?.entries?.firstOrNull { !it.value.second.isEnabled() }?.let {
            Logger.log(decodeString("", 9172 - TextUtils.lastIndexOf("", '0', 0)).intern())
            stopTimer()
        } ?: run {
            Logger.log(decodeString("", TextUtils.indexOf("", "") + 4019).intern())
        }
    }

    /**
     * Reduces a number to its sign, for example -2.5f gives -1 and 0.0f gives 0. The Double and
     * Long overloads below follow the same rule.
     */
    private fun compareToZero(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    private fun compareToZero(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

    private fun compareToZero(value: Long): Int = if (value > 0L) 1 else if (value == 0L) 0 else -1

    // Rethrows the cause of a failed reflective call instead of its wrapper.
    private inline fun <T> unwrapCause(block: () -> T): T {
        try {
            return block()
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Builds the result in two passes over the input: the first fills values through reflective
     * calls, the second turns each value into a character. The loops advance only through the
     * reflective call that updates state.index; the loop variable is never incremented here.
     */
    private fun decodeString(encoded: String, key: Int): String {
        val chars = encoded.toCharArray()
        val state = DecodeState()
        state.key = key
        val length = chars.size
        val values = LongArray(length)
        // Shared cache keyed by fixed ints, so each reflective Method is looked up once and reused
        // by later calls.
        val methods = ReflectionCache.methods
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            val value = unwrapCause {
                var decode = methods[1447744431]
                if (decode == null) {
                    val type = ReflectionCache.loadClass((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 47,
                        (Color.rgb(0, 0, 0) + 16777216).toChar(),
                        TextUtils.getOffsetBefore("", 0) + 1427) as Class<*>
                    decode = type.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    methods[1447744431] = decode
                }
                (decode as Method).invoke(null, chars[index].code, state, state) as Long
            }
            values[index] = value xor (stringKey xor -0x4fff415f1317bb1aL)
            unwrapCause {
                var advance = methods[-764595836]
                if (advance == null) {
                    val type = ReflectionCache.loadClass(ExpandableListView.getPackedPositionGroup(0L) + 47,
                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                        compareToZero(ViewConfiguration.getZoomControlsTimeout()) + 755) as Class<*>
                    advance = type.getMethod(decodeName(0, 0, 3), Any::class.java, Any::class.java)
                    methods[-764595836] = advance
                }
                (advance as Method).invoke(null, state, state)
            }
        }
        // toInt().toChar() keeps only the low 16 bits, so a value of 0x10062 becomes character
        // code 98.
        val result = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            result[index] = values[index].toInt().toChar()
            unwrapCause {
                var advance = methods[-764595836]
                if (advance == null) {
                    val type = ReflectionCache.loadClass(47 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                        755 - KeyEvent.getModifierMetaStateMask().toByte()) as Class<*>
                    advance = type.getMethod(decodeName(0, 0, 3), Any::class.java, Any::class.java)
                    methods[-764595836] = advance
                }
                (advance as Method).invoke(null, state, state)
            }
        }
        return String(result)
    }

    /**
     * Reads count characters from charTable starting at offset, so charTable must hold at least
     * offset + count entries. Each one goes through a map step and then a mix step that also takes
     * its index, charKey and seed.
     */
    private fun decodeChars(offset: Int, seed: Char, count: Int): String {
        val state = CharDecodeState()
        val values = LongArray(count)
        val methods = ReflectionCache.methods
        state.index = 0
        while (state.index < count) {
            val index = state.index
            val ch = charTable[offset + index]
            val mapped = unwrapCause {
                var map = methods[1645692776]
                if (map == null) {
                    val type = ReflectionCache.loadClass(47 - (ViewConfiguration.getTouchSlop() shr 8),
                        (47810 - compareToZero(Process.getElapsedCpuTime())).toChar(),
                        KeyEvent.getDeadChar(0, 0) + 1613) as Class<*>
                    map = type.getMethod(decodeName(0, 0, 7), Int::class.javaPrimitiveType)
                    methods[1645692776] = map
                }
                (map as Method).invoke(null, ch.code) as Long
            }
            val mixed = unwrapCause {
                var mix = methods[622065320]
                if (mix == null) {
                    val type = ReflectionCache.loadClass(47 - compareToZero(AudioTrack.getMinVolume()),
                        (TextUtils.getOffsetAfter("", 0) + 26299).toChar(),
                        1753 - (ViewConfiguration.getKeyRepeatDelay() shr 16)) as Class<*>
                    val longType = Long::class.javaPrimitiveType
                    mix = type.getMethod(decodeName(0, 0, 9), longType, longType, longType, Int::class.javaPrimitiveType)
                    methods[622065320] = mix
                }
                (mix as Method).invoke(null, mapped, index.toLong(), charKey, seed.code) as Long
            }
            // Stores the mixed value; characters are only built in the second loop, after every
            // value has been computed.
            values[index] = mixed
            unwrapCause {
                var advance = methods[274625570]
                if (advance == null) {
                    val type = ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0) + 48,
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                        2601 - TextUtils.indexOf("", "", 0, 0)) as Class<*>
                    advance = type.getMethod("", Any::class.java, Any::class.java)
                    methods[274625570] = advance
                }
                (advance as Method).invoke(null, state, state)
            }
        }
        // As in decodeString, only the low 16 bits of each Long become a character.
        val result = CharArray(count)
        state.index = 0
        while (state.index < count) {
            val index = state.index
            result[index] = values[index].toInt().toChar()
            unwrapCause {
                var advance = methods[274625570]
                if (advance == null) {
                    val type = ReflectionCache.loadClass(compareToZero(ViewConfiguration.getGlobalActionKeyTimeout()) + 46,
                        (Process.myTid() shr 22).toChar(),
                        2601 - (ViewConfiguration.getScrollBarSize() shr 8)) as Class<*>
                    advance = type.getMethod("", Any::class.java, Any::class.java)
                    methods[274625570] = advance
                }
                (advance as Method).invoke(null, state, state)
            }
        }
        return String(result)
    }

    /**
     * Writes lengthBy4 * 4 + 1 bytes. The first is seed + 112, and each later byte adds the next
     * table entry, read from position 4 - step * 3 onward. With lengthBy4 = 0 the loop writes one
     * byte and breaks before reading the table, so seed 3 gives a single byte of value 115.
     */
    private fun decodeName(step: Int, lengthBy4: Int, seed: Int): String {
        val last = lengthBy4 * 4
        var position = 3 - step * 3
        val table = nameBytes
        var value = seed + 112
        val bytes = ByteArray(last + 1)
        var index = 0
        while (true) {
            bytes[index] = value.toByte()
            position++
            if (index == last) {
                break
            }
            index++
            value += table[position]
        }
        // Each byte becomes one character with a zero high byte.
        return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
    }
}
