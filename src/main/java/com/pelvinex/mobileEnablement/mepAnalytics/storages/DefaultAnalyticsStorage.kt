/*
 * Keeps analytics client records and events in the injected database, and builds them into JSON
 * upload payloads. insertEvent stores client data once per hash index, and saveBatch queues events
 * as READY. buildBatches takes one page of READY events, marks them SENDING and groups them by
 * client before buildPayload nests them into JSON. Several methods rewrite the shared enabled
 * flag, which afterwards reflects whether the event table was found empty. Storage names and JSON
 * keys come from decodeString, whose per-character steps are reflected methods cached in
 * ReflectionCache.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.storages

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cipher.Cursor2
import com.pelvinex.mobileEnablement.displayCard.entity.ClientEntity
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.entity.EventEntity
import com.pelvinex.mobileEnablement.displayCard.summary.AnalyticsRequestGroupByClient
import com.pelvinex.mobileEnablement.displayCard.summary.CalculatedAnalyticsData
import com.pelvinex.mobileEnablement.mepAnalytics.MepAnalyticsConfiguration
import com.pelvinex.mobileEnablement.mepAnalytics.database.AnalyticsDatabase
import com.pelvinex.mobileEnablement.mepAnalytics.database.EventStatus
import com.pelvinex.mobileEnablement.service.JsonUtil
import com.pelvinex.mobileFoundation.storage.StorageInterface
import com.pelvinex.mobileFoundation.storage.StorageProvider
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Method
import java.util.UUID

open class DefaultAnalyticsStorage(context: Context, private val database: AnalyticsDatabase, private val config: MepAnalyticsConfiguration) : AnalyticsStorage {
    
    /**
     * Key/value store that holds the persistent id; its name is produced by decodeString at
     * construction.
     */
    private val storage: StorageInterface = StorageProvider.getNonSecureStorage(context, decodeString("", (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(), "", "", -378147732 - TextUtils.lastIndexOf("", '0', 0, 0)).intern())
    private val idKey = decodeString("", Drawable.resolveOpacity(0, 0).toChar(), "", "", 81510289 - KeyEvent.normalizeMetaState(0)).intern()
    /**
     * Starts true; saveBatch, removeByIds, deleteExpired and hasPending each overwrite it.
     */
    private var enabled = true

    override fun getOrCreateId(): String {
        // The id is generated only when nothing is stored under idKey, so later calls return the
        // same UUID.
        var id = storage.getString(idKey)
        if (id == null) {
            id = UUID.randomUUID().toString()
            storage.put(idKey, id)
        }
        return id
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Each group becomes one JSON object holding its client's data and an array of its events, and
     * every group's event ids are flattened into the returned object's eventIds list.
     */
    private fun buildPayload(events: List<CalculatedAnalyticsData>): AnalyticsRequestGroupByClient {
        val jsonObj = JSONObject()
        val requestGroupByClient = AnalyticsRequestGroupByClient(ArrayList(), jsonObj)
        val eventIds = requestGroupByClient.eventIds
        val batches = JSONArray()
        for (entr in events) {
            val batch = JSONObject()
            entr.eventIds.forEach { id -> eventIds.add(id) }
            val events = JSONArray()
            for (event in entr.data) {
                // Each stored event string is parsed back into a JSON object so it nests as
                // structure rather than as a quoted string.
                events.put(JSONObject(event.data))
            }
            batch.put(decodeString("", (44454 - Color.green(0)).toChar(), "", "", ViewConfiguration.getDoubleTapTimeout() shr 16).intern(), JSONObject(entr.client.data))
            batch.put(decodeString("", ((Process.myPid() shr 22) + 18724).toChar(), "", "", Color.argb(0, 0, 0, 0)).intern(), events)
            batches.put(batch)
        }
        // The batches array goes under a single top-level key of the object held by the returned
        // request.
        jsonObj.put(decodeString("", (64748 - AndroidCharacter.getMirror('0').code).toChar(), "", "", 1 - compareSign(SystemClock.currentThreadTimeMillis(), -1L)).intern(), batches)
        return requestGroupByClient
    }

    /**
     * Sums 31 * (key hash + key length + value hash) per entry with Int wraparound, so entry order
     * does not change the result; e.g. key "a" (hash 97, length 1) with value 2 gives 31 * 100 =
     * 3100.
     */
    private fun hashPayload(data: Map<String, Any>): Int {
        var hash = 0
        for (i in data) {
            hash += (31 * (i.key.hashCode() + i.key.length + i.value.hashCode()).toInt())
        }
        return hash
    }

    /**
     * Stores a client record, not an event, and returns its row id for events to reference.
     */
    override suspend fun insertEvent(data: Map<String, Any>): Long {
        val dataJson = JsonUtil.convertObjectToJson(data)
        val size = dataJson.toByteArray().size
        val index = hashPayload(data)
        
        val records = database.recordDao()

        // A map whose index matches a stored record reuses that record's id instead of inserting a
        // second row.
        val existing = records.findByIndex(index)
        if (existing != null) {
            return existing.id
        }

        val entity = ClientEntity(0, dataJson, index, size)
        val keys = records.insertAll(entity)
        // insertAll returns one key per entity, and only one entity is passed.
        return keys[0]
    }

    override suspend fun buildBatches(): AnalyticsRequestGroupByClient? {
        val transactions = database.transactionDao()
        // Fetches at most 20 READY events; an empty page means nothing to send, so null is
        // returned.
        val eventEntitiesByClientId = transactions.findPage(EventStatus.READY.name, 20)
        if (eventEntitiesByClientId.isEmpty()) {
            return null
        }
        var totalSize = 0
        val pairs = ArrayList<Pair<ClientEntity, EventEntity>>()
        for (event in eventEntitiesByClientId) {
            // One record lookup per event; the record supplies the client data grouped under.
            val client = database.recordDao().findById(event.clientEntityId)
            totalSize += event.size + client.size
            pairs.add(Pair(client, event))
        }
        // Groups are keyed by client id, e.g. events e1 and e3 for client 5 and e2 for client 7
        // yield two groups, [e1, e3] and [e2]; HashMap order decides group order in the payload.
        val groups = HashMap<Long, CalculatedAnalyticsData>()
        val sending = ArrayList<EventEntity>()
        for ((client, event) in pairs) {
            if (groups.containsKey(client.id)) {
                groups[client.id]?.eventIds?.add(event.id)
                groups[client.id]?.data?.add(event)
            } else {
                groups[client.id] = CalculatedAnalyticsData(mutableListOf(event.id), mutableListOf(event), client)
            }
            event.status = EventStatus.SENDING.name
            sending.add(event)
        }
        // Status is written back before the payload is built, so these events no longer match the
        // READY page query on the next call.
        database.transactionDao().updateAll(*sending.toTypedArray())
        return buildPayload(ArrayList(groups.values))
    }

    override suspend fun saveBatch(data: Map<String, Any>, timestamp: Long) {
        val dataJson = JsonUtil.convertObjectToJson(data)
        val size = dataJson.toByteArray().size
        val transactions = database.transactionDao()
        // New events start as READY, carrying the current time, the JSON byte size and the
        // caller's timestamp.
        val event = EventEntity(0, dataJson, EventStatus.READY.name, System.currentTimeMillis(), size, timestamp)
        transactions.insertAll(event)
        enabled = false
    }

    override suspend fun removeByIds(ids: List<Long>) {
        // The count is taken before deleting; enabled ends true only when deletions reach that
        // count, e.g. total 5 and removed 5 gives 0 <= 0, but removed 3 leaves 2 and gives false.
        val total = database.transactionDao().countAll()
        var removed = 0
        for (id in ids) {
            removed += database.transactionDao().deleteById(id)
        }
        enabled = total - removed <= 0
    }

    override suspend fun updateStatus(ids: List<Long>, status: EventStatus) {
        val transactions = database.transactionDao()
        for (id in ids) {
            // For each id, deleteByName is called with that id and the status name.
            transactions.deleteByName(id, status.name)
        }
    }

    override suspend fun deleteExpired() {
        // Hours convert to milliseconds, e.g. 24 hours gives 86,400,000 ms before now; deleteByKey
        // returns how many rows it removed.
        val cutoff = System.currentTimeMillis() - (config.expiryTimeInHours * 3600000L)
        val total = database.transactionDao().countAll()
        val deleted = database.transactionDao().deleteByKey(cutoff)
        enabled = total - deleted <= 0
    }

    // Removes clients that no longer have any stored events
    override suspend fun flushPending() {
        val clients = database.recordDao().getAll()
        for (client in clients) {
            // Issues one event query per client record.
            val events = database.transactionDao().findByKey(client.id)
            if (events.isNullOrEmpty()) {
                database.recordDao().deleteById(client.id)
            }
        }
    }

    override suspend fun hasPending() {
        // Sets the flag to whether the event table is empty.
        enabled = database.transactionDao().countAll() == 0
    }

    companion object {
        @JvmField
        var methodNameBytes: ByteArray? = byteArrayOf()

        @JvmField
        var methodNameSeed = 67

        private val keyLong = -4352903483967488647L
        private val keyInt = 252892968
        private val keyChar = '\ud728'

        private const val KEY_MASK = 0x474246c30f12d728L

        /**
         * Returns -1, 0 or 1. Callers compare thread CPU time with -1, and that time is never
         * negative, so those calls yield 1.
         */
        private fun compareSign(value: Long, pivot: Long): Int = if (value < pivot) -1 else if (value == pivot) 0 else 1

        private fun compareSign(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        // Looks up a reflected method through the shared cache and invokes it, surfacing the underlying cause
        private fun callCached(key: Int, lookup: () -> Method, vararg args: Any?): Any? {
            try {
                val methods = ReflectionCache.methods
                var method = methods[key]
                if (method == null) {
                    method = lookup()
                    methods[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Decodes an encoded string constant; the per-character steps are resolved reflectively
        private fun decodeString(encoded: String?, seed: Char, keyText: String?, shuffleText: String?, offset: Int): String {
            val shuffle = shuffleText?.toCharArray()
            val keys = keyText?.toCharArray()
            val input = encoded?.toCharArray()
            val cursor = Cursor2()
            val keyCopy = keys!!.copyOf()
            val shuffleCopy = shuffle!!.copyOf()
            // Only copies are mutated, so the caller's text is untouched; seed alters key slot 0
            // and offset alters shuffle slot 2.
            keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
            shuffleCopy[2] = (shuffleCopy[2].code + offset.toChar().code).toChar()
            val output = CharArray(input!!.size)
            cursor.position = 0
            while (cursor.position < input.size) {
                // The first two reflected calls take the cursor and return indices into
                // shuffleCopy and keyCopy for this position.
                val shuffleIndex = callCached(-1473382485, {
                    val first = TextUtils.lastIndexOf("", '0', 0, 0) + 56
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = ReflectionCache.loadClass(
                        first,
                        (21487 - compareSign(scrollFriction)).toChar(),
                        390 - compareSign(threadTime, -1L)
                    ) as Class<*>
                    owner.getMethod(decodeMethodName(0, 0, 0), Any::class.java)
                }, cursor) as Int

                val keyIndex = callCached(1393177060, {
                    val owner = ReflectionCache.loadClass(
                        46 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        (53968 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                        1475 - compareSign(SystemClock.currentThreadTimeMillis(), -1L)
                    ) as Class<*>
                    val first = (methodNameSeed and 0xe).toByte()
                    val second = (first - 2).toByte()
                    owner.getMethod(decodeMethodName(first.toInt(), second.toInt(), second.toInt()), Any::class.java)
                }, cursor) as Int

                // The mix step receives the cursor plus a seed from the key character at position
                // % 4 and the chosen shuffle character.
                val mixSeed = keyCopy[cursor.position % 4].code * 32718
                val mixChar = shuffleCopy[shuffleIndex]
                callCached(1562233641, {
                    val owner = ReflectionCache.loadClass(
                        TextUtils.indexOf("", "", 0) + 46,
                        (3736 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                        (ViewConfiguration.getTapTimeout() shr 16) + 998
                    ) as Class<*>
                    val first = (methodNameSeed and 5).toByte()
                    val second = (first - 1).toByte()
                    owner.getMethod(decodeMethodName(first.toInt(), second.toInt(), second.toInt()), Any::class.java, Int::class.java, Int::class.java)
                }, cursor, mixSeed, mixChar.code)

                val swapSeed = keyCopy[keyIndex].code * 32718
                val swapChar = shuffleCopy[shuffleIndex]
                val swapped = callCached(-114504661, {
                    val owner = ReflectionCache.loadClass(
                        TextUtils.indexOf("", '0', 0) + 48,
                        TextUtils.getOffsetBefore("", 0).toChar(),
                        TextUtils.lastIndexOf("", '0') + 1138
                    ) as Class<*>
                    val first = (methodNameSeed and 0xf).toByte()
                    val second = (first - 3).toByte()
                    owner.getMethod(decodeMethodName(first.toInt(), second.toInt(), second.toInt()), Int::class.java, Int::class.java)
                }, swapSeed, swapChar.code) as Char

                // Key and shuffle arrays are updated before the output character is computed, so
                // the next position sees the new state.
                shuffleCopy[keyIndex] = swapped
                val current = cursor.current
                keyCopy[keyIndex] = current
                val pos = cursor.position
                // The output character is the cursor's current character XORed with the input
                // character and three constants, each unmasked with KEY_MASK; only the low 16 bits
                // survive the final toChar.
                output[pos] = (current.code.toLong() xor input[pos].code.toLong() xor (keyLong xor KEY_MASK) xor
                        (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                        (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                cursor.position = pos + 1
            }
            return String(output)
        }

        // Builds a reflected method name from the method name table
        private fun decodeMethodName(base: Int, lengthSeed: Int, offsetSeed: Int): String {
            // Produces 1 - 3 * lengthSeed bytes. The first byte is 73 - base, and each later byte
            // adds the next table entry, read from index offsetSeed * 4 + 4 onward.
            var index = offsetSeed * 4 + 4
            val scaled = lengthSeed * 3
            var value = 73 - base
            val table = methodNameBytes
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            var pos = 0
            // With no table, the start value becomes last + index and reading begins one slot
            // later.
            if (table == null) {
                value = last + index
                index++
            }
            while (true) {
                bytes[pos] = value.toByte()
                if (pos == last) {
                    // Each byte maps to a character in the range 0 to 255.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                pos++
                val next = table!![index]
                index++
                value += next
            }
        }
    }
}
