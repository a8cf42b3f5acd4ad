/*
 * Implements the in-app configuration interface by reading each value from the InAppConfigManager
 * singleton, and the application context from ApplicationContextProvider. It holds no state of its
 * own, so every getter reflects whatever the manager holds at call time. The two clear methods
 * change that shared manager state.
 */
package com.pelvinex.mobileEnablement.displayCard.config;

import android.content.Context;

import com.pelvinex.mobileEnablement.inAppCore.VisaInAppConfigInterface;
import com.pelvinex.mobileEnablement.module.inAppCore.ApplicationContextProvider;
import com.pelvinex.mobileEnablement.module.inAppCore.InAppConfigManager;
import com.pelvinex.mobileEnablement.service.EnvironmentConfiguration;
import com.pelvinex.mobileFoundation.dataProvider.HttpConfiguration;

import org.jetbrains.annotations.NotNull;

/**
 * 将配置接口委托给 {@link InAppConfigManager} 单例。
 */
public final class InAppConfigImpl implements VisaInAppConfigInterface {
    @Override
    public @NotNull Context getApplicationContext() {
        return ApplicationContextProvider.INSTANCE.getContext();
    }

    @Override
    public @NotNull String getCorrelationId() {
        return InAppConfigManager.INSTANCE.getAppIdentifier();
    }


    @Override
    public @NotNull EnvironmentConfiguration getEnvironmentConfiguration(boolean isCoreDevice) {
        // A core device gets the manager's secondary environment, and any other device gets the
        // base environment.
        return isCoreDevice
                ? InAppConfigManager.INSTANCE.getSecondaryEnvironment()
                : InAppConfigManager.INSTANCE.getBaseEnvironment();
    }

    @Override
    public @NotNull HttpConfiguration getHttpConfiguration() {
        return InAppConfigManager.INSTANCE.getHttpConfig();
    }

    @Override
    public @NotNull String getEnvironment() {
        return InAppConfigManager.INSTANCE.getAppConfig().getEnvironment();
    }


    @Override
    public @NotNull String getDeviceId() {
        // The device id returned here is the manager's version value.
        return InAppConfigManager.INSTANCE.getVersion();
    }

    @Override
    public void clearSessionData() {
        InAppConfigManager manager = InAppConfigManager.INSTANCE;
        manager.clearMerchantName();
    }

    @Override
    public void clearAppConfig() {
        InAppConfigManager manager = InAppConfigManager.INSTANCE;
        // Resets the whole app config first, then clears the region separately, so both are
        // emptied after this call.
        manager.resetAppConfig();
        manager.clearRegion();
    }
}
