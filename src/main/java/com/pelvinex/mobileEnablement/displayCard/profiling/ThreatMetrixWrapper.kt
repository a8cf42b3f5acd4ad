package com.pelvinex.mobileEnablement.displayCard.profiling

import com.threatmetrix.TrustDefender.RL.TMXConfig
import com.threatmetrix.TrustDefender.RL.TMXProfiling
import com.threatmetrix.TrustDefender.RL.TMXProfilingConnections.TMXProfilingConnections
import com.threatmetrix.TrustDefender.RL.TMXProfilingHandle
import com.threatmetrix.TrustDefender.RL.TMXProfilingOptions
import com.pelvinex.mobileEnablement.displayCard.profiling2.ProfilingRequest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred

/**
 * Wrapper class to abstract the ThreatMetrix SDK (TMXProfiling) interface
 * from the DataSource interface. It initializes the platform and issues profile
 * requests, returning asynchronous results to the caller asynchronously via coroutines.
 */
internal class ThreatMetrixWrapper {

    private val profiling: TMXProfiling = TMXProfiling.getInstance()

    fun initialize(request: ProfilingRequest) {
        // The timeout is in seconds and truncated to Int. Without one, the connection keeps its
        // default timeout.
        val connections = request.timeout?.let {
            TMXProfilingConnections().setConnectionTimeout(it.toInt(), TimeUnit.SECONDS).disableNonfatalLogs()
        } ?: TMXProfilingConnections().disableNonfatalLogs()

        // Non-fatal logging is turned off on both the connections and the config.
        val config = TMXConfig()
            .setOrgId(request.sessionId)
            .setContext(request.context)
            .setFPServer(request.cardId)
            .setProfilingConnections(connections)
            .disableOption(4L)
            .disableNonfatalLogs()

        profiling.init(config)
    }

    /**
     * Using coroutine completable deferred to simulate asynchronous return from the agent's profiling
     * request to the provider's listener.
     */
    suspend fun profile(sessionId: String): TMXProfilingHandle.Result {
        // The SDK reports through a callback, and the deferred turns that callback into a suspend
        // result.
        val deferred = CompletableDeferred<TMXProfilingHandle.Result>()
        val options = TMXProfilingOptions()
            .setCustomAttributes(null)
            .setSessionID(sessionId)

        profiling.profile(options) { result ->
            onProfileResult(deferred, result)
        }

        // This suspends until the callback fires. Nothing here times out the wait; only cancelling
        // the calling coroutine ends it early.
        return deferred.await()
    }

    private fun onProfileResult(deferred: CompletableDeferred<TMXProfilingHandle.Result>, result: TMXProfilingHandle.Result) {
        result.sessionID
        result.status.desc
        // Only the first completion takes effect, and later calls return false.
        deferred.complete(result)
    }

    companion object
}
