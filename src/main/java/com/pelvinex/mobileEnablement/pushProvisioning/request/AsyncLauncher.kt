/*
 * Runs suspend blocks on one shared scope backed by a pool dispatcher, and attaches a CrashHandler
 * built from the caller's listener to each launch.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.request

import com.pelvinex.mobileEnablement.pushProvisioning.coroutines.ContextScope
import com.pelvinex.mobileEnablement.pushProvisioning.coroutines.CrashHandler
import com.pelvinex.mobileEnablement.pushProvisioning.coroutines.PoolDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal object AsyncLauncher {

    private val dispatcher = PoolDispatcher.create()
    /**
     * SupervisorJob keeps one failed child from cancelling the shared scope, so later launches
     * still run.
     */
    private val scope = ContextScope(SupervisorJob().plus(dispatcher))

    fun launch(listener: CrashAware, block: suspend CoroutineScope.() -> Unit) {
        scope.launch(CrashHandler(listener)) {
            block()
        }
    }

}
