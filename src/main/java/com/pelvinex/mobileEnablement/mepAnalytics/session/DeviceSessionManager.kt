/*
 * Sets up a card payment session and a background coroutine job for it, held in one singleton.
 * start stores the card info, wraps the caller's callback in a SessionEventHandler, builds a
 * PaymentService through CardCache, then submits either the full card details or a PIN request
 * depending on the card's state. startWithCallback cancels any running job before launching a
 * TokenRefreshTask on the IO dispatcher, and cancel and isRunning read that same job field.
 * checkExpiry reads the key expiry from the stored CardInfo and clears the session listener once
 * it has passed. Log text comes from decode, which rewrites characters in place through two
 * reflectively loaded methods cached in ReflectionCache.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.session

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.pelvinex.mobileEnablement.displayCard.cache.CardCache
import com.pelvinex.mobileEnablement.displayCard.cache.CardListener
import com.pelvinex.mobileEnablement.displayCard.cache.PaymentService
import com.pelvinex.mobileEnablement.displayCard.cipher.CipherState
import com.pelvinex.mobileEnablement.displayCard.info.CardInfo
import com.pelvinex.mobileEnablement.displayCard.reflect.ReflectionCache
import com.pelvinex.mobileEnablement.module.inAppCore.SuspendTask as SessionToken
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import com.pelvinex.mobileFoundation.dataProvider.Logger
import java.lang.reflect.Method
import kotlin.math.sign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Manages the card session lifecycle and the background job started for it.
 */
object DeviceSessionManager : SessionLifecycle {

    @JvmField
    val nameBytes: ByteArray? = byteArrayOf()

    @JvmField
    val nameKeyBase: Int = 103

    private val cipherKey: Long = 713361161356054346L

    lateinit var session: PaymentService
    private lateinit var sessionCallback: CardListener
    /**
     * Null until the first startWithCallback; cancelling leaves the finished job here, so
     * isRunning then reports its inactive state.
     */
    private var sessionJob: Job? = null
    private lateinit var config: CardInfo

    /**
     * Volatile so a flag written by start or setActive on one thread is seen by readers on others.
     */
    @Volatile
    private var sessionActive: Boolean = false

    fun isActive(): Boolean = sessionActive

    fun setActive(active: Boolean) {
        sessionActive = active
    }

    internal suspend fun start(environment: EnvironmentConfiguration, httpConfiguration: HttpConfiguration, cardInfo: CardInfo, callback: SessionCallback?) {
        SessionDataHolder.configure(environment, httpConfiguration)
        config = cardInfo
        cardInfo.refresh()
        // Must run before createSession, which passes sessionCallback to CardCache; reading it
        // earlier throws for an uninitialized lateinit property.
        sessionCallback = SessionEventHandler(cardInfo, callback)
        session = createSession()
        sessionActive = true
        if (cardInfo.isActive()) {
            Logger.log(decode("", 1 - (ViewConfiguration.getTapTimeout() shr 16)).intern())
            val svc = session
            // Each getter is forced non-null, so a missing number, holder name, token or expiry
            // date throws NullPointerException here.
            svc.submitCard(cardInfo.getCardNumber()!!, cardInfo.getHolderName()!!, cardInfo.getCardToken()!!, cardInfo.getExpiryDate()!!, null, false)
        } else {
            val h = SessionDataHolder
            Logger.log("" + h.getEnvironment().baseUrl)
            session.submitPin(cardInfo.getDisplayName(), null)
        }
    }

    private fun createSession(): PaymentService {
        val h = SessionDataHolder
        return CardCache.createPresenter(h.getEnvironment(), h.getHttpConfiguration(), sessionCallback)
    }

    fun startDelayed(delayMs: Long) = startWithCallback(delayMs, DefaultSessionToken())

    override fun startWithCallback(delayMs: Long, callback: SessionToken) {
        Logger.log(decode("", 1 - (Process.myPid() shr 22)).intern())
        // Cancelling first means the reference to a previous job is only dropped after that job
        // has been told to stop.
        cancel()
        sessionJob = CoroutineScope(Dispatchers.IO).launch { TokenRefreshTask(delayMs, callback).execute(this) }
    }

    override fun cancel() {
        // Only an active job is cancelled; a completed or already cancelled one is left alone.
        if (isRunning()) {
            Logger.log(decode("", TextUtils.getOffsetBefore("", 0) + 1).intern())
            sessionJob?.cancel()
        }
    }

    override fun isRunning(): Boolean {
        Logger.log(decode("", -TextUtils.indexOf("", '0', 0, 0)).intern())
        // Copied to a local so the null check and the isActive read act on the same job even if
        // sessionJob is replaced meanwhile.
        val job = sessionJob
        if (job != null) {
            Logger.log("" + job.isActive)
            return job.isActive
        }
        return false
    }

    /**
     * If start has not run, reading config or session throws UninitializedPropertyAccessException,
     * which the catch turns into false.
     */
    fun checkExpiry(): Boolean = try {
        val data = config
        val keyExpiry = data.getKeyData()
        // Missing key data counts as 0, which is always in the past; with expiresAt set to now
        // plus 5000 ms, the difference is 5000 and the result is true.
        val expiresAt = keyExpiry?.expiresAt ?: 0L
        if (expiresAt - System.currentTimeMillis() > 0L) {
            Logger.log(decode("", -TextUtils.lastIndexOf("", '0', 0, 0)).intern()); true
        } else {
            Logger.log(decode("", 1 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).intern())
            session.setListener(null); false
        }
    } catch (e: Exception) {
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        Logger.log(decode("", -packedPosition.sign).intern()); false
    }

    // Decodes an obfuscated string; each character step is resolved reflectively and cached.
    private fun decode(encoded: String?, length: Int): String {
        val source = encoded?.toCharArray()
        val state = CipherState()
        val chars = CipherState.transform(cipherKey xor 0xebb2859162ed737fUL.toLong(), source, length)
        state.index = 4
        while (state.index < chars.size) {
            val index = state.index
            val offset = index - 4
            state.offset = offset
            // From index 4 on, each character is mixed with one of the first four, e.g. index 6
            // with chars[2].
            val mixed = (chars[index].code xor chars[index % 4].code).toLong()
            val methods = ReflectionCache.methods
            val decoded: Char
            try {
                // The method is looked up once and stored under a fixed key, so later characters
                // reuse it.
                var method = methods[-275670213]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(Drawable.resolveOpacity(0, 0) + 47,
                            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(), 756 - Color.blue(0)) as Class<*>
                    val longType = Long::class.javaPrimitiveType
                    method = owner.getMethod(methodName(0, 0, 0), longType, longType, longType)
                    methods.put(-275670213, method)
                }
                decoded = (method as Method).invoke(null, mixed, offset.toLong(), cipherKey) as Char
            } catch (e: Throwable) {
                // Unwraps the exception thrown inside the invoked method so callers see that
                // exception, not the reflection wrapper.
                throw e.cause ?: e
            }
            chars[index] = decoded
            try {
                var method = methods[-462791564]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(View.getDefaultSize(0, 0) + 55,
                            (57449 - (Process.myTid() shr 22)).toChar(), 608 - KeyEvent.normalizeMetaState(0)) as Class<*>
                    method = owner.getMethod(methodName(0, 0, 1), Any::class.java, Any::class.java)
                    methods.put(-462791564, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The first four characters serve only as mixing keys and are left out of the result.
        return String(chars, 4, chars.size - 4)
    }

    // Builds the name of a reflectively called method from nameBytes.
    private fun methodName(first: Short, second: Short, third: Short): String {
        var value = 120 - third * 3
        // Both callers pass second as 0, giving a length of 1, so the loop returns after storing
        // only the starting value and never reads nameBytes; third lowers that starting value by 3
        // per step.
        val length = 1 - second * 2
        var index = 3 - first * 2
        val bytes = nameBytes
        val result = ByteArray(length)
        var count = 0
        // With no table, the start value is replaced, and any name longer than one byte would fail
        // on the forced nameBytes read.
        if (bytes == null) {
            value = length + index
        }
        while (true) {
            index++
            val next = count + 1
            result[count] = value.toByte()
            if (next == length) {
                // ISO_8859_1 turns each byte into exactly one character with the same code from 0
                // to 255.
                return String(result, Charsets.ISO_8859_1)
            }
            value += bytes!![index]
            count = next
        }
    }
}
