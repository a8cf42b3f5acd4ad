package com.pelvinex.mobileEnablement.module.inAppCore

import android.content.Context
import com.pelvinex.mobileEnablement.displayCard.cache.CardCache
import com.pelvinex.mobileEnablement.displayCard.cache.StringDecoder
import com.pelvinex.mobileEnablement.displayCard.config.InAppConfigImpl
import com.pelvinex.mobileEnablement.displayCard.device.DeviceInfo
import com.pelvinex.mobileEnablement.inAppCore.BuildConfig
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppConfig
import com.pelvinex.mobileEnablement.inAppCore.VisaInAppCoreInterfaceFactory
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration
import java.util.UUID
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The SDK's running state, filled by VisaInAppCore.configure: the host's configuration, the device
 * information that the start-up work stores, and the in-app state that the core interface follows
 * (Dismissed once the device is ready, Cancelled without an app id, CardSelected with a failure).
 */
object VisaInAppManager {
    val sdkVersion: String
        get() = BuildConfig.LIBRARY_VERSION_NAME
    private val mutableState = MutableStateFlow<InAppState>(InAppState.Idle)
    val state: Flow<InAppState> = mutableState
    var deviceInfo: DeviceInfo? = null
    lateinit var configuration: InAppConfig
    @JvmField
    var appConfig: InAppConfig? = null
    val httpConfiguration: HttpConfiguration
        get() = InAppConfigManager.httpConfig

    /** Keeps the host's configuration, registers the config interface and starts the start-up work. */
    fun initialize(context: Context, config: VisaInAppConfig) {
        ApplicationContextProvider.provideContext(context.applicationContext)
        configuration = InAppConfig(config.environment.name, config.appId, config.otherInfo)
        appConfig = configuration
        InAppConfigManager.appConfig = configuration
        VisaInAppCoreInterfaceFactory.registerVisaInAppSdkConfigInterface(InAppConfigImpl())
        if (config.appId.isEmpty()) {
            mutableState.value = InAppState.Cancelled
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                InAppStartupAction(context.applicationContext).runSuspend(this)
            } catch (e: Exception) {
                mutableState.value = InAppState.CardSelected(StringDecoder.MessageError(e.toString()))
            }
        }
    }

    fun getMutableState(): MutableStateFlow<InAppState> = mutableState

    /**
     * Registers the device with the card service: CardSyncCoroutine submits the device, and
     * CardEventHandler answers Dismissed once it is registered or CardSelected with the failure.
     */
    @Suppress("UNUSED_PARAMETER")
    suspend fun resolveAsync(manager: VisaInAppManager, secure: DeviceInfo): InAppState = suspendCoroutine { continuation ->
        val service = CardCache.createPresenter(
            InAppConfigManager.secondaryEnvironment, InAppConfigManager.httpConfig, CardEventHandler(secure, continuation)
        )
        CoroutineScope(Dispatchers.IO).launch(block = CardSyncCoroutine(service, secure))
    }

    fun setListener(secure: DeviceInfo) {
        deviceInfo = secure
    }

    fun setEnvironment(sessionId: String) = InAppConfigManager.setEnvironment(sessionId)

    fun setVersion(version: String) {
        InAppConfigManager.version = version
    }

    fun getDefaultVersion(): String = UUID.randomUUID().toString()

    /** The correlation id of the app's requests. */
    fun getBaseEnvironment(): String = InAppConfigManager.appIdentifier

    fun getAppConfiguration(): InAppConfig = configuration

    fun getAppConfig(): InAppConfig = appConfig!!

    fun getRegion(): String = InAppConfigManager.region

    fun setRegion(region: String) {
        InAppConfigManager.region = region
    }

    fun setMerchantName(name: String) {
        InAppConfigManager.merchantName = name
    }
}
