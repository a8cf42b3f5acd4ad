package com.pelvinex.mobileEnablement.displayCard.device

import android.content.Context
import com.pelvinex.mobileEnablement.displayCard.environment.InstantAppCheck
import com.pelvinex.mobileFoundation.storage.StorageProvider

/**
 * Chooses the storage: [DisplayStrings] when [InstantAppCheck.isInstantApp] holds for the
 * context, otherwise [ConfigStore] over the secure storage from [StorageProvider].
 */
internal class SecureStorageFactory {
    companion object {
        fun createStorage(context: Context): DeviceInfo {
            if (InstantAppCheck.isInstantApp(context)) {
                return DisplayStrings()
            } else {
                return ConfigStore(secureStorage = StorageProvider.getSecureStorage(context))
            }
        }
    }
}
