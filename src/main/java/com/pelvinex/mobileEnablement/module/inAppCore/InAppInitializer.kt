/*
 * Runs SDK initialization and the delayed-setup timer behind a process-wide singleton. initialize
 * either reports success at once from a stored merchant name, or wires the listener into a
 * repository and a card handler. With those in place it either posts platform info or runs a
 * device-integrity check and then submits the session's card data. startSession, cancelJob and
 * isJobActive manage one pending coroutine in activeJob, and markInactive plus isWithinTimeout
 * measure time since the session went inactive. Log text comes from two private decoders, which
 * resolve their helper methods by reflection and keep them in ReflectionCache.methodCache for
 * reuse.
 */
package com.pelvinex.mobileEnablement.module.inAppCore

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.api.PlayIntegrityRequestConfig
import com.pelvinex.mobileEnablement.displayCard.cache.CardCache
import com.pelvinex.mobileEnablement.displayCard.cipher.Cursor2
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState2
import com.pelvinex.mobileEnablement.displayCard.storage.EncryptedStorage
import com.pelvinex.mobileEnablement.displayCard.integrity.IntegrityClient
import com.pelvinex.mobileEnablement.displayCard.crypto2.StringDecryptor
import com.pelvinex.mobileEnablement.displayCard.cache.CardListener
import com.pelvinex.mobileEnablement.displayCard.environment.InstantAppCheck
import com.pelvinex.mobileEnablement.displayCard.error.ErrorFactory
import com.pelvinex.mobileEnablement.displayCard.factory.CardDisplayFactory
import com.pelvinex.mobileEnablement.displayCard.request2.Observer as RepositoryObserver
import com.pelvinex.mobileEnablement.displayCard.request2.RequestCallback
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.displayCard.cache.PaymentService as Service
import com.pelvinex.mobileEnablement.displayCard.device.DeviceInfo
import com.pelvinex.mobileEnablement.displayCard.nonce.PlatformInfo
import com.pelvinex.mobileEnablement.dms.security.SecureRequestBuilder
import com.pelvinex.mobileEnablement.inAppCore.VICErrorType
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppEnvironment
import com.pelvinex.mobileEnablement.inAppCore.VICInitResponse
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterface
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreListener
import com.pelvinex.mobileFoundation.dataProvider.Logger
import com.pelvinex.mobileFoundation.storage.StorageProvider
import java.lang.reflect.Method
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every field below is singleton state, shared by every caller in the process. requestParams,
 * configHolder and the three public lateinit fields are assigned only by initialize, and reading
 * any of them earlier throws UninitializedPropertyAccessException.
 */
object InAppInitializer : InAppSession {

    /**
     * Assigned on each full initialize run; callers must not read it before the first such run.
     */
    lateinit var repository: RepositoryObserver
    lateinit var handler: Service
    lateinit var stateHolder: CardListener

    /**
     * Holds the AuthorizationCallback built in initialize; createRepository reads it, so it must
     * be assigned first.
     */
    private lateinit var configHolder: RequestCallback
    /**
     * The one pending delayed task; startSession cancels it before replacing it, so at most one
     * launched job is referenced here.
     */
    private var activeJob: Job? = null
    /**
     * The identity passed to initialize, later read by verifyDeviceState, the success branch and
     * isWithinTimeout.
     */
    private lateinit var requestParams: DeviceInfo

    /**
     * Starts true; only markActive and markInactive change it, because the setter is private.
     */
    var isActive = true
        private set
    /**
     * Wall-clock millis stamped by markInactive; it stays 0 until then, so isWithinTimeout
     * measures from the epoch and returns false unless the allowed window is enormous.
     */
    private var lastTimestamp: Long = 0

    // Key material for the runtime string decoders below.
    private val streamKey = 5134744328741246760L
    private val streamMask = 252892968
    private val streamSeed = '\u5c0a'
    private val tableAlphabet = charArrayOf()
    private val tableWidthSeed = '\u5077'
    private val nameBytes: ByteArray? = byteArrayOf()

    /**
     * Reads stateHolder, so initialize must assign stateHolder before calling this.
     */
    private fun buildHandler(): Service {
        return CardCache.createPresenter(
            InAppConfigManager.secondaryEnvironment,
            InAppConfigManager.httpConfig,
            stateHolder
        )
    }

    /**
     * Reads configHolder, so initialize must assign configHolder before calling this.
     */
    private fun createRepository(): RepositoryObserver {
        return CardDisplayFactory.create(
            InAppConfigManager.baseEnvironment,
            InAppConfigManager.httpConfig,
            configHolder
        )
    }

    /**
     * Suspends only inside the integrity branch, while verifyDeviceState waits for its callback.
     * Both setup paths end by logging rather than by calling the listener, except on an integrity
     * failure or the early merchant-name return.
     */
    suspend fun initialize(
        client: VisaInAppCoreInterface,
        identity: DeviceInfo,
        listener: VisaInAppCoreListener
    ) {
        // orEmpty maps null to "", so a null name and an empty name both go on to full setup.
        val sdkId = InAppConfigManager.merchantName.orEmpty()
        if (sdkId.isNotEmpty()) {
            // On this early return no lateinit field is assigned. Later calls that read
            // requestParams, such as isWithinTimeout, would then throw.
            listener.initializationSuccess(client, VICInitResponse(sdkId))
            return
        }

        // The order of assignment matters: configHolder must exist before createRepository, and
        // stateHolder must exist before buildHandler.
        this.requestParams = identity
        this.configHolder = AuthorizationCallback(listener, client)
        this.repository = createRepository()

        stateHolder = DeviceInitCallback(identity, listener, client)

        handler = buildHandler()

        // When isSecurityBlocked returns false, this branch sends the platform info to the
        // repository and returns without running the integrity check.
        if (!isSecurityBlocked()) {
            val blockedOut = arrayOfNulls<Any>(1)
            decryptString(
                "",
                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                "",
                "",
                -1995427731 - View.MeasureSpec.getSize(0),
                blockedOut
            )
            // intern returns the canonical pooled instance of the decoded text before it is
            // logged.
            Logger.log((blockedOut[0] as String).intern())
            val clientId = identity.getRegion()
            val textOut = arrayOfNulls<Any>(1)
            decodeTableString("", 7 - Color.red(0), (29 - TextUtils.indexOf("", "")).toByte(), textOut)
            val text = (textOut[0] as String).intern()
            val deviceIdentifier = identity.getPackageName(ApplicationContextProvider.context)
            // PlatformInfo combines the identity's region, a decoded string and the package name
            // obtained through the application context.
            repository.onUpdate(PlatformInfo(clientId, text, deviceIdentifier))
            return
        } else {
            val passedOut = arrayOfNulls<Any>(1)
            decryptString(
                "",
                Drawable.resolveOpacity(0, 0).toChar(),
                "",
                "",
                -1 - TextUtils.lastIndexOf("", '0', 0),
                passedOut
            )
            Logger.log((passedOut[0] as String).intern())

            // An inactive identity logs the configured region and returns without calling the
            // listener.
            if (!identity.isActive()) {
                Logger.log("${InAppConfigManager.region}")
                return
            }

            // The result comes from whichever resume verifyDeviceState or its callback performs
            // first.
            when (val integrityResult = verifyDeviceState()) {
                is InAppResult.Failure -> {
                    // The failure wraps the integrity result's error under the
                    // integrity-check-failed error type.
                    listener.initializationFailure(
                        client,
                        ErrorFactory.createError(
                            VICErrorType.PlayIntegrityCheckFailed,
                            integrityResult.error
                        )
                    )
                }

                is InAppResult.Success -> {
                    // Each !! throws NullPointerException if its getter returns null, so all four
                    // identity values must be present when the check succeeds.
                    handler.submitCard(
                        requestParams.getSessionId()!!,
                        requestParams.getUserId()!!,
                        requestParams.getAuthToken()!!,
                        requestParams.getDeviceId()!!,
                        null,
                        false
                    )
                }
            }

            val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
            val doneOut = arrayOfNulls<Any>(1)
            decryptString(
                "",
                (View.MeasureSpec.getMode(0) + 58292).toChar(),
                "",
                "",
                1168700468 + (if (packedGroup < 0L) -1 else if (packedGroup == 0L) 0 else 1),
                doneOut
            )
            // This completion log runs after both the failure and the success branch.
            Logger.log((doneOut[0] as String).intern())
        }
    }

    /**
     * Resumes at once with Success for instant apps or when the last check is under 12 hours old.
     * Otherwise it passes the continuation to a SessionCallback, which resumes when the integrity
     * client reports back. The continuation may be resumed only once, so exactly one of these
     * paths must complete it.
     */
    suspend fun verifyDeviceState(): InAppResult = suspendCoroutine { continuation ->
        val context = ApplicationContextProvider.context

        if (InstantAppCheck.isInstantApp(context)) {
            continuation.resume(InAppResult.Success)
            return@suspendCoroutine
        }

        // The !! throws if no secure storage is returned, and the cast throws ClassCastException
        // if the storage is not an EncryptedStorage.
        val secureStorage = StorageProvider.getSecureStorage(context)!! as EncryptedStorage

        if (isRecentlyChecked(secureStorage)) {
            continuation.resume(InAppResult.Success)
            return@suspendCoroutine
        }

        // The callback receives both the continuation and the storage, so the wait ends inside the
        // callback, not in this block.
        val callback = SessionCallback(continuation, secureStorage)
        val cloudProjectNumber = requestParams.getSessionId()
        // The client is created before the session id is checked, and Dispatchers.Main is passed
        // in for its use.
        val manager = IntegrityClient.create(
            context,
            InAppConfigManager.secondaryEnvironment,
            InAppConfigManager.httpConfig,
            callback,
            Dispatchers.Main
        )

        // The elvis branch resumes with a Failure that carries no error whenever the let block
        // yields null, and a null session id is one such case.
        cloudProjectNumber?.let { id ->
            val extId = InAppConfigManager.secondaryEnvironment.externalAppId.orEmpty()
            val pkg = context.packageName

            val requestConfig = PlayIntegrityRequestConfig(extId, id, pkg)
            manager.onResult(requestConfig)
        } ?: continuation.resume(InAppResult.Failure())
    }

    /**
     * Reads the last-check time stored under a decoded key, defaulting to 0 when the key is
     * missing. It converts the elapsed millis to whole hours, truncating. Example: 11 h 59 min
     * elapsed gives 11, which counts as recent; exactly 12 h gives 12, which does not. A missing
     * entry measures from the epoch and yields false.
     */
    internal fun isRecentlyChecked(storage: EncryptedStorage): Boolean {
        val currentTime = System.currentTimeMillis()
        val keyOut = arrayOfNulls<Any>(1)
        decodeTableString(
            "",
            Color.blue(0) + 34,
            ((android.os.Process.myPid() shr 22) + 117).toByte(),
            keyOut
        )
        val lastFlag = storage.getLong((keyOut[0] as String).intern()) ?: 0L

        val hoursSinceLastCheck =
            TimeUnit.MILLISECONDS.toHours(currentTime - lastFlag)

        return hoursSinceLastCheck < 12
    }

    /**
     * Returns true when StringDecryptor.find() yields a SecureRequestBuilder. It also returns true
     * when find() throws any Exception, so a lookup failure takes the integrity-check branch of
     * initialize.
     */
    fun isSecurityBlocked(): Boolean {
        return try {
            StringDecryptor.find() is SecureRequestBuilder
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Cancelling first keeps activeJob pointing at the newest task. The job runs in a new
     * CoroutineScope on Dispatchers.IO that no lifecycle owns, so only cancelJob stops it. A
     * timeout of zero or less makes delay return at once.
     */
    override fun startSession(timeout: Long, task: SuspendTask) {
        val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val startOut = arrayOfNulls<Any>(1)
        decryptString(
            "",
            (23699 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar(),
            "",
            "",
            (if (packedChild < 0L) -1 else if (packedChild == 0L) 0 else 1) - 448646520,
            startOut
        )
        Logger.log((startOut[0] as String).intern())
        cancelJob()

        // Cancelling activeJob during the delay stops runPendingSetup from running. Once the task
        // has started, cancelling only takes effect at its suspension points.
        val scope = CoroutineScope(Dispatchers.IO)
        activeJob = scope.launch {
            delay(timeout)
            task.runPendingSetup()
        }
    }

    /**
     * Cancels only while isJobActive reports true. Completed, cancelled or never-launched jobs are
     * skipped, and activeJob keeps its reference after the cancel.
     */
    override fun cancelJob() {
        val cancelOut = arrayOfNulls<Any>(1)
        decodeTableString(
            "",
            (ViewConfiguration.getFadingEdgeLength() shr 16) + 16,
            ((ViewConfiguration.getEdgeSlop() shr 16) + 30).toByte(),
            cancelOut
        )
        Logger.log((cancelOut[0] as String).intern())
        if (isJobActive()) {
            val activeOut = arrayOfNulls<Any>(1)
            decodeTableString(
                "",
                35 - View.combineMeasuredStates(0, 0),
                (66 - TextUtils.indexOf("", "")).toByte(),
                activeOut
            )
            Logger.log((activeOut[0] as String).intern())
            activeJob?.cancel()
        }
    }

    /**
     * threadTime only feeds the decoder argument. The answer comes from Job.isActive, which is
     * false once the job has completed or been cancelled, and false is returned when no job was
     * ever launched.
     */
    override fun isJobActive(): Boolean {
        val threadTime = SystemClock.currentThreadTimeMillis()
        val checkOut = arrayOfNulls<Any>(1)
        decryptString(
            "",
            (Color.red(0) + 18677).toChar(),
            "",
            "",
            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1308330141,
            checkOut
        )
        Logger.log((checkOut[0] as String).intern())
        val job = activeJob
        if (job != null) {
            Logger.log("${job.isActive}")
            return job.isActive
        }
        return false
    }

    fun markActive() {
        isActive = true
    }

    /**
     * The stamp taken here is the start point that isWithinTimeout measures from.
     */
    fun markInactive() {
        isActive = false
        lastTimestamp = System.currentTimeMillis()
    }

    /**
     * The allowed window is requestParams.getTimestamp() * 500 ms and the bound is inclusive.
     * Example: a value of 120 allows 60000 ms, so 45000 ms since markInactive returns true and
     * 61000 ms returns false. The check requires initialize to have assigned requestParams.
     */
    fun isWithinTimeout(): Boolean {
        Logger.log("${lastTimestamp}${System.currentTimeMillis()}${System.currentTimeMillis() - lastTimestamp}${(requestParams.getTimestamp() * 500L)}")
        // The log line above reads the clock separately, so the logged difference can differ
        // slightly from the one compared here.
        return if ((System.currentTimeMillis() - lastTimestamp) <= (requestParams.getTimestamp() * 500L)) {
            val realtime = SystemClock.elapsedRealtime()
            val withinOut = arrayOfNulls<Any>(1)
            decodeTableString(
                "",
                TextUtils.lastIndexOf("", '0', 0) + 23,
                (82 - (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1)).toByte(),
                withinOut
            )
            Logger.log((withinOut[0] as String).intern())
            true
        } else {
            val exceededOut = arrayOfNulls<Any>(1)
            decodeTableString(
                "",
                28 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                (37 - Color.argb(0, 0, 0, 0)).toByte(),
                exceededOut
            )
            Logger.log((exceededOut[0] as String).intern())
            false
        }
    }

    fun startAfterDelay(delayMillis: Long) {
        // Compares the configured environment string with the Sandbox enum's name, so only that
        // exact string skips scheduling. Any other value starts a session with a SuspendStarter.
        if (InAppConfigManager.appConfig.environment != VisaInAppEnvironment.Sandbox.name) {
            startSession(delayMillis, SuspendStarter())
        }
    }

    // Decodes an obfuscated string; the mixing steps are resolved reflectively and cached.
    private fun decryptString(data: String?, keyChar: Char, key: String?, seed: String?, offset: Int, out: Array<Any?>) {
        // keyCopy and seedCopy are the working state that every round mutates, while dataChars is
        // only read.
        val seedChars = seed?.toCharArray()
        val keyChars = key?.toCharArray()
        val dataChars = data?.toCharArray()
        val cursor = Cursor2()
        val keyLength = keyChars!!.size
        val keyCopy = CharArray(keyLength)
        val seedLength = seedChars!!.size
        val seedCopy = CharArray(seedLength)
        System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
        System.arraycopy(seedChars, 0, seedCopy, 0, seedLength)
        keyCopy[0] = (keyCopy[0].code xor keyChar.code).toChar()
        seedCopy[2] = (seedCopy[2].code + offset).toChar()
        val length = dataChars!!.size
        val result = CharArray(length)
        cursor.index = 0
        // Produces exactly one output char per input char. cursor.index is the loop counter, and
        // the cursor itself is passed to the reflective helpers, whose effects are read back
        // through cursor.current.
        while (cursor.index < length) {
            // Each helper Method is looked up once under its fixed integer key. Later rounds and
            // later calls reuse the cached instance instead of reloading the class.
            val cache = ReflectionCache.methodCache
            val first: Int = try {
                var method = cache[-1473382485]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        55 - View.MeasureSpec.getMode(0),
                        ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 21486).toChar(),
                        Color.alpha(0) + 389
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0x2b, nameOut)
                    method = type.getMethod(nameOut[0] as String, Any::class.java)
                    cache[-1473382485] = method
                }
                (method as Method).invoke(null, cursor) as Int
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception in InvocationTargetException. Rethrowing
                // the cause surfaces the helper's own error, and e is rethrown when no cause is
                // present.
                throw e.cause ?: e
            }
            val second: Int = try {
                var method = cache[1393177060]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        46 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                        (Color.rgb(0, 0, 0) + 16831184).toChar(),
                        Color.green(0) + 1474
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0x2d, nameOut)
                    method = type.getMethod(nameOut[0] as String, Any::class.java)
                    cache[1393177060] = method
                }
                (method as Method).invoke(null, cursor) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The key char is chosen by index modulo 4, so the key positions repeat every 4
            // rounds.
            val product = keyCopy[cursor.index % 4].code * 32718
            val current = seedCopy[first]
            try {
                var method = cache[1562233641]
                if (method == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
                    val type = ReflectionCache.loadClass(
                        46 - TextUtils.indexOf("", "", 0),
                        (3736 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                        (if (fraction > 0.0F) 1 else if (fraction == 0.0F) 0 else -1) + 998
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0x2c, nameOut)
                    method = type.getMethod(
                        nameOut[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[1562233641] = method
                }
                (method as Method).invoke(null, cursor, product, current.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val nextProduct = keyCopy[second].code * 32718
            val next = seedCopy[first]
            val mixed: Char = try {
                var method = cache[-114504661]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        TextUtils.getOffsetBefore("", 0) + 47,
                        TextUtils.indexOf("", "", 0).toChar(),
                        1137 - TextUtils.indexOf("", "", 0)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0x2e, nameOut)
                    method = type.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-114504661] = method
                }
                (method as Method).invoke(null, nextProduct, next.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Writing the mixed char back into seedCopy and the current cursor char into keyCopy
            // makes each later round depend on the earlier ones.
            seedCopy[second] = mixed
            keyCopy[second] = cursor.current
            val position = cursor.index
            // The three field terms do not change between rounds, so together they act as one
            // fixed mask on every character. The varying part is cursor.current xor the input
            // char, and the final toChar keeps the low 16 bits.
            result[position] = (cursor.current.code.toLong() xor dataChars[position].code.toLong()
                    xor (streamKey xor 0x474246c30f12d728L)
                    xor (streamMask.toLong() xor 0x474246c30f12d728L).toInt().toLong()
                    xor (streamSeed.code.toLong() xor 0x474246c30f12d728L).toInt().toChar().code.toLong())
                .toInt().toChar()
            cursor.index = position + 1
        }
        // The output string has the same length as data.
        out[0] = String(result)
    }

    // Decodes an obfuscated string with a digraph table cipher.
    private fun decodeTableString(data: String?, length: Int, shift: Byte, out: Array<Any?>) {
        // state carries the pair position, both chars and their rows and columns between this loop
        // and the reflective helpers.
        val chars = data?.toCharArray()
        val state = CipherState2()
        val sourceAlphabet = tableAlphabet
        val alphabet = CharArray(sourceAlphabet.size)
        // Maps each alphabet char through one helper. The width lookup below uses the same cache
        // key, so whichever resolves first supplies the Method for both.
        for (i in sourceAlphabet.indices) {
            alphabet[i] = try {
                val cache = ReflectionCache.methodCache
                var method = cache[-1023054478]
                if (method == null) {
                    val realtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val type = ReflectionCache.loadClass(
                        (if (realtimeNanos < 0L) -1 else if (realtimeNanos == 0L) 0 else 1) + 45,
                        (12173 - TextUtils.indexOf("", '0', 0)).toChar(),
                        1799 - TextUtils.indexOf("", '0', 0, 0)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 5, nameOut)
                    method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[-1023054478] = method
                }
                (method as Method).invoke(null, sourceAlphabet[i].code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The mapped width char gives the column count used for every row and column calculation
        // below.
        val width: Char = try {
            val cache = ReflectionCache.methodCache
            var method = cache[-1023054478]
            if (method == null) {
                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                val friction = ViewConfiguration.getScrollFriction()
                val type = ReflectionCache.loadClass(
                    46 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    ((if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 12173).toChar(),
                    (if (friction > 0.0F) 1 else if (friction == 0.0F) 0 else -1) + 1799
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeMethodName(0, 0, 5, nameOut)
                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                cache[-1023054478] = method
            }
            (method as Method).invoke(null, tableWidthSeed.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val columns = width.code
        val result = CharArray(length)
        val end: Int
        // For an odd length the last char is decoded alone by subtracting shift, and pairs cover
        // [0, end). Example: length 7 gives end 6, a solo char at index 6 and pairs at (0,1),
        // (2,3) and (4,5).
        if (length % 2 != 0) {
            end = length - 1
            result[end] = (chars!![end].code - shift).toChar()
        } else {
            end = length
        }
        // Needs at least one full pair. Length 1 gives end 0, so only the solo char is decoded.
        if (end > 1) {
            state.position = 0
            while (state.position < end) {
                val position = state.position
                val first = chars!![position]
                state.firstChar = first
                val second = chars[position + 1]
                state.secondChar = second
                // A pair of identical chars bypasses the table, and each char is just shifted
                // back.
                if (first == second) {
                    result[position] = (first.code - shift).toChar()
                    result[position + 1] = (second.code - shift).toChar()
                } else {
                    val cache = ReflectionCache.methodCache
                    // The helper receives state and the column count. The returned column is
                    // compared with state.secondColumn, and the branches below then read the row
                    // and column fields from state.
                    val column: Int = try {
                        var method = cache[1403117218]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 46,
                                (46912 - Color.green(0)).toChar(),
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 1091
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 9, nameOut)
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod(
                                nameOut[0] as String,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java
                            )
                            cache[1403117218] = method
                        }
                        (method as Method).invoke(
                            null,
                            state, state, columns,
                            state, state, columns,
                            state, state, columns,
                            state, state, columns,
                            state
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    // Same-column pair: the first char comes from the index a second helper
                    // returns, the second from secondRow * columns + secondColumn.
                    if (column == secondColumn) {
                        val index: Int = try {
                            var method = cache[1557327310]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    TextUtils.indexOf("", '0', 0, 0) + 55,
                                    (TextUtils.indexOf("", "") + 6094).toChar(),
                                    Gravity.getAbsoluteGravity(0, 0) + 335
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0, 0, nameOut)
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(
                                    nameOut[0] as String,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java
                                )
                                cache[1557327310] = method
                            }
                            (method as Method).invoke(
                                null,
                                state, state, columns, columns,
                                state, state, columns, columns,
                                state, columns, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val lower = state.secondRow * columns + state.secondColumn
                        val at = state.position
                        result[at] = alphabet[index]
                        result[at + 1] = alphabet[lower]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // Same-row pair: each column moves one step left and wraps around. With 5
                        // columns, column 0 becomes 4 and column 3 becomes 2, because (c + 5 - 1)
                        // % 5.
                        if (firstRow == secondRow) {
                            state.firstColumn = (state.firstColumn + columns - 1) % columns
                            state.secondColumn = (secondColumn + columns - 1) % columns
                            val at = state.position
                            result[at] = alphabet[firstRow * columns + state.firstColumn]
                            result[at + 1] = alphabet[secondRow * columns + state.secondColumn]
                        } else {
                            // Different rows and columns: the two chars swap columns. With 5
                            // columns, (row 1, col 3) and (row 2, col 0) give indices 1*5+0 = 5
                            // and 2*5+3 = 13.
                            val lower = secondRow * columns + state.firstColumn
                            val at = state.position
                            result[at] = alphabet[firstRow * columns + secondColumn]
                            result[at + 1] = alphabet[lower]
                        }
                    }
                }
                // Moves past the pair just decoded. end is even, so the loop always stops exactly
                // at end.
                state.position += 2
            }
        }
        // This xor covers every position, including the odd tail and identical pairs, so all
        // outputs get the same final mask.
        for (i in 0 until length) {
            result[i] = (result[i].code xor 0x359a).toChar()
        }
        out[0] = String(result)
    }

    // Decodes the reflective method names used by the string decoders.
    private fun decodeMethodName(offset: Byte, count: Short, base: Byte, out: Array<Any?>) {
        // The output length is 1 - 2*count, and the loop stops when position reaches last.
        // Example: count -1 gives 3 bytes, with last at 2.
        val doubled = count * 2
        // The first byte is 116 - base. Each later byte subtracts the next entry of bytes from the
        // running value.
        var value = 116 - base
        val bytes = nameBytes
        var index = offset * 2 + 4
        val decoded = ByteArray(1 - doubled)
        val last = 0 - doubled
        var position = -1
        // When bytes is null the start index and the value are adjusted, and the loop reads no
        // table entry only if it stops at position 0.
        if (bytes == null) {
            index++
            value = last + -value
        }
        while (true) {
            position++
            decoded[position] = value.toByte()
            if (position == last) {
                // Each byte is masked to 0..255 before becoming a char, so negative byte values
                // map to chars 128..255.
                out[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xff).toChar() })
                return
            }
            // Table reading starts at offset * 2 + 4 and moves forward one entry per output byte
            // after the first.
            val step = bytes!![index]
            index++
            value += -step
        }
    }
}
