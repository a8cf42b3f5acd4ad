/*
 * Runs coroutine blocks on a dedicated single-threaded pool of daemon threads. getInstance shares
 * one dispatcher process-wide, while create builds an independent one; close shuts down only the
 * pool of the dispatcher it is called on.
 */
package com.pelvinex.mobileEnablement.pushProvisioning.coroutines

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ExecutorCoroutineDispatcher

class PoolDispatcher private constructor() : ExecutorCoroutineDispatcher() {

    companion object {
        private val instance = PoolDispatcher()

        fun getInstance() = instance
        fun create() = PoolDispatcher()
    }

    /**
     * Numbers this dispatcher's worker threads from 1, so thread names restart for each instance.
     */
    private val threadIndex = AtomicInteger()

    // One single-threaded pool per dispatcher, so close() shuts down the pool that dispatch() uses
    override val executor: Executor = Executors.newFixedThreadPool(1) {
        newThread(this, it)
    }

    private fun newThread(
        dispatcher: PoolDispatcher,
        runnable: Runnable
    ): Thread {
        val thread = Thread(
            runnable,
            "CommonPool-worker-" + dispatcher.threadIndex.incrementAndGet()
        )
        // Daemon workers do not keep the JVM alive once other threads finish.
        thread.isDaemon = true
        return thread
    }

    override fun close() {
        (executor as ExecutorService).shutdown()
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        // After close the pool rejects new work, so execute throws RejectedExecutionException.
        executor.execute(block)
    }
}
