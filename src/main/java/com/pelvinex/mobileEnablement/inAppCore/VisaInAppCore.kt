/*
 * Exposes static entry points that pass a context and config to the in-app manager and turn the
 * manager's state stream into a success signal.
 */
package com.pelvinex.mobileEnablement.inAppCore

import android.content.Context
import com.pelvinex.mobileEnablement.module.inAppCore.InAppState
import com.pelvinex.mobileEnablement.module.inAppCore.VisaInAppManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

class VisaInAppCore {

    companion object {
        fun configure(context: Context, config: VisaInAppConfig) {
            VisaInAppManager.initialize(context, config)
        }

        /**
         * Emits true for each Dismissed state and drops every other state, so collectors never
         * receive false.
         */
        fun isDeviceRegistrationSuccess(): Flow<Boolean> {
            return VisaInAppManager.state
                .filter { it == InAppState.Dismissed }
                .map {
                    true
                }
        }
    }
}
