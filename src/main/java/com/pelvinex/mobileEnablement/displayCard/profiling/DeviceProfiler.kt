/*
 * Produces a device-profiling result for a DataSource caller by way of the ThreatMetrix SDK.
 * setListener configures the wrapped client from a ProfilingRequest, so it has to run before
 * fetch. fetch then makes a fresh random session id and suspends until the SDK's profile call
 * reports back. Last, it maps the SDK status into a ProfilingResult with Success, Timeout or
 * Failure.
 */
package com.pelvinex.mobileEnablement.displayCard.profiling

import android.util.Base64
import com.threatmetrix.TrustDefender.RL.TMXProfilingHandle
import com.threatmetrix.TrustDefender.RL.TMXStatusCode
import com.pelvinex.mobileEnablement.displayCard.profiling2.ProfilingRequest
import com.pelvinex.mobileEnablement.displayCard.profiling2.ProfilingResult
import com.pelvinex.mobileEnablement.displayCard.profiling2.ProfilingStatus
import com.pelvinex.mobileEnablement.displayCard.profiling2.StatusDetail
import java.security.SecureRandom

/**
 * Wraps the device profiling capability and client
 */
internal class DeviceProfiler : DataSource {

    /**
     * Exposed as a plain Java field and reassignable, so fetch and setListener use whichever
     * wrapper is assigned at the moment of the call.
     */
    @JvmField
    var profiler = ThreatMetrixWrapper()

    override fun setListener(request: ProfilingRequest) {
        profiler.initialize(request)
    }

    override suspend fun fetch(): ProfilingResult {
        // A new id on every call, so each fetch is a separate profiling session.
        val sessionId: String = generateSessionId()
        val result = profiler.profile(sessionId)
        return result.toResult()
    }

    /**
     * Generate a base64 encoded sessionId
     */
    fun generateSessionId(): String {
        val random = SecureRandom()
        // 128 random bytes give 172 Base64 characters plus the line breaks that DEFAULT inserts;
        // on average about 167 of them are alphanumeric, so sanitize nearly always cuts the id to
        // 100 characters.
        val data = ByteArray(128)
        random.nextBytes(data)
        val encodedString = Base64.encode(data, Base64.DEFAULT)
        return String(encodedString).sanitize()
    }

    fun String.sanitize(): String {
        // Strips the Base64 symbols '+', '/' and '=' and the line breaks, leaving letters and
        // digits only.
        val regex = Regex("[^A-Za-z0-9]")
        return this.replace(regex, "").let {
            if (it.length > 100) {
                // trim to 100 characters
                it.substring(0, 100)
            } else {
                it
            }
        }
    }

    /**
     * Normalize the result from the TMX SDK into ProfilingResult
     */
    private fun TMXProfilingHandle.Result.toResult(): ProfilingResult {
        this.sessionID
        // When the SDK returns no session id, a newly generated one is used, which will not match
        // the id sent with the request.
        val sessionId = this.sessionID ?: generateSessionId()
        return when (this.status) {
            TMXStatusCode.TMX_OK -> ProfilingResult(sessionId, StatusDetail(ProfilingStatus.Success))
            // Both timeout codes map to Timeout; every other status, including a null one, becomes
            // Failure carrying the status description.
            TMXStatusCode.TMX_NetworkTimeout_Error,
            TMXStatusCode.TMX_ProfileTimeout_Error -> ProfilingResult(sessionId, StatusDetail(ProfilingStatus.Timeout, this.status?.desc))
            else -> ProfilingResult(sessionId, StatusDetail(ProfilingStatus.Failure, this.status?.desc))
        }
    }

    companion object
}
